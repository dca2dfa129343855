/*
 * Click handler that closes one of two dialog kinds: type 0 dismisses a VipDialog directly, and
 * any other type hands the Dialog and the clicked view to PopupResultDialogBuilder.dismissDialog.
 */
package dialogactions;

import android.app.Dialog;
import android.view.View;

import com.velbetro.sayhi.points.VipDialog;

import common.customview.PopupResultDialogBuilder;

public final class DialogActionListener implements View.OnClickListener {
    public final int type;
    /**
     * Typed loosely so one field can hold either dialog kind; the cast in onClick must match type
     * or it throws ClassCastException.
     */
    public final View.OnCreateContextMenuListener listener;

    public DialogActionListener(View.OnCreateContextMenuListener listener, int type) {
        this.type = type;
        this.listener = listener;
    }
    @Override
    public final void onClick(View view) {
        int actionType = type;
        final View.OnCreateContextMenuListener target = listener;
        switch(actionType) {
            case 0:
                VipDialog vipDialog = (VipDialog)target;
                vipDialog.dismiss();
                break;
            default:
                PopupResultDialogBuilder.dismissDialog((Dialog)target, view);
        }
    }
}
