/*
 * Routes a click to one of two actions, chosen by an integer type fixed at construction, and casts
 * its loosely typed fields differently in each case. Type 0 treats the payload as a package name,
 * the first callback as the launching Activity and the second as an AlertDialog: it opens that
 * package's store details page and then dismisses the dialog. Any other type passes the payload
 * dialog and the two edit texts to ChatRoomEditDialog.onActionClicked.
 */
package app.reward;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import common.customview.ChatRoomEditDialog;

public final class ActionClickListener implements View.OnClickListener {

    public final Object payload;
    public final int type;
    public final KeyEvent.Callback first;
    public final KeyEvent.Callback second;

    public ActionClickListener(Object payload, KeyEvent.Callback first, KeyEvent.Callback second, int type) {
        this.type = type;
        this.payload = payload;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                String packageName = (String) this.payload;
                Activity activity = (Activity) this.first;
                // For type 0 the second callback must be an AlertDialog, or this cast throws
                // ClassCastException before the store page opens.
                AppCompatDialog appCompatDialog = (AlertDialog) this.second;
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3Dvoiceroom%26utm_campaign%3Dcrosslaunch"));
                activity.startActivity(intent);
                appCompatDialog.dismiss();
                return;
            default:
                ChatRoomEditDialog.onActionClicked((ChatRoomEditDialog) this.payload, (EditText) this.first, (EditText) this.second, view);
        }
    }
}
