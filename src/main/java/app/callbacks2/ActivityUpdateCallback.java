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
        // Runs for every result code, including non-zero ones. The message is ignored.
        activity.runOnUiThread(new ActionSuccessRunnable(activity));
    }


}
