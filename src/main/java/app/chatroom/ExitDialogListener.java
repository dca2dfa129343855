/*
 * Closes the given chat room activity when any button of the dialog it is attached to is pressed,
 * whichever button that is.
 */
package app.chatroom;

import android.content.DialogInterface;

import com.dorraro.voice.BaseChatRoomActivity;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
    public final BaseChatRoomActivity activity;

    public ExitDialogListener(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int mode = BaseChatRoomActivity.STATE_NONE;
        this.activity.finish();
    }
}
