/*
 * Called by the Google Mobile Ads rewarded ad when the user earns the reward; it delegates to
 * RewardHelper.showRewardedAd, which queues the reward request.
 */
package app.reward;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class RewardEarnedListener implements OnUserEarnedRewardListener {

    public final RewardHelper rewardLoader;

    public RewardEarnedListener(RewardHelper rewardLoader) {
        this.rewardLoader = rewardLoader;
    }

    @Override
    public final void onUserEarnedReward(RewardItem rewardItem) {
        RewardHelper.showRewardedAd(this.rewardLoader);
    }
}
