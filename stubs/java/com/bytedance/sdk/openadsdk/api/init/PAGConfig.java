// Stand-in for Pangle's PAGConfig (Pangle ads are not served here): the start-up settings, kept but unused.
package com.bytedance.sdk.openadsdk.api.init;

public final class PAGConfig {
    private PAGConfig() {}

    public static final class Builder {
        public Builder appId(String appId) { return this; }

        public Builder useTextureView(boolean use) { return this; }

        public Builder debugLog(boolean debug) { return this; }

        public Builder appIcon(int resId) { return this; }

        public Builder supportMultiProcess(boolean support) { return this; }

        public Builder setChildDirected(int childDirected) { return this; }

        public Builder setGDPRConsent(int consent) { return this; }

        public PAGConfig build() { return new PAGConfig(); }
    }
}
