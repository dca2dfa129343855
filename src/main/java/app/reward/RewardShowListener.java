/*
 * Interaction listener for ads loaded through PagLoadListener. Only the earned-reward callback
 * acts: it queues a RewardRequestTask with 0 as the first argument on AccountSession.executor, and
 * its PointsCallback then refreshes the points display.
 */
package app.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.velbetro.sayhi.AccountSession;

import app.callbacks2.RewardRequestTask;

final class RewardShowListener implements PAGRewardedAdInteractionListener {

    final PagLoadListener parent;

    RewardShowListener(PagLoadListener parent) {
        this.parent = parent;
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
        Activity activity = RewardHelper.getActivity(parent.owner);
        PointsCallback pointsCallback = new PointsCallback(this);
        AccountSession.executor.execute(new RewardRequestTask(0, activity, pointsCallback));
    }

    @Override
    public void onUserEarnedRewardFail(int i, String s) {

    }
}
