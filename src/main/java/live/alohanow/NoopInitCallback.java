/*
 * Ad SDK init callback that ignores both success and failure.
 */
package live.alohanow;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

final class NoopInitCallback implements PAGSdk.PAGInitCallback {
	@Override
	public final void success() {
	}

	@Override
	public final void fail(int i, String s) {
	}
}
