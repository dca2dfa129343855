package app.reward;

import callback.UpdateCallback;

/**
 * Result of the reward request. Nonzero codes are ignored, so the points shown stay unchanged.
 */
public final class PointsCallback implements UpdateCallback {

    public final RewardShowListener host;

    public PointsCallback(RewardShowListener host) {
        this.host = host;
    }

    public void onUpdate(int i, Object obj) {
        RewardShowListener rewardShowListener = this.host;
        if (i != 0) {
            rewardShowListener.getClass();
        } else {
            // The callback may arrive on the executor thread, so the refresh is posted to the UI
            // thread.
            RewardHelper.getActivity(rewardShowListener.parent.owner).runOnUiThread(new PointsRefresher(rewardShowListener));
        }
    }
}
