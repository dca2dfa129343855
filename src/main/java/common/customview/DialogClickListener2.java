package common.customview;

import android.view.View;

import androidx.fragment.app.l_2;

/**
 * The owner must match its index: ChatRoomDailyDialog for 0, ChatroomManageDialog for 1,
 * EditAudioMixingDialog for 2, and UserProfileDialog for anything else.
 */
public final class DialogClickListener2 implements View.OnClickListener {

    public final l_2 owner;
    public final int index;

    public DialogClickListener2(l_2 l_2Var, int i) {
        this.index = i;
        this.owner = l_2Var;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        l_2 l_2Var = this.owner;
        switch (i) {
            case 0:
                ChatRoomDailyDialog.dismissOnClick((ChatRoomDailyDialog) l_2Var, view);
                break;
            case 1:
                ChatroomManageDialog.onStatusMenuClicked((ChatroomManageDialog) l_2Var, view);
                break;
            case 2:
                EditAudioMixingDialog.openVolumeDialog((EditAudioMixingDialog) l_2Var, view);
                break;
            default:
                UserProfileDialog.onCloseClicked((UserProfileDialog) l_2Var, view);
                break;
        }
    }
}
