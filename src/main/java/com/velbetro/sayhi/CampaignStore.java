package com.velbetro.sayhi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the install campaign source (utm_source) in the "rxs" preferences as "referer", where the
 * install-referrer path keeps it too and the login sends it. Only the first source is recorded.
 */
public final class CampaignStore {

    private static final String KEY = "referer";

    private CampaignStore() {
    }

    public static boolean shouldTrackCampaign(Context context) {
        return !prefs(context).contains(KEY);
    }

    public static void saveCampaignSource(Context context, String source) {
        prefs(context).edit().putString(KEY, source).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
    }
}
