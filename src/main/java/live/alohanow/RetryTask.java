package live.alohanow;

final class RetryTask implements Runnable {
    final VideoCallPanel.ReportSubmitAdapterListener adapterListener;

    RetryTask(VideoCallPanel.ReportSubmitAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    @Override
    public final void run() {
        // Clears the panel's report submitter on whatever thread runs this task.
        VideoCallPanel.clearReportSubmitter(adapterListener.this$0);
    }
}
