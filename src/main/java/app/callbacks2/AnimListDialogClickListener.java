/*
 * Handles a click on an item of a four-item dialog on the animation list screen. Item 0 does
 * nothing, and item 1 opens an AnimDialog for the stored key. Items 2 and 3 both call
 * GifEncodeDialog.show3 with the same activity, extra and key, passing mode 1 or 2 respectively.
 */
package app.callbacks2;

import android.content.DialogInterface;

import app.dialog2.AnimDialog;

import com.velbetro.sayhi.viewhelper.AnimListActivity;

public final class AnimListDialogClickListener implements DialogInterface.OnClickListener {

    public final AnimListActivity activity;
    public final String key;
    public final String extra;

    public AnimListDialogClickListener(
            AnimListActivity activity,
            String key,
            String extra
    ) {
        this.activity = activity;
        this.key = key;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        int DEFAULT_TYPE = AnimListActivity.DEFAULT_TYPE;
        AnimListActivity owner = this.activity;

        // Indexes above 3 pass every check below and are ignored, the same as index 0.
        if (which == 0) {
            return;
        }

        if (which == 1) {
            new AnimDialog(owner, key).show();
            return;
        }

        if (which == 2) {
            AnimListActivity.GifEncodeDialog.show3(
                    owner,
                    extra,
                    key,
                    1
            );
            return;
        }

        if (which == 3) {
            AnimListActivity.GifEncodeDialog.show3(
                    owner,
                    extra,
                    key,
                    2
            );
        }
    }
}
