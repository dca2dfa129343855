/*
 * Load listener for a PAG rewarded ad whose reward is reported to a caller-supplied
 * UpdateCallback. On load it attaches a RewardInteractionListener and calls
 * ChatHelper.refreshIfAlive, then shows the ad. On error it shows error_feature_not_supported;
 * unlike PagLoadListener, it has no retry or fallback.
 */
package app.reward;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.velbetro.sayhi.ChatHelper;

import app.billing.AppUtils;

import callback.UpdateCallback;

import live.alohanow.R;

final class RewardLoadListener implements PAGRewardedAdLoadListener {

    final UpdateCallback callback;
    final Activity activity;

    RewardLoadListener(FragmentActivity activity, UpdateCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onAdLoaded(PAGRewardedAd o) {
        PAGRewardedAd rewardedAd = (PAGRewardedAd)o;
        rewardedAd.setAdInteractionListener(new RewardInteractionListener(this));
        Activity activity = this.activity;
        ChatHelper.refreshIfAlive(activity);

        try{
            // The ad is shown only if the activity is neither destroyed nor finishing, which
            // avoids showing it on an activity that is going away.
            if(!activity.isDestroyed() && !activity.isFinishing()) {
                rewardedAd.show(activity);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int i, String s) {
        Activity activity = this.activity;
        ChatHelper.refreshIfAlive(activity);
        AppUtils.showLongToast(R.string.error_feature_not_supported,activity);
    }
}
