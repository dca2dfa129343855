/*
 * LiveData observer with two roles chosen by type. Type 0 treats owner as a
 * BaseChatRoomListActivity and forwards each RoomInfo2 to onRoomUpdated. Any other type treats
 * owner as a RoomListFragment and shows each non-empty string as a long toast in its activity.
 */
package app.chatroom;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.billing.AppUtils;

import com.dorraro.voice.BaseChatRoomListActivity;

import model.RoomInfo2;

/** 房间信息更新或提示消息的 LiveData 观察者 */
public final class RoomObserver implements Observer {
    /** 内部区分观察者类型 */
    public final int type;
    /** 持有的 Activity 或 Fragment 实例 */
    public final Object owner;

    public RoomObserver(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object data) {
        switch (type) {
            case 0: BaseChatRoomListActivity.onRoomUpdated((BaseChatRoomListActivity) owner, (RoomInfo2) data); break;
            default: {
                Fragment fragment = (BaseChatRoomListActivity.RoomListFragment) owner;
                String msg = (String) data;
                // Null or empty messages are skipped, so clearing the message shows no toast.
                if (!TextUtils.isEmpty(msg))
                    AppUtils.showLongToast(fragment.getActivity(), msg);
                return;
            }
        }
    }
}
