/*
 * Closes the given AlertDialog on click; FriendListAdapter attaches it as the cancel action of the
 * remove-friend dialog.
 */
package app.social.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

// 点击时关闭对话框（用于取消按钮）
public final class DismissDialogListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final int action;

    public DismissDialogListener(int action, AlertDialog dialog) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Both branches dismiss, so any action value gives the same result.
        switch (this.action) {
            case 0:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
