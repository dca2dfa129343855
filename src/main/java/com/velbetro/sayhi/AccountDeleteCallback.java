/*
 * Handles the reply to a request about account deletion. A zero result clears the stored
 * pending-deletion flag through the shared view model and shows a cancel toast. Any other result
 * with a non-empty message hands that message to a DispatchRunnable on the UI thread.
 */
package com.velbetro.sayhi;

import androidx.fragment.app.FragmentActivity;

import app.chatutil.DispatchRunnable;
import app.chatutil.ResultCallback;

final class AccountDeleteCallback implements ResultCallback {
    final SettingsAccountNewActivity.AccountSettingsFragment fragment;
    final SettingsAccountNewActivity.AccountViewModel viewModel;

    AccountDeleteCallback(SettingsAccountNewActivity.AccountSettingsFragment fragment, SettingsAccountNewActivity.AccountViewModel viewModel) {
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    @Override
    public final void onResult(int result, String msg) {
        FragmentActivity ac = this.fragment.getActivity();
        // A detached fragment has no activity, so the result is dropped and nothing is saved or
        // shown.
        if (ac == null) return;

        if (result == 0) {
            this.viewModel.saveDeleteAccountState(ac, false);
            ac.runOnUiThread(new DeleteCancelNotifier(ac));
        } else if (msg != null && msg.length() > 0) {
            ac.runOnUiThread(new DispatchRunnable(0, ac, msg));

        }
    }
}
