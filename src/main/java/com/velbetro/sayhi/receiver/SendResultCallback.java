/*
 * Completion handler for replies sent from BootReceiver, which has no screen to toast on. It
 * clears the peer's notification, posts an error notification when the send failed and marks the
 * peer's messages received.
 */
package com.velbetro.sayhi.receiver;

import android.content.Context;

import app.chatutil.NotificationHelper;
import app.chatutil.ResultCallback;
import app.effect.UserProfile;

import com.velbetro.sayhi.ChatHelper;

import live.alohanow.R;

final class SendResultCallback implements ResultCallback {
    final Context context;
    final String peerId;
    final UserProfile profile;

    SendResultCallback(Context context, String peerId, UserProfile profile) {
        this.context = context;
        this.peerId = peerId;
        this.profile = profile;
    }

    @Override
    public final void onResult(int i, String s) {

        try {
            NotificationHelper.cancelNotification(context, peerId);
            // 0 is success. 19235 uses the network-unavailable text, any other code uses the
            // send-failed text, and both are shown with time 0L.
            if (i != 0) {
                if (i == 19235) {
                    NotificationHelper.showMessage(context, profile, context.getString(R.string.error_network_not_available), 0L);
                } else {
                    NotificationHelper.showMessage(context, profile, context.getString(R.string.msg_status_send_failed), 0L);
                }
            }
            ChatHelper.markReceived(context.getContentResolver(), profile.userId.hashCode());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
