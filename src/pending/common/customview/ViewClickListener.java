/*
 * Routes each View click to one handler chosen by an integer mode fixed at construction, so one
 * listener class serves several screens and passes the clicked view on unchanged.
 */
package common.customview;

import android.view.View;

import com.dorraro.voice.ChatRoomController;

/**
 * The mode picks the handler and the cast of target: 0 ChatroomManageDialog, 1 ChatRoomController
 * rather than a dialog, 2 MemberListDialog, 3 RoomSearchDialog, anything else UserProfileDialog.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ViewClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        // The target is cast only inside the chosen branch, so a target that does not match its
        // mode throws ClassCastException on click, not at construction.
        Object target = this.target;
        switch (mode) {
            case 0:
                ChatroomManageDialog.onNameMenuClicked((ChatroomManageDialog) target, view);
                return;
            case 1:
                EditAudioMixingDialog.stopMixing((ChatRoomController) target, view);
                return;
            case 2:
                MemberListDialog.onCloseClick((MemberListDialog) target, view);
                return;
            case 3:
                RoomSearchDialog.dismissDialog((RoomSearchDialog) target, view);
                return;
            // Every mode outside 0 to 3 lands here, negatives included; mode 7, for example, opens
            // the report dialog.
            default:
                ((UserProfileDialog) target).openReportDialog(view);
                return;
        }
    }
}
