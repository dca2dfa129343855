/*
 * Runnable posted to the UI thread that shows the short toast saying the delete-account request
 * was canceled.
 */
package com.velbetro.sayhi;

import androidx.fragment.app.FragmentActivity;

import app.billing.AppUtils;

import live.alohanow.R;

final class DeleteCancelNotifier implements Runnable {
    final FragmentActivity activity;
    DeleteCancelNotifier(FragmentActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        // Exceptions from showing the toast are swallowed, so a failure never reaches the UI
        // thread's loop.
        try {
            AppUtils.showShortToast(R.string.delete_account_request_canceled, this.activity);
        } catch (Exception ignored) {
        }
    }
}
