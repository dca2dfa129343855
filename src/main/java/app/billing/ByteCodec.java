package app.billing;

import android.util.Base64;

/** Base64 (standard alphabet, padded, no line breaks) for the wire. */
public final class ByteCodec {

    private ByteCodec() {}

    public static String encode(final byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The Base64 text of the first len bytes of data, as bytes. */
    public static byte[] encode(final int len, final byte[] data) {
        return Base64.encode(data, 0, len, Base64.NO_WRAP);
    }

    /** The bytes that the first len bytes of Base64 text stand for. */
    public static byte[] decode(final int len, final byte[] data) {
        return Base64.decode(data, 0, len, Base64.DEFAULT);
    }
}
