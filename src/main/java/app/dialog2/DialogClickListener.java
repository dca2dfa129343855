/*
 * Routes a click by kind: kind 0 treats target as an AlertDialog and dismisses it, and any other
 * kind treats target as a NotificationHintFragment and calls allowNotifications on it.
 */
package app.dialog2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    /**
     * The target must match the kind, because onClick casts it unchecked and a mismatch throws
     * ClassCastException.
     */
    public DialogClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ((AlertDialog) target).dismiss();
                return;
            default:
                Dialogs.NotificationHintFragment.allowNotifications((Dialogs.NotificationHintFragment) target);
                return;
        }
    }
}
