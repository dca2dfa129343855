/*
 * Dialog button handler that always finishes the activity. For modes 0, 1, 2 and 4 it keeps the
 * current result; for any other mode it first sets result code 167.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

final class ExitOnClickListener implements DialogInterface.OnClickListener {

    final int mode;

    final FragmentActivity activity;

    ExitOnClickListener(int mode, FragmentActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        final Activity context = this.activity;
        switch(mode) {
            case 0:
            case 1:
            case 2:
            case 4:
                break;
            default:
                context.setResult(167);
        }
        context.finish();

    }
}
