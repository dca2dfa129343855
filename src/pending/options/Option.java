/*
 * Holds a keyed option with an optional default value and an Updater that writes a key and a value
 * into a MessageDigest. Identity depends on the key alone: equals and hashCode ignore the value
 * and the updater. The key is encoded with Constants.CHARSET on the first updateDigest call, and
 * the bytes are cached in a volatile field for later calls.
 */
package options;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public final class Option<T> {

    public interface Updater<T> {

        void update(@NonNull byte[] keyBytes, @NonNull T t, @NonNull MessageDigest messageDigest);
    }

    private volatile byte[] keyBytes;
    private final String key;
    private final T value;
    private final Updater<T> updater;

    /**
     * ofNumber takes the key first, while ofValue takes the value first; both return raw types.
     */
    public static Option ofNumber(@NonNull String key, Number value, @NonNull Updater updater) {
        return new Option(key, value, updater);
    }

    @NonNull
    public static Option ofValue(Object value, @NonNull String key) {
        return new Option(key, value, NO_OP_UPDATER);
    }

    @NonNull
    public static <T> Option<T> withKey(@NonNull String key) {
        // Has no default value, so getValue returns null.
        return new Option(key, null, NO_OP_UPDATER);
    }

    /**
     * Shared updater for options built through ofValue or withKey; with it, updateDigest leaves
     * the digest unchanged.
     */
    private static final Updater<Object> NO_OP_UPDATER = new Updater<Object>() {
        public final void update(@NonNull byte[] keyBytes, Object t, @NonNull MessageDigest messageDigest) {
        }
    };

    private Option(@NonNull String key, T value, @NonNull Updater<T> updater) {
        // TextUtils.isEmpty is true for both null and "", so either one is rejected.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        this.key = key;
        this.value = value;
        this.updater = updater;
    }

    public final T getValue() {
        return value;
    }

    /**
     * The updater receives the value passed in, not the stored default.
     */
    public final void updateDigest(T value, @NonNull MessageDigest messageDigest) {
        Updater updater = this.updater;
        if (this.keyBytes == null) {
            this.keyBytes = this.key.getBytes(Constants.CHARSET);
        }
        updater.update(this.keyBytes, value, messageDigest);
    }

    /**
     * Two options with the same key are equal even when their values or updaters differ.
     */
    public final boolean equals(Object obj) {
        if (obj instanceof Option) {
            return this.key.equals(((Option) obj).key);
        }
        return false;
    }

    public final int hashCode() {
        return this.key.hashCode();
    }

    public final String toString() {
        return "Option{key='" + this.key + "'}";
    }
}
