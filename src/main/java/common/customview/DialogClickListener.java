package common.customview;

import android.view.View;

import androidx.fragment.app.l_2;

/**
 * Mode 0 sends the click to ChatroomManageDialog and any other mode to MusicLocalListDialog. The
 * dialog must be the type its mode casts to.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final l_2 dialog;

    public DialogClickListener(l_2 dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        l_2 dialog = this.dialog;
        switch (mode) {
            case 0:
                ChatroomManageDialog.onPasswordClicked((ChatroomManageDialog) dialog, view);
                return;
            default:
                MusicLocalListDialog.invokeCancelClick((MusicLocalListDialog) dialog, view);
                return;
        }
    }
}
