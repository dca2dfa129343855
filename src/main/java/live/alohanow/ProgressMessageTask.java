package live.alohanow;

final class ProgressMessageTask implements Runnable {
    final VideoCallPanel.CallControlListener listener;
    final String message;

    ProgressMessageTask(VideoCallPanel.CallControlListener listener, String msg) {
        this.listener = listener;
        this.message = msg;
    }

    @Override
    public final void run() {
        // Without a submitter the message is dropped. The getter is called twice.
        if (VideoCallPanel.getReportSubmitter(listener.this$0) != null) {
            VideoCallPanel.getReportSubmitter(listener.this$0).showProgress(message);
        }
    }
}
