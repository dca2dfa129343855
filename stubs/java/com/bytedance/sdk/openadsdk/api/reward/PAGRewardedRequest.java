// Stand-in for Pangle's PAGRewardedRequest (Pangle ads are not served here).
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardedRequest {
    public PAGRewardedRequest() {}
}
