// Stand-in for Pangle's PAGSdk (Pangle ads are not served here): start-up always fails, so no ad
// is ever loaded. The callback comes on the main thread.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class PAGSdk {
    private PAGSdk() {}

    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, PAGConfig config, final PAGInitCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.fail(-1, "ads are not available"));
        }
    }
}
