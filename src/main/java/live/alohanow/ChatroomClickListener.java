package live.alohanow;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import chatroom.join.ChatRoomJoinDialog;

/**
 * The main screen's chat room button opens the chat room list (no room id).
 */
final class ChatroomClickListener implements View.OnClickListener {
    private final FragmentActivity activity;

    ChatroomClickListener(final FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        ChatRoomJoinDialog.launch(activity, null);
    }
}
