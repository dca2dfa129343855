/*
 * Receives each new room list from LiveData, ends any running pull-to-refresh animation, then
 * hands the list to RoomListAdapter.updateData. Before that update it checks whether the adapter
 * is still empty inside a BaseChatRoomListActivity host, and if so posts a DelayedSwipeRefresh on
 * a new Handler.
 */
package com.dorraro.voice;

import android.os.Handler;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

/**
 * 房间列表数据的观察者。
 * 
 * 该类实现了 LiveData 的观察者接口，当 LiveData 中的房间数据发生变化时，
 * 此观察者将被触发。其主要功能如下：
 * - 更新房间列表适配器的数据以反映 LiveData 中的新数据。
 * - 管理 SwipeRefreshLayout 的刷新状态，确保在数据更新后停止刷新动画。
 * - 当宿主为 BaseChatRoomListActivity 且列表为空时，延迟 180 毫秒执行一个任务。
 */
public final class RoomListRefreshObserver implements Observer {
	    /**
	     * 房间列表适配器，负责将房间数据绑定到列表中。
	     */
        public final BaseChatRoomListActivity.RoomListAdapter roomListAdapter;
        
        /**
         * 下拉刷新控件。
         */
        public final SwipeRefreshLayout swipeRefresh;

        /**
         * 所属的片段，用于获取宿主 Activity。
         */
        public final BaseChatRoomListActivity.RoomListFragment activity;

        /**
         * RoomListRefreshObserver 的构造函数。
         * 
         * @param activity 持有该观察者的 RoomListFragment 实例。
         * @param swipeRefresh 用于控制下拉刷新的 SwipeRefreshLayout 实例。
         * @param roomListAdapter 负责绑定房间数据的 RoomListAdapter 实例。
         */
        public RoomListRefreshObserver(final BaseChatRoomListActivity.RoomListFragment activity,
                                final SwipeRefreshLayout swipeRefresh,
                                final BaseChatRoomListActivity.RoomListAdapter roomListAdapter) {
            this.activity = activity;
            this.swipeRefresh = swipeRefresh;
            this.roomListAdapter = roomListAdapter;
        }

        @Override
        public final void onChanged(final Object obj) {
            final ArrayList roomItems = (ArrayList) obj;

            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            // The count is read before updateData, so it reflects the old contents: the first
            // non-empty list that arrives while the adapter is empty still schedules the delayed
            // task.
            if (activity.getActivity() instanceof BaseChatRoomListActivity
                    && roomListAdapter.getItemCount() == 0) {
                // new Handler() uses the calling thread's Looper; LiveData delivers onChanged on
                // the main thread, so the task runs there 180 ms later.
                final Handler h = new Handler();
                h.postDelayed(new DelayedSwipeRefresh(swipeRefresh, 4), 180);
            }
            roomListAdapter.updateData(roomItems);
        }
    }
