/*
 * Handles the reply to an account-deletion request by moving to the UI thread before it shows
 * toasts or touches the view model. Code 0 saves a delete-account state of true in the activity's
 * AccountViewModel and shows a success toast. Any other code shows the returned message, if there
 * is one. Exceptions raised inside that UI-thread work are swallowed.
 */
package com.velbetro.sayhi;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.billing.AppUtils;

import app.chatutil.ResultCallback;

import live.alohanow.R;

final class DeleteAccountResultListener implements ResultCallback {

    final FragmentActivity activity;

    DeleteAccountResultListener(FragmentActivity fa) {
        this.activity = fa;
    }

    @Override
    public void onResult(int code, final String message) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (code == 0) {
                        SettingsAccountNewActivity.AccountViewModel viewModel = new ViewModelProvider(DeleteAccountResultListener.this.activity).get(SettingsAccountNewActivity.AccountViewModel.class);
                        FragmentActivity context = DeleteAccountResultListener.this.activity;
                        viewModel.getClass();
                        viewModel.saveDeleteAccountState(context, true);
                        AppUtils.showLongToast(R.string.delete_account_done, context);
                        return;
                    }
                    // A nonzero code with a null or empty message shows nothing.
                    if (message != null && message.length() > 0) {
                        AppUtils.showLongToast(DeleteAccountResultListener.this.activity, message);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }
}
