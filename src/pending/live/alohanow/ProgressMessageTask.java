/*
 * Shows a progress message on the chat room controller's report submitter if one exists when the
 * task runs. Otherwise nothing is shown, just as ErrorNotifyTask drops its error.
 */
package live.alohanow;

final class ProgressMessageTask implements Runnable {
    final ChatRoomController.CallControlListener listener;
    final String message;

    ProgressMessageTask(ChatRoomController.CallControlListener listener, String msg) {
        this.listener = listener;
        this.message = msg;
    }

    @Override
    public final void run() {
        if (ChatRoomController.getReportSubmitter(listener.this$0) != null) {
            ChatRoomController.getReportSubmitter(listener.this$0).showProgress(message);
        }
    }
}
