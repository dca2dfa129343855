/*
 * Dialog confirm handler that calls ChatHelper.deleteChat with a null second argument, shows the
 * history-cleared toast and sets result code 168 on the activity for its caller.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;

import app.billing.AppUtils;

import live.alohanow.R;

final class ClearHistoryClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    ClearHistoryClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity context = this.activity;
        ChatHelper.deleteChat(context, null);
        AppUtils.showLongToast(R.string.history_cleared, context);
        context.setResult(168);
    }
}
