package app.chatroom;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import callback.UpdateCallback;

/**
 * What the voice rooms need from the host app (app.reward.RewardAdHelper): the VIP check, opening
 * a room screen, the reward ad and the points offer.
 */
public interface RequestFactory {
    boolean isRewardSupported();

    void openChatRoom(Activity activity, String rid, String name, boolean isChannel, boolean fromNot);

    void loadRewardAd(FragmentActivity activity, UpdateCallback callback);

    void showMessage(FragmentActivity activity, String title, String message);
}
