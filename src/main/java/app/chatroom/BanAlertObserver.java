/*
 * LiveData observer that casts each emitted value to a long array of ban events and passes it to
 * AlertUtil.alertBanEvent; a value of another type throws ClassCastException.
 */
package app.chatroom;

import androidx.lifecycle.Observer;

import com.dorraro.voice.BaseChatRoomActivity;

import common.customview.AlertUtil;

/** 封禁事件的 LiveData 观察者，收到数据后弹出提示 */
public final class BanAlertObserver implements Observer {
    /** 持有的 Activity 实例（用于弹出封禁提示） */
    public final BaseChatRoomActivity activity;

    public BanAlertObserver(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object banData) {
        long[] events = (long[]) banData;
        AlertUtil.alertBanEvent(activity, events);
    }
}
