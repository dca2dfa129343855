package logging;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import app.billing.AppUtils;

/** Log lines and the byte payloads the Wear data-layer service sends to the watch. */
public final class AppLog {

    private AppLog() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** Text as UTF-8 bytes; null gives null. */
    public static byte[] encodeText(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    /** An int as four bytes, high byte first. */
    public static byte[] encodeInt(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /** The app's version code, as encodeInt gives it ("/check_version"). */
    public static byte[] getVersionPayload(Context context) {
        return encodeInt(AppUtils.getVersionCode(context));
    }
}
