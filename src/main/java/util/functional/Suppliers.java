/*
 * Builds Supplier wrappers. ofInstance always returns one fixed object, and memoize calls a
 * delegate once and caches its result. memoize picks a serializable or a plain caching wrapper
 * from the delegate's type, using double-checked locking so the delegate runs once across threads.
 */
package util.functional;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public final class Suppliers {
    /**
     * Returns the same instance on every get, and null is allowed. Two such suppliers are equal
     * when their instances are equal.
     */
    private static final class SupplierOfInstance<T> implements Supplier<T>, Serializable {
        final T instance;

        SupplierOfInstance(T instance) {
            this.instance = instance;
        }

        @Override
        public final boolean equals(Object object) {
            if (!(object instanceof SupplierOfInstance)) {
                return false;
            }
            return Objects.equals(this.instance, ((SupplierOfInstance) object).instance);
        }

        @Override
        public final T get() {
            return this.instance;
        }

        @Override
        public final int hashCode() {
            // Arrays.hashCode of a one-element array gives 31 plus the instance's hash, or 31 for
            // null.
            return Arrays.hashCode(new Object[]{this.instance});
        }

        @Override
        public final String toString() {
            String valueOf = String.valueOf(this.instance);
            // 22 is the length of "Suppliers.ofInstance(" plus ")".
            return new StringBuilder(valueOf.length() + 22).append("Suppliers.ofInstance(").append(valueOf).append(")").toString();
        }
    }

    /**
     * memoize sets delegate right after construction. The volatile initialized flag is written
     * after value, so a thread that sees it true also sees the cached value.
     */
    static final class MemoizingSupplier<T> implements Supplier<T> {
        volatile Supplier<T> delegate;
        volatile boolean initialized;
        T value;

        @Override
        public final T get() {
            if (!this.initialized) {
                synchronized (this) {
                    if (!this.initialized) {
                        Supplier<T> supplier = this.delegate;
                        // Throws if the supplier was built without a delegate, including when
                        // memoize received null.
                        Objects.requireNonNull(supplier);
                        T obj = supplier.get();
                        this.value = obj;
                        this.initialized = true;
                        // The delegate is dropped after its single call so it can be freed.
                        // toString treats a null delegate as the sign that it already ran.
                        this.delegate = null;
                        return obj;
                    }
                }
            }
            return this.value;
        }

        @Override
        public final String toString() {
            Object obj = this.delegate;
            if (obj == null) {
                String valueOf = String.valueOf(this.value);
                // 25 is the length of "<supplier that returned " plus ">". A computed value 5
                // prints "Suppliers.memoize(<supplier that returned 5>)".
                obj = new StringBuilder(valueOf.length() + 25).append("<supplier that returned ").append(valueOf).append(">").toString();
            }
            String valueOf2 = String.valueOf(obj);
            return new StringBuilder(valueOf2.length() + 19).append("Suppliers.memoize(").append(valueOf2).append(")").toString();
        }

        public MemoizingSupplier() {
        }
    }

    /**
     * Serializable variant. Only the delegate is serialized, and value and initialized are
     * transient, so a deserialized copy calls the delegate again on its first get.
     */
    static final class SerializableMemoizingSupplier<T> implements Supplier<T>, Serializable {
        final Supplier<T> delegate;
        transient volatile boolean initialized;
        transient T value;

        SerializableMemoizingSupplier(Supplier<T> supplier) {
            this.delegate = supplier;
        }

        @Override
        public final T get() {
            if (!this.initialized) {
                synchronized (this) {
                    if (!this.initialized) {
                        // The delegate is kept after the call so later serialization still has it.
                        T t = this.delegate.get();
                        this.value = t;
                        this.initialized = true;
                        return t;
                    }
                }
            }
            return this.value;
        }

        @Override
        public final String toString() {
            Object obj;
            if (this.initialized) {
                String valueOf = String.valueOf(this.value);
                obj = new StringBuilder(valueOf.length() + 25).append("<supplier that returned ").append(valueOf).append(">").toString();
            } else {
                obj = this.delegate;
            }
            String valueOf2 = String.valueOf(obj);
            return new StringBuilder(valueOf2.length() + 19).append("Suppliers.memoize(").append(valueOf2).append(")").toString();
        }
    }

    /**
     * A supplier that already memoizes is returned as is, so wrapping twice does not add a layer.
     * A null argument fails both instanceof checks and gives a MemoizingSupplier whose first get
     * throws.
     */
    public static <T> Supplier<T> memoize(Supplier<T> supplier) {
        if ((supplier instanceof MemoizingSupplier) || (supplier instanceof SerializableMemoizingSupplier)) {
            return supplier;
        }
        if (supplier instanceof Serializable) {
            return new SerializableMemoizingSupplier<>(supplier);
        }
        MemoizingSupplier<T> memoizingSupplier = new MemoizingSupplier<>();
        memoizingSupplier.delegate = supplier;
        return memoizingSupplier;
    }

    public static <T> Supplier<T> ofInstance(T instance) {
        return new SupplierOfInstance<>(instance);
    }
}
