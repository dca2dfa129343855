package com.dorraro.voice;

import androidx.lifecycle.Observer;

import model.RoomInfo2;

/**
 * room list fragment 数据源Observer
 */
public final class RoomListDataObserver implements Observer {

    public final BaseChatRoomListActivity.RoomListAdapter adapter;

    /**
     * 构造函数。
     *
     * @param adapter 用于处理房间列表数据的 RoomListAdapter 实例
     */
    public RoomListDataObserver(final BaseChatRoomListActivity.RoomListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 当 LiveData 的数据发生变化时调用此方法。
     *
     * @param obj 更新后的 RoomInfo2 对象
     */
    @Override
    public final void onChanged(Object obj) {
        // The observed value must be a RoomInfo2, or the cast throws.
        final RoomInfo2 room = (RoomInfo2) obj;

        try {
            // Only IllegalStateException is logged and swallowed, so that one failed room update
            // does not crash the observer. Other exceptions still propagate.
            adapter.updateRoom(room);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
