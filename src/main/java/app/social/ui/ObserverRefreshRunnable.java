/*
 * Redraws every row of the FriendListAdapter behind an UpdateRefreshListener, posted to the UI
 * thread after a successful update from a bound row.
 */
package app.social.ui;

// 在 UI 线程上刷新适配器数据
public final class ObserverRefreshRunnable implements Runnable {
    public final FriendListAdapter.UpdateRefreshListener target;

    public ObserverRefreshRunnable(FriendListAdapter.UpdateRefreshListener target) {
        this.target = target;
    }

    @Override
    public final void run() {
        FriendListAdapter.UpdateRefreshListener listener = this.target;
        FriendListAdapter adapter = listener.adapter;
        // Exceptions are printed, not rethrown.
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
