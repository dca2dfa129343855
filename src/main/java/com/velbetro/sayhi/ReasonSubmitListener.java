/*
 * Submits an account-deletion request only when the dialog's reason field holds text after
 * trimming; the reply goes to DeleteAccountResultListener. Empty or whitespace-only input shows an
 * error toast and sends nothing.
 */
package com.velbetro.sayhi;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.billing.AppUtils;

import live.alohanow.R;

final class ReasonSubmitListener implements DialogInterface.OnClickListener {

    final EditText input;

    final FragmentActivity activity;

    ReasonSubmitListener(EditText input, FragmentActivity mContext) {
        this.input = input;
        this.activity = mContext;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For example, an input of "  spam " is sent as "spam".
        String s = input.getText().toString().trim();
        if (s.length() > 0) {
            ChatManager.getInstance().deleteAccount(this.activity, new DeleteAccountResultListener(this.activity), s);
        } else {
            AppUtils.showLongToast(R.string.error_empty_reason, this.activity);
        }
    }
}
