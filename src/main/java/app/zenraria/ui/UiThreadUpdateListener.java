/*
 * UpdateCallback that can be invoked from any thread and moves each update onto the held
 * activity's UI thread as an ApplyStateRunnable for the fragment.
 */
package app.zenraria.ui;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import callback.UpdateCallback;

import com.renlevik.plugin.zenraria.ZenraRiaFragment2;

/**
 * Both update arguments are ignored; every update (an export result) shows the saved notice.
 */
public final class UiThreadUpdateListener implements UpdateCallback {
    public final ZenraRiaFragment2 fragment;
    public final Activity activity;

    public UiThreadUpdateListener(ZenraRiaFragment2 zenraRiaFragment2, FragmentActivity fragmentActivity) {
        this.fragment = zenraRiaFragment2;
        this.activity = fragmentActivity;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        int i2 = ZenraRiaFragment2.DEFAULT_VALUE;
        ZenraRiaFragment2 zenraRiaFragment2 = this.fragment;
        // runOnUiThread runs the runnable immediately when called on the main thread and otherwise
        // posts it; each update creates a new runnable.
        this.activity.runOnUiThread(new ApplyStateRunnable(zenraRiaFragment2));
    }
}
