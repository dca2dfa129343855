// Stand-in for Pangle's PAGLoadListener (Pangle ads are not served here): load result of one ad.
package com.bytedance.sdk.openadsdk.api;

public interface PAGLoadListener<Ad> {
    void onAdLoaded(Ad ad);

    void onError(int code, String message);
}
