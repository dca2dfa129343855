// Stand-in for Google Mobile Ads' RewardItem (Play services ads are not served here); never handed out.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
