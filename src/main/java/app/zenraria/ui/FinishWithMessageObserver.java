/*
 * Watches a message string and, when it is non-empty, shows it as a short toast and finishes the
 * held ZenraRiaActivity.
 */
package app.zenraria.ui;

import android.app.Activity;
import android.text.TextUtils;

import app.billing.AppUtils;

import com.renlevik.plugin.zenraria.ZenraRiaActivity;

public final class FinishWithMessageObserver implements androidx.lifecycle.Observer {
    public final ZenraRiaActivity activity;

    public FinishWithMessageObserver(ZenraRiaActivity zenraRiaActivity) {
        this.activity = zenraRiaActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        String str = (String) obj;
        int i = ZenraRiaActivity.STATE_FLAG;
        Activity activity = this.activity;
        // Posting null or "" does nothing, so the activity stays open.
        if (!TextUtils.isEmpty(str)) {
            AppUtils.showShortToast(activity, str);
            activity.finish();
        }
    }
}
