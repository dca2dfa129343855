/*
 * Shows an error message on the chat room controller's report submitter if one exists when the
 * task runs; otherwise the message is dropped.
 */
package live.alohanow;

final class ErrorNotifyTask implements Runnable
{
    final ChatRoomController.CallControlListener listener;
    final String message;

    ErrorNotifyTask(ChatRoomController.CallControlListener listener, String msg) {
        this.listener = listener;
        this.message = msg;
    }

    @Override
    public final void run()
    {
        if (ChatRoomController.getReportSubmitter(listener.this$0) != null) {
            ChatRoomController.getReportSubmitter(listener.this$0).showError(message);
        }
    }
}
