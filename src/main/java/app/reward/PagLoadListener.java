/*
 * Handles the outcome of a PAG rewarded-ad load started by RewardHelper.loadAd. It carries the
 * request's type, slot id and fallback string so that a failed load can be retried. On success it
 * attaches a RewardShowListener, calls ChatHelper.refreshIfAlive and shows the ad on the helper's
 * activity, logging any exception from showing.
 */
package app.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.velbetro.sayhi.ChatHelper;

import app.callbacks2.RewardedAdLoader;

final class PagLoadListener implements PAGRewardedAdLoadListener {

    final String adMessage;
    final String adUnitId;
    final RewardHelper owner;
    final int requestType;

    PagLoadListener(RewardHelper owner, int requestType, String adUnitId, String adMessage) {
        this.owner = owner;
        this.requestType = requestType;
        this.adUnitId = adUnitId;
        this.adMessage = adMessage;
    }

    @Override
    public void onAdLoaded(PAGRewardedAd o) {
        PAGRewardedAd rewardedAd = (PAGRewardedAd)o;
        rewardedAd.setAdInteractionListener(new RewardShowListener(this));
        RewardHelper owner = this.owner;
        Activity activity = RewardHelper.getActivity(owner);
        ChatHelper.refreshIfAlive(activity);

        try{
            RewardHelper.markShown(owner);
            rewardedAd.show(RewardHelper.getActivity(owner));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int i, String s) {
        RewardHelper owner = this.owner;
        Activity activity = RewardHelper.getActivity(owner);
        ChatHelper.refreshIfAlive(activity);
        // The flag is static and shared, so clearing it sends this retry and every later loadAd
        // call down the non-PAG branch. The retry is posted to the UI thread with the same
        // arguments.
        RewardedAdLoader.usePagAds = false;
        RewardHelper.getActivity(owner).runOnUiThread(new RetryLoadTask(this, this.requestType, this.adUnitId, this.adMessage));
    }
}
