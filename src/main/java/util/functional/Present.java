/*
 * Optional's present case: wraps a non-null reference, reports itself as present, and bases
 * equality, hashing and text on that reference.
 */
package util.functional;

final class Present<T> extends Optional<T> {
    private final T reference;

    Present(T reference) {
        this.reference = reference;
    }

    @Override
    public final T get() {
        return this.reference;
    }

    @Override
    public final boolean isPresent() {
        return true;
    }

    @Override
    public final boolean equals(Object object) {
        // Equal only to another Present whose reference is equal, so it never equals an absent
        // value or a bare reference.
        if (object instanceof Present) {
            return this.reference.equals(((Present) object).reference);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Adds a fixed offset to the reference's hash, so a reference hashing to 0 gives
        // 1502476572.
        return this.reference.hashCode() + 1502476572;
    }

    @Override
    public final String toString() {
        String valueOf = String.valueOf(this.reference);
        // 13 is the length of "Optional.of(" plus ")". A reference "x" gives "Optional.of(x)".
        return new StringBuilder(valueOf.length() + 13).append("Optional.of(").append(valueOf).append(")").toString();
    }
}
