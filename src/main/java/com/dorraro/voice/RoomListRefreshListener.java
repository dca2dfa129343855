package com.dorraro.voice;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * RoomListRefreshListener 是一个用于处理下拉刷新事件的监听器。
 * 
 * 该类实现了 SwipeRefreshLayout 的刷新监听接口，当用户触发下拉刷新时，
 * 此监听器将被调用，负责执行刷新逻辑。主要功能包括：
 *
 * - 检查上次加载后的时间，如果超过 60 秒，则尝试刷新。
 * - 设置刷新状态，控制 SwipeRefreshLayout 的刷新指示器。
 */
public final class RoomListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * 刷新策略，提供距上次加载的时间并执行刷新。
     */
    public final BaseChatRoomListActivity.RoomListRepository refreshPolicy;

    /**
     * SwipeRefreshLayout 实例，用于管理下拉刷新的状态。
     */
    public final SwipeRefreshLayout swipeRefresh;

    /**
     * 所属的 RoomListFragment 实例，用于获取宿主 Activity。
     */
    public final BaseChatRoomListActivity.RoomListFragment activity;

    /**
     * RoomListRefreshListener 的构造函数。
     * 
     * @param activity        持有该监听器的 RoomListFragment 实例。
     * @param refreshPolicy   用于确定何时执行刷新的策略。
     * @param swipeRefresh    用于控制下拉刷新的 SwipeRefreshLayout 实例。
     */
    public RoomListRefreshListener(
            final BaseChatRoomListActivity.RoomListFragment activity,
            final BaseChatRoomListActivity.RoomListRepository refreshPolicy,
            final SwipeRefreshLayout swipeRefresh
    ) {
        this.activity = activity;
        this.refreshPolicy = refreshPolicy;
        this.swipeRefresh = swipeRefresh;
    }

    /**
     * 当用户触发下拉刷新时调用此方法。
     * 
     * 距上次加载不足 60 秒或刷新未能开始时，停止刷新动画；
     * 刷新开始且宿主为 BaseChatRoomListActivity 时，设置背景色。
     */
    @Override
    public final void onRefresh() {

        final int tab = BaseChatRoomListActivity.RoomListFragment.TAB_INDEX;

        // Refresh only when the last load is more than 60 s old. Exactly 60000 ms still counts as
        // too recent.
        long sinceLast = refreshPolicy.getLoadAgeMillis();
        if (sinceLast > 60000) {
            boolean canRefresh = refreshPolicy.refresh();
            // false means nothing started, so the spinner is stopped here. Otherwise it keeps
            // spinning until RoomListRefreshObserver sees new data.
            if (!canRefresh) {
                swipeRefresh.setRefreshing(false);
            }
            else if (activity.getActivity() instanceof BaseChatRoomListActivity) {
                // Semi-transparent black (alpha 0xca, about 79%).
                swipeRefresh.setBackgroundColor(0xca000000);
            }
        }
        else {
            swipeRefresh.setRefreshing(false);
        }
    }
}
