/*
 * Clears the chat room controller's report submitter, reaching the controller through the adapter
 * listener it holds.
 */
package live.alohanow;

final class RetryTask implements Runnable {
    final ChatRoomController.ReportSubmitAdapterListener adapterListener;

    RetryTask(ChatRoomController.ReportSubmitAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    @Override
    public final void run() {
        ChatRoomController.clearReportSubmitter(adapterListener.controller);
    }
}
