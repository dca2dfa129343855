/*
 * Stores a registration id together with the app version code it was saved under, in the
 * "MainActivity" preferences. getRegistrationId returns the stored id only while the installed
 * version code still matches; otherwise it returns the empty string.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class RegistrationStore {
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MainActivity", 0);
        String registrationId = prefs.getString("registration_id", "");
        if (!registrationId.isEmpty()) {
            // The Integer.MIN_VALUE default means an id stored without a version is treated as
            // stale and yields the empty string.
            int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
            if (registeredVersion != getAppVersion(context)) {
                return "";
            }
        } else {
            return "";
        }
        return registrationId;
    }

    public static void saveRegistrationId(Context context, String registrationId) {
        SharedPreferences prefs = context.getSharedPreferences("MainActivity", 0);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", registrationId);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously, so the next read sees both values together.
        editor.commit();
    }

    private static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(new StringBuilder("Could not get package name: ").append(e).toString());
        }
    }
}
