/*
 * Dispatches a click to one of four dialog handlers selected by mode. The listener field is typed
 * as OnCreateContextMenuListener and is cast to the concrete dialog only when the click fires.
 */
package common.customview;

import android.view.View;

public final class ContextMenuClickListener implements View.OnClickListener {
    public final int mode;
    public final View.OnCreateContextMenuListener listener;

    public ContextMenuClickListener(View.OnCreateContextMenuListener listener, int mode) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        View.OnCreateContextMenuListener listener = this.listener;
        // Mode 0 needs a ChatroomManageDialog, 1 a MusicPresetDialog, 2 a RoomReportAbuseDialog,
        // and anything else a UserProfileDialog. The wrong type fails the cast.
        switch (mode) {
            case 0:
                ChatroomManageDialog.onDismissClicked((ChatroomManageDialog) listener, view);
                return;
            case 1:
                ((MusicPresetDialog) listener).onCloseClicked(view);
                return;
            case 2:
                RoomReportAbuseDialog.handleCloseClick((RoomReportAbuseDialog) listener, view);
                return;
            default:
                ((UserProfileDialog) listener).onViewProfileClicked(view);
                return;
        }
    }
}
