// Stand-in for Google Mobile Ads' RewardedAd (Play services ads are not served here): no instance
// is ever handed out, so nothing is shown or rewarded.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;

import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {
    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
