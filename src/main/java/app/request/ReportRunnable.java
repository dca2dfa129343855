/*
 * Worker-thread body for a report: it builds ReportRequest from the stored fields, sends it, and
 * passes the result code to the callback with no payload.
 */
package app.request;

import callback.UpdateCallback;

public final class ReportRunnable implements Runnable {
    public final String roomKey;
    public final String targetUser;
    public final int reportType;
    public final String reason;
    public final String detail;
    public final UpdateCallback callback;

    /**
     * The argument order differs from ReportRequest's constructor, which takes the report type
     * first; run puts them back in that order.
     */
    public ReportRunnable(String roomKey, String targetUser, int reportType, String reason, String detail, UpdateCallback updateCallback) {
        this.roomKey = roomKey;
        this.targetUser = targetUser;
        this.reportType = reportType;
        this.reason = reason;
        this.detail = detail;
        this.callback = updateCallback;
    }

    @Override
    public void run() {
        try {
            final int error = new ReportRequest(reportType, roomKey, targetUser, reason, detail).getJSONResult();
            callback.onUpdate(error, null);
        } catch (Exception e) {
            // Any exception is printed, and the callback is not called.
            e.printStackTrace();
        }
    }
}
