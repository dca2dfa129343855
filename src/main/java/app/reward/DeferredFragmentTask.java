/*
 * Always passes dismissable false and a null listener, since the constructor fixes both, so only
 * the title and message vary between tasks.
 */
package app.reward;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import callback.UpdateCallback;

/**
 * Shows the buy-points dialog through the activity's fragment manager. RewardAdHelper.showMessage posts
 * it with runOnUiThread.
 */
public final class DeferredFragmentTask implements Runnable {
    public final FragmentActivity activity;
    public final String title;
    public final String message;
    public final boolean dismissable;
    public final UpdateCallback listener;
    public DeferredFragmentTask(final FragmentActivity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.dismissable = false;
        this.listener = null;
    }

    @Override
    public void run() {
        // The fragment manager is read when the task runs, after showMessage has checked that the
        // activity is not finishing or destroyed.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        PointsHintDialog.show(fragmentManager, title, message, dismissable, listener);
    }
}
