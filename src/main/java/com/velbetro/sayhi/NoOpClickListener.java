/*
 * Dialog click handler with an empty body, for buttons that need no action.
 */
package com.velbetro.sayhi;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
