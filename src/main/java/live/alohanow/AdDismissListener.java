/*
 * Reloads the rewarded ad once a full-screen ad is dismissed, reaching the loader through the
 * controller's activity; any exception thrown by the reload is printed and swallowed.
 */
package live.alohanow;

import com.google.android.gms.ads.FullScreenContentCallback;

import app.callbacks2.RewardedAdLoader;

final class AdDismissListener extends FullScreenContentCallback {
    final MainPageController controller;

    AdDismissListener(MainPageController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        try {
            RewardedAdLoader.reloadAd(MainPageController.getActivity(controller).loader);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
