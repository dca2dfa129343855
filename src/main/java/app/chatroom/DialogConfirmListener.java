/*
 * Dialog button handler that passes a stored tag, request code and activity to
 * ChatRoomController.confirmSeatPurchase, together with the controller it was built with.
 */
package app.chatroom;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.dorraro.voice.ChatRoomController;

public final class DialogConfirmListener implements DialogInterface.OnClickListener{
    public final String tag;
    public final int requestCode;
    public final FragmentActivity activity;
    public final ChatRoomController roomEffect;

    public DialogConfirmListener(int requestCode, FragmentActivity
            activity, ChatRoomController roomEffect, String tag) {
        this.roomEffect = roomEffect;
        this.tag = tag;
        this.requestCode = requestCode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index i is not checked, so the same purchase call runs for whichever dialog
        // button this listener is attached to.
        ChatRoomController.confirmSeatPurchase(roomEffect, tag, requestCode, activity);
    }
}
