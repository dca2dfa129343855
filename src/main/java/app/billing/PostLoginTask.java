package app.billing;

import android.app.Activity;

import app.callbacks2.SpecialDayBanner;

/**
 * Started once the presence request after login has succeeded (MainActivity.onPresenceResult):
 * adds the special-day notes, which need the server time, off the UI thread.
 */
public final class PostLoginTask extends Thread {
    private final Activity activity;

    public PostLoginTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SpecialDayBanner.checkSpecialDays(activity.getApplicationContext());
    }
}
