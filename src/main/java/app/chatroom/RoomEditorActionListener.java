package app.chatroom;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dorraro.voice.BaseChatRoomActivity;

/** 房间输入框编辑器动作监听器（调用 BaseChatRoomActivity.onEditorAction） */
public final class RoomEditorActionListener implements TextView.OnEditorActionListener {
    /** 持有的 Activity */
    public final BaseChatRoomActivity activity;

    public RoomEditorActionListener(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        BaseChatRoomActivity.onEditorAction(activity, textView, actionId, keyEvent);
        // Always returns true, so every editor action counts as consumed whatever onEditorAction
        // does.
        return true;
    }
}
