// Stand-in for Pangle's PAGRewardedAd (Pangle ads are not served here): no rewarded ad ever loads; every load
// reports an error on the main thread, so no instance is ever handed out.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class PAGRewardedAd {

    public static void loadAd(String slotId, PAGRewardedRequest request, final PAGRewardedAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(-1, "ads are not available"));
    }

    public abstract void setAdInteractionListener(PAGRewardedAdInteractionListener listener);

    public abstract void show(Activity activity);
}
