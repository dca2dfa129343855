/*
 * Callback that produces a value on demand. Memoizing and constant suppliers in Suppliers
 * implement it.
 */
package util.functional;

public interface Supplier<T> {
    T get();
}
