package tracking;

import android.app.Activity;

import live.alohanow.AdSdkInitCallback;
import live.alohanow.Tracking;

/**
 * Periodic refresh of the main screen for accounts without VIP: MainActivity calls refresh at
 * most once a minute on resume (never on the first run). It runs the same app-open ad start as
 * MainActivity.onCreate: initialise the ad SDK, then load and show an app-open ad on the activity.
 */
public final class SessionTracker {
    private SessionTracker() {
    }

    public static void refresh(Activity activity) {
        Tracking.initAds(activity, new AdSdkInitCallback(activity));
    }
}
