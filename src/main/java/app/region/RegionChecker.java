package app.region;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/** Whether the device is in a region where the outside geo-location service can't be reached. */
public final class RegionChecker {

    private RegionChecker() {}

    /** Mainland China, by the mobile network's country, else by the device's locale. */
    public static boolean isRestrictedRegion(final Context context) {
        String country = null;
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getNetworkCountryIso();
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return "cn".equalsIgnoreCase(country);
    }
}
