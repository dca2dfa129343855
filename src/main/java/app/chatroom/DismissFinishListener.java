/*
 * Closes the chat-room activity whenever its dialog is dismissed, whether through a button, a
 * cancel or code calling dismiss.
 */
package app.chatroom;

import android.content.DialogInterface;

import com.dorraro.voice.BaseChatRoomActivity;

public final class DismissFinishListener implements DialogInterface.OnDismissListener{
    public final BaseChatRoomActivity activity;

    public DismissFinishListener(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.finish();
    }
}
