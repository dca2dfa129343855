package common.customview;

import android.view.View;

import androidx.fragment.app.l_2;

/**
 * Four owners share one class: ChatRoomEditDialog for 0, ChatroomManageDialog for 1,
 * GiftHistoryDialog for 2, RoomRankListDialog for the rest. A mismatched owner throws
 * ClassCastException only on click.
 */
public final class ChatroomClickListener implements View.OnClickListener {
    public final int index;
    public final l_2 owner;

    public ChatroomClickListener(l_2 l_2Var, int i) {
        this.index = i;
        this.owner = l_2Var;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        l_2 l_2Var = this.owner;
        switch (i) {
            case 0:
                ChatRoomEditDialog.onCloseClicked((ChatRoomEditDialog) l_2Var, view);
                break;
            case 1:
                ChatroomManageDialog.onThemeClicked((ChatroomManageDialog) l_2Var, view);
                break;
            case 2:
                GiftHistoryDialog.onCloseClicked((GiftHistoryDialog) l_2Var, view);
                break;
            default:
                RoomRankListDialog.onCloseClicked((RoomRankListDialog) l_2Var, view);
                break;
        }
    }
}
