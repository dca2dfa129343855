/*
 * Writes the account's current points into the tv_points view of the helper's activity, running on
 * the UI thread. It does nothing if the view is missing or no account is logged in, and it prints
 * any exception instead of throwing.
 */
package app.reward;

import android.widget.TextView;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import live.alohanow.R;

public final class PointsRefresher implements Runnable {
    public final RewardShowListener host;

    public PointsRefresher(RewardShowListener host) {
        this.host = host;
    }

    public void run() {
        RewardShowListener rewardShowListener = this.host;
        try {
            RewardHelper rewardHelper = rewardShowListener.parent.owner;
            TextView textView = (TextView) RewardHelper.getActivity(rewardHelper).findViewById(R.id.tv_points);
            if (textView != null && AccountSession.isLoggedIn()) {
                ChatManager.getInstance();
                textView.setText(String.valueOf(AccountSession.getPoints()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
