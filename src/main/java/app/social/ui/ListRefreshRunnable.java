/*
 * Redraws every row of the FriendListAdapter behind a DataRefreshListener; it is posted to the UI
 * thread when a profile fetch succeeds.
 */
package app.social.ui;

// 在 UI 线程上刷新适配器数据
public final class ListRefreshRunnable implements Runnable {
    public final FriendListAdapter.DataRefreshListener target;

    public ListRefreshRunnable(FriendListAdapter.DataRefreshListener target) {
        this.target = target;
    }

    @Override
    public final void run() {
        FriendListAdapter.DataRefreshListener listener = this.target;
        FriendListAdapter adapter = listener.adapter;
        // Exceptions are dropped without printing.
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
