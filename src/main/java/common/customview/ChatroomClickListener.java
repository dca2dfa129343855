/*
 * Shares one click-listener class across four dialogs. The index picks which dialog handler
 * receives the click, and owner is cast to that dialog type only when the click happens.
 */
package common.customview;

import android.view.View;

import androidx.fragment.app.DialogFragment;

public final class ChatroomClickListener implements View.OnClickListener {
    public final int index;
    public final DialogFragment owner;

    public ChatroomClickListener(DialogFragment l_2Var, int i) {
        this.index = i;
        this.owner = l_2Var;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        DialogFragment l_2Var = this.owner;
        switch (i) {
            case 0:
                ((ChatRoomEditDialog) l_2Var).closeDialog(view);
                break;
            case 1:
                ChatroomManageDialog.onThemeClicked((ChatroomManageDialog) l_2Var, view);
                break;
            case 2:
                ((GiftHistoryDialog) l_2Var).onCloseClicked(view);
                break;
            // Index 3 and any value outside 0 to 2 reach this branch, so owner must then be a
            // RoomRankListDialog.
            default:
                RoomRankListDialog.dispatchCloseClick((RoomRankListDialog) l_2Var, view);
                break;
        }
    }
}
