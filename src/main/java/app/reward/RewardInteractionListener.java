/*
 * Interaction listener set on ads loaded through RewardLoadListener. An earned reward is reported
 * to the loader's callback as code 0 with null data; the show, click, dismiss and failed-reward
 * callbacks do nothing.
 */
package app.reward;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;

final class RewardInteractionListener implements PAGRewardedAdInteractionListener {

    final RewardLoadListener loader;

    RewardInteractionListener(RewardLoadListener loader) {
        this.loader = loader;
    }

    @Override
    public void onAdShowed() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdDismissed() {

    }

    @Override
    public void onUserEarnedReward(PAGRewardItem pagRewardItem) {
        loader.callback.onUpdate(0, null);
    }

    @Override
    public void onUserEarnedRewardFail(int i, String s) {

    }
}
