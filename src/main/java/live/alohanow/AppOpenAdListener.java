/*
 * Receives dismiss, show and click events for an app-open ad; every handler is empty, so these
 * events have no effect.
 */
package live.alohanow;

import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener;

final class AppOpenAdListener implements PAGAppOpenAdInteractionListener {
	public AppOpenAdListener() {
	}

	@Override
	public void onAdDismissed() {

	}

	@Override
	public void onAdShowed() {

	}

	@Override
	public void onAdClicked() {

	}
}
