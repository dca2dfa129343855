package live.alohanow;

import app.billing.AppUtils;
import callback.UpdateCallback;

final class ErrorRetryListener implements UpdateCallback {
    final VideoCallPanel.ReportSubmitAdapterListener adapterListener;

    ErrorRetryListener(VideoCallPanel.ReportSubmitAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    @Override
    public final void onUpdate(int id, final Object obj) {
        final VideoCallPanel.ReportSubmitAdapterListener outer = adapterListener;
        // A nonzero id shows a toast, for example "ERROR:159".
        if (id != 0) {
            AppUtils.showLongToast(VideoCallPanel.getActivityOf(outer.this$0),
                    "ERROR:".concat(Integer.toString(id)));
        }
        // The submitter is cleared on the UI thread whether or not there was an error.
        VideoCallPanel.getActivityOf(outer.this$0).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                VideoCallPanel.clearReportSubmitter(adapterListener.this$0);
            }
        });
    }
}
