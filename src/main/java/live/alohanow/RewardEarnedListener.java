package live.alohanow;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Once the user has earned the reward of the main screen's ad, the reward request is sent.
 */
final class RewardEarnedListener implements OnUserEarnedRewardListener {
    private final MainPageController controller;

    RewardEarnedListener(final MainPageController controller) {
        this.controller = controller;
    }

    @Override
    public void onUserEarnedReward(final RewardItem rewardItem) {
        MainPageController.submitBackgroundTask(controller);
    }
}
