/*
 * Click listener that dismisses the stored dialog. type only chooses between two branches, and
 * both call dismiss, so every type value behaves the same.
 */
package app.zenraria.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.renlevik.plugin.zenraria.ZenraRiaActivity;
import com.renlevik.plugin.zenraria.ZenraRiaProfileDialog;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final int type;
    public final AlertDialog dialog;

    /**
     * A type of 0 takes the first branch, and any other value takes the default branch.
     */
    public DismissDialogClickListener(int i, AlertDialog alertDialog) {
        this.type = i;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        AppCompatDialog appCompatDialog = this.dialog;
        switch (i) {
            case 0:
                int i2 = ZenraRiaProfileDialog.defaultIndex;
                appCompatDialog.dismiss();
                return;
            default:
                int i3 = ZenraRiaActivity.STATE_FLAG;
                appCompatDialog.dismiss();
                return;
        }
    }
}
