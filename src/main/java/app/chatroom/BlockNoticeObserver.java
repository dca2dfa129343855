/*
 * Reacts to block notices posted through LiveData. When the first id in the posted String array
 * equals RoomDataManager.currentIconKey, it builds and shows a dialog telling the user they were
 * blocked. Cancelling that dialog goes to ChatRoomCancelListener, and the OK button goes to
 * RoomDialogFinishListener with code 1, both bound to the same activity.
 */
package app.chatroom;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.dorraro.voice.BaseChatRoomActivity;

import live.alohanow.R;

public final class BlockNoticeObserver implements Observer{
    public final BaseChatRoomActivity activity;
    public BlockNoticeObserver(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        // The posted value must be a String[]; any other type throws ClassCastException here.
        String[] strings = (String[]) o;
        final BaseChatRoomActivity chatRoom = activity;
        // A null or empty array is ignored, and only element 0 is compared.
        if (strings != null && strings.length > 0) {
            final String uid = strings[0];
            // TextUtils.equals also treats two nulls as equal, so a null id with an unset key
            // still shows the dialog.
            if (TextUtils.equals(RoomDataManager.currentIconKey, uid)) {
                AlertDialog block = new AlertDialog.Builder(chatRoom)
                        .setMessage(live.alohanow.chatroom.R.string.hint_block)
                        .setOnCancelListener(new ChatRoomCancelListener(chatRoom))
                        .setPositiveButton(R.string.ok, new RoomDialogFinishListener(chatRoom, 1))
                        .create();
                block.getWindow().setBackgroundDrawableResource(live.alohanow.chatroom.R.drawable.bg_member_dialog);
                block.show();
            }
        }
    }
}
