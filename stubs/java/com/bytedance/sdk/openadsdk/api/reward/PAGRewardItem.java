// Stand-in for Pangle's PAGRewardItem (Pangle ads are not served here); never handed out.
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardItem {
    private PAGRewardItem() {}
}
