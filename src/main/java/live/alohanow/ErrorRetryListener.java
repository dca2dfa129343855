/*
 * Handles the result of a report submission. Any nonzero code is shown as a long toast, for
 * example "ERROR:3" for code 3. In every case, the controller's report submitter is then cleared
 * on the UI thread.
 */
package live.alohanow;

import app.billing.AppUtils;
import callback.UpdateCallback;

final class ErrorRetryListener implements UpdateCallback {
    final ChatRoomController.ReportSubmitAdapterListener adapterListener;

    ErrorRetryListener(ChatRoomController.ReportSubmitAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    @Override
    public final void onUpdate(int id, final Object obj) {
        if (id != 0) {
            AppUtils.showLongToast(ChatRoomController.getActivityOf(adapterListener.controller),
                    "ERROR:".concat(Integer.toString(id)));
        }
        // The clear runs for both success and error. runOnUiThread runs it at once if already on
        // the UI thread, otherwise it queues it there.
        ChatRoomController.getActivityOf(adapterListener.controller).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ChatRoomController.clearReportSubmitter(adapterListener.controller);
            }
        });
    }
}
