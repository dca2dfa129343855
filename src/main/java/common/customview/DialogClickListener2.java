/*
 * Dispatches a click to a handler on one of four dialogs, chosen by the index fixed at
 * construction. Owner is cast to the matching dialog type only when the click arrives.
 */
package common.customview;

import android.view.View;

import androidx.fragment.app.DialogFragment;

public final class DialogClickListener2 implements View.OnClickListener {

    public final DialogFragment owner;
    public final int index;

    public DialogClickListener2(DialogFragment l_2Var, int i) {
        this.index = i;
        this.owner = l_2Var;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        DialogFragment l_2Var = this.owner;
        switch (i) {
            // Index 0 dismisses the daily dialog directly, so the clicked view is not used here.
            case 0:
                ((ChatRoomDailyDialog) l_2Var).dismiss();
                break;
            case 1:
                ChatroomManageDialog.onStatusMenuClicked((ChatroomManageDialog) l_2Var, view);
                break;
            case 2:
                EditAudioMixingDialog.openVolumeDialog((EditAudioMixingDialog) l_2Var, view);
                break;
            default:
                ((UserProfileDialog) l_2Var).onCloseClicked(view);
                break;
        }
    }
}
