/*
 * Reacts to the events of a rewarded ad held by RewardedAdLoader. Closing the ad reports code 888
 * with "onRewardedVideoAdClosed" to either the success or the fallback callback, chosen by the
 * loader's ad type, and then resets the ad. Earning a reward starts a RewardRequestTask on the
 * shared executor. Clicks, shows and failed rewards are ignored.
 */
package app.callbacks2;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.velbetro.sayhi.AccountSession;

final class RewardedAdInteractionListener implements PAGRewardedAdInteractionListener {

    final RewardedAdLoader.LoadListener owner;

    RewardedAdInteractionListener(RewardedAdLoader.LoadListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdClicked() {

    }

    @Override
    public final void onAdDismissed() {

        RewardedAdLoader.LoadListener ar = this.owner;

        // Ad type 0 routes the close event to the success callback and every other type to the
        // fallback callback. Both paths reset the ad afterwards.
        if (RewardedAdLoader.getAdType(ar.owner) == 0) {
            RewardedAdLoader.getSuccessCallback(ar.owner)
                    .onUpdate(888, "onRewardedVideoAdClosed");
            RewardedAdLoader.resetAd(ar.owner);
        } else {

            RewardedAdLoader.getFallbackCallback(ar.owner)
                    .onUpdate(888, "onRewardedVideoAdClosed");

            RewardedAdLoader.resetAd(ar.owner);
        }
    }

    @Override
    public final void onAdShowed() {

    }

    @Override
    public final void onUserEarnedReward(PAGRewardItem pagRewardItem) {

        RewardedAdLoader.LoadListener ar = this.owner;

        Activity activity =
                RewardedAdLoader.getActivity(ar.owner);

        // AccountSession.gender becomes the request type, so a value of 1 takes the "a"/"d" branch of
        // RewardRequestTask.
        int gender = AccountSession.gender;

        ActivityUpdateListener listener =
                new ActivityUpdateListener(activity);

        // The request runs on AccountSession.executor. On success, ActivityUpdateListener posts UI
        // work back to the activity.
        AccountSession.executor.execute(
                new RewardRequestTask(
                        gender,
                        activity,
                        listener
                )
        );
    }

    /**
     * A failed reward sends no request, so no points toast or callback follows.
     */
    @Override
    public final void onUserEarnedRewardFail(int code, String msg) {

    }
}
