/*
 * Click handler whose kind picks the action on target. Kind 0 dismisses an AlertDialog, and kind 1
 * asks the session provider to show the buy-points message over the gift dialog's activity. Any
 * other kind opens the floating chat room's dialog.
 */
package app.reward;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.chatroom.RequestFactory;
import app.chatroom.RoomDataManager;
import app.gift.GiftDialog;

import floatingoverlay.FloatingChatRoomController;

import live.alohanow.R;

public final class ActionClickListener2 implements View.OnClickListener {
    public final Object target;
    public final int kind;
    public ActionClickListener2(final Object m, final int i) {
        kind = i;
        target = m;
    }
    @Override
    public void onClick(final View v) {
        switch (kind) {
            // target must be an AlertDialog for this kind.
            case 0:
                ((AlertDialog) target).dismiss();
                break;
            case 1: {
                Fragment fragment = (GiftDialog) target;
                // The session provider is cast to RewardAdHelper below, so kind 1 requires that
                // implementation.
                RequestFactory factory = RoomDataManager.getSessionProvider();
                FragmentActivity activity = fragment.getActivity();
                // The title is the localized buy-points string, and the message is left empty.
                String title = fragment.getString(R.string.buy_points);
                ((RewardAdHelper) factory).showMessage(activity, title, "");
                break;
            }
            default:
                FloatingChatRoomController.showRoomDialog((FloatingChatRoomController) target);
                break;
        }
    }
}
