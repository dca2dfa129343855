package app.billing;

import android.content.Context;
import android.provider.Settings;

/** The device's id as the login sends it. */
public final class DeviceIds {

    private DeviceIds() {}

    /** The Android id of this device and user, "" when there is none. */
    public static String getDeviceId(final Context context) {
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
