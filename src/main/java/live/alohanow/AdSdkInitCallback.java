/*
 * Once the ad SDK reports a successful init, this callback requests an app-open ad and, when it
 * loads, shows it on the activity given at construction. Load errors and init failure take no
 * action.
 */
package live.alohanow;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;

public final class AdSdkInitCallback implements PAGSdk.PAGInitCallback {

	final Activity activity;

	public AdSdkInitCallback(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void success() {

		final PAGAppOpenRequest request = new PAGAppOpenRequest();
		PAGAppOpenAd.loadAd("YOUR_AD_SLOT_ID", request, new PAGAppOpenAdLoadListener() {
			@Override
			public void onAdLoaded(PAGAppOpenAd pagAppOpenAd) {
				try {
					final Activity alive = activity;
					final Activity target = activity;

					// Showing is skipped if the activity is finishing or already destroyed by the
					// time the ad arrives.
					if (alive.isFinishing()) {
						return;
					}
					if (target.isDestroyed()) {
						return;
					}

					// The interaction listener is attached before show() so that it receives the
					// show event.
					pagAppOpenAd.setAdInteractionListener(new AppOpenAdListener());
					pagAppOpenAd.show(target);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(int i, String s) {

			}
		});
	}

	@Override
	public void fail(int i, String s) {


	}
}
