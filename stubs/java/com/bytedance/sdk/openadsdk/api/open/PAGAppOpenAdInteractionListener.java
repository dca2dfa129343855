// Stand-in for Pangle's PAGAppOpenAdInteractionListener (Pangle ads are not served here).
package com.bytedance.sdk.openadsdk.api.open;

public interface PAGAppOpenAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
