package common.customview;

import callback.UpdateCallback;

import androidx.activity.result.ActivityResultLauncher;

/**
 * Mode 0 passes the result to MusicPresetDialog with target cast to ActivityResultLauncher; any
 * other mode goes to RoomReportAbuseDialog. A mismatched target fails the cast.
 */
public final class MusicOrReportUpdateListener implements UpdateCallback {
    public final int mode;
    public final Object target;

    public MusicOrReportUpdateListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        switch (this.mode) {
            case 0:
                MusicPresetDialog.onLocalPickerResult((ActivityResultLauncher) this.target, i, obj);
                return;
            default:
                RoomReportAbuseDialog.handleReportUpdate((RoomReportAbuseDialog) this.target, i, obj);
                return;
        }
    }
}
