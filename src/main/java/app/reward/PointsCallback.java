/*
 * On code 0 from the reward request, posts a PointsRefresher to the owning activity's UI thread;
 * other codes change nothing.
 */
package app.reward;

import callback.UpdateCallback;

public final class PointsCallback implements UpdateCallback {

    public final RewardShowListener host;

    public PointsCallback(RewardShowListener host) {
        this.host = host;
    }

    public void onUpdate(int code, Object obj) {
        if (code != 0) {
            this.host.getClass();
        } else {
            RewardHelper.getActivity(this.host.parent.owner).runOnUiThread(new PointsRefresher(this.host));
        }
    }
}
