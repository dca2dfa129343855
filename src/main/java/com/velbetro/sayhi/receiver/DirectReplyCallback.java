/*
 * Completion handler for a reply sent from DirectReplyActivity. On the UI thread it toasts any
 * failure, marks the peer's messages received, clears the peer's notification and finishes the
 * activity. The notification is also cancelled at once on the calling thread.
 */
package com.velbetro.sayhi.receiver;

import app.billing.AppUtils;
import app.chatutil.NotificationHelper;
import app.chatutil.ResultCallback;
import app.effect.UserProfile;

import com.velbetro.sayhi.ChatHelper;

import live.alohanow.R;

final class DirectReplyCallback implements ResultCallback {
    final DirectReplyActivity activity;
    final UserProfile message;
    final String peerId;

    DirectReplyCallback(DirectReplyActivity activity, UserProfile message, String peerId) {
        this.activity = activity;
        this.message = message;
        this.peerId = peerId;
    }

    @Override
    public final void onResult(int resultCode, String s) {
        // ToastRunnable captures the result code, so the posted work sees the value from this
        // call.
        class ToastRunnable implements Runnable {
            private final int code;

            ToastRunnable(int code) {
                this.code = code;
            }

            @Override
            public final void run() {
                try {
                    // Code 0 is success and shows no toast. 19235 shows the network-unavailable
                    // message, and any other non-zero code shows the generic send-failed message.
                    if (this.code != 0) {
                        if (this.code == 19235) {
                            AppUtils.showLongToast(R.string.error_network_not_available,
                                    DirectReplyCallback.this.activity);
                        } else {
                            AppUtils.showLongToast(R.string.msg_status_send_failed,
                                    DirectReplyCallback.this.activity);
                        }
                    }

                    // Messages are looked up by the hashCode of the user id, the same key that
                    // SendResultCallback uses.
                    ChatHelper.markReceived(DirectReplyCallback.this.activity.getContentResolver(),
                            DirectReplyCallback.this.message.userId.hashCode());
                    NotificationHelper.cancelNotification(DirectReplyCallback.this.activity,
                            DirectReplyCallback.this.peerId);
                    DirectReplyCallback.this.activity.finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        activity.runOnUiThread(new ToastRunnable(resultCode));
        // Cancelling here as well clears the notification right away, before the posted runnable
        // runs.
        NotificationHelper.cancelNotification(this.activity, this.peerId);
    }
}
