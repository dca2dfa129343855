/*
 * Runnable whose work is chosen by kind. Kind 0 scrolls the chat list of a ChatReceiver's activity
 * to its last item. Kind 1 refreshes the page count of a HistoryActivity. Any other kind signs the
 * user out of the target Activity. DelayedTask posts kind 0 through runOnUiThread.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.CancellationSignal;

import app.billing.RegistrationStore;
import app.chatutil.SessionPrefs;
import app.theme.ThemeHelper;

import com.melrabex.chatroulette.request.GiftListRequest;
import com.facebook.login.LoginManager;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;

public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public DispatchRunnable(Object object, int i) {
        this.kind = i;
        this.target = object;
    }

    @Override public final void run() {
        switch (this.kind) {
            case 0: {
                ChatActivity chatActivity = ((ChatActivity.ChatReceiver) target).activity;
                // The last index is getItemCount() - 1, so an adapter holding 10 items scrolls to
                // position 9.
                chatActivity.recyclerView.scrollToPosition(chatActivity.adapter.getItemCount() - 1);
                return;
            }
            case 1: {
                HistoryActivity.updatePageCount((HistoryActivity) target);
                return;
            }
            default: {
                // Signs out: clears notifications, stored account data and caches, then closes the screen.
                Activity context = (Activity) target;
                ChatManager contactManager = ChatManager.getInstance();
                // With no ChatManager instance only the refresh runs. No data is cleared and
                // the activity stays open.
                if (contactManager != null) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    notificationManager.cancelAll();
                    ChatManager.clearSession();
                    // The launch value is read first so that the check below uses what was stored
                    // before the account data is cleared.
                    int lastAppLaunch = SessionPrefs.getLastAppLaunch(context);
                    SessionPrefs.clearAccountData(context);
                    ChatHelper.deleteHistory(context, null);
                    RegistrationStore.saveRegistrationId(context, "");
                    GiftListRequest.cachedGifts.clear();
                    ThemeHelper.clearCache();
                    // The Facebook LoginManager session is logged out only when the stored value
                    // is 2. A failure there is printed, and sign-out continues.
                    if (lastAppLaunch == 2) {
                        try {
                            LoginManager.Companion.getInstance().logOut();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Credential state is cleared asynchronously on AccountSession.executor, and
                    // BlockTask ignores the outcome. Any exception thrown synchronously is
                    // printed, so the activity still finishes.
                    try {
                        CredentialManager.create(context).clearCredentialStateAsync(new ClearCredentialStateRequest(), new CancellationSignal(), AccountSession.executor, new BlockTask());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ChatHelper.refreshIfAlive(context);
                    // Result code 1 is set before finish() so the launching caller receives it.
                    context.setResult(1);
                    context.finish();
                    return;
                }
                ChatHelper.refreshIfAlive(context);
            }
        }
    }
}
