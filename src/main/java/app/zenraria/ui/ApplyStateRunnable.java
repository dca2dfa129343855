package app.zenraria.ui;

import androidx.fragment.app.FragmentActivity;

import com.renlevik.plugin.zenraria.ZenraRiaFragment2;

import app.billing.AppUtils;

import live.alohanow.R;

/**
 * Runs on the UI thread when the voice-mate audio has been exported to the Music folder: tells the
 * user it was saved, while the fragment is still attached.
 */
public final class ApplyStateRunnable implements Runnable {
    public final ZenraRiaFragment2 fragment;

    public ApplyStateRunnable(ZenraRiaFragment2 zenraRiaFragment2) {
        this.fragment = zenraRiaFragment2;
    }

    @Override
    public final void run() {
        FragmentActivity activity = this.fragment.getActivity();
        if (activity != null) {
            AppUtils.showShortToast(R.string.saved, activity);
        }
    }
}
