/*
 * Models a value that may be missing. absent returns the shared Absent.INSTANCE cast to the
 * caller's type. of wraps a non-null value in Present and throws NullPointerException for null.
 */
package util.functional;

import java.io.Serializable;
import java.util.Objects;

public abstract class Optional<T> implements Serializable {
    public static <T> Optional<T> absent() {
        return (Optional<T>) Absent.INSTANCE;
    }

    public static <T> Optional<T> of(T reference) {
        return new Present<>(Objects.requireNonNull(reference));
    }

    /**
     * The package-private constructor keeps all subclasses in this package.
     */
    Optional() {
    }

    public abstract T get();

    public abstract boolean isPresent();
}
