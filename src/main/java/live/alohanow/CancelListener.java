package live.alohanow;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final VideoCallPanel panel;
    CancelListener(VideoCallPanel a) { panel = a;}

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Assumes a submitter exists. A null submitter throws here.
        VideoCallPanel.getReportSubmitter(panel).cancel();
    }
}
