/*
 * Represents an Optional with no value: get always throws IllegalStateException, isPresent is
 * always false, and equals holds only for the same object.
 */
package util.functional;

/** The one Optional that holds no value. */
final class Absent<T> extends Optional<T> {
    /**
     * This is the shared instance, and the private constructor keeps it the only Absent, so
     * identity equality is enough.
     */
    static final Absent<Object> INSTANCE = new Absent<>();

    private Absent() {
    }

    @Override
    public final T get() {
        throw new IllegalStateException("Optional.get() cannot be called on an absent value");
    }

    @Override
    public final boolean isPresent() {
        return false;
    }

    @Override
    public final boolean equals(Object object) {
        return object == this;
    }

    @Override
    public final int hashCode() {
        return 2040732332;
    }

    @Override
    public final String toString() {
        return "Optional.absent()";
    }
}
