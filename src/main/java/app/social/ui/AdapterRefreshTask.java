/*
 * Refreshes every row of a GiftAdapter, which it reaches through the refresh listener that posts
 * this task to the UI thread.
 */
package app.social.ui;

// 适配器刷新任务，数据变更后触发UI刷新
public final class AdapterRefreshTask implements Runnable {
    public final GiftAdapter.GiftRefreshListener target;

    public AdapterRefreshTask(GiftAdapter.GiftRefreshListener target) {
        this.target = target;
    }

    public final void run() {
        GiftAdapter.GiftRefreshListener listener = this.target;
        GiftAdapter adapter = listener.adapter;
        // A thrown exception is only printed, so a failed refresh does not escape the task.
        try {
            // 触发列表数据集刷新
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
