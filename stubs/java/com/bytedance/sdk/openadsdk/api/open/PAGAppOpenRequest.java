// Stand-in for Pangle's PAGAppOpenRequest (Pangle ads are not served here).
package com.bytedance.sdk.openadsdk.api.open;

public class PAGAppOpenRequest {
    public PAGAppOpenRequest() {}
}
