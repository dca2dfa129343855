// Stand-in for Pangle's PAGAppOpenAd (Pangle ads are not served here): no app-open ad ever loads; every load
// reports an error on the main thread, so no instance is ever handed out.
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class PAGAppOpenAd {

    public static void loadAd(String slotId, PAGAppOpenRequest request, final PAGAppOpenAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(-1, "ads are not available"));
    }

    public abstract void setAdInteractionListener(PAGAppOpenAdInteractionListener listener);

    public abstract void show(Activity activity);
}
