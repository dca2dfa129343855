package app.callbacks2;

import callback.UpdateCallback;

import android.app.Activity;

public final class ActivityUpdateCallback implements UpdateCallback {

    public final Activity activity;

    public ActivityUpdateCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int result, Object message) {
        // Runs only for a zero result code. The message is ignored.
        if (result == 0) {
            activity.runOnUiThread(new ActionSuccessRunnable(activity));
        }
    }


}
