/*
 * Holds everything needed to post one chat notification and defers posting until an update
 * arrives. onUpdate passes the stored profile, channel id, builder, bubble flag, context, title,
 * quiet-mode flag and NotificationManager, plus the update's code, to
 * NotificationHelper.postNotification. The update's object is ignored. The fields are final, so
 * each call posts for the same chat.
 */
package app.chatutil;

import android.app.NotificationManager;
import android.content.Context;

import app.effect.UserProfile;
import callback.UpdateCallback;

public final class NotificationUpdateListener implements UpdateCallback {
    public final UserProfile chatB;
    public final String chatC;
    public final androidx.core.app.NotificationCompat.Builder chatD;
    public final boolean chatFlag;
    public final Context chatE;
    public final String chatF;
    public final boolean chatG;
    public final NotificationManager chatH;

    /**
     * Parameters map in order onto chatB through chatH, with tryBubble stored in chatFlag.
     */
    public NotificationUpdateListener(UserProfile chat, String channelId, androidx.core.app.NotificationCompat.Builder builder, boolean tryBubble, Context context, String title, boolean inQuietMode, NotificationManager notificationManager) {
        chatB = chat;
        chatC = channelId;
        chatD = builder;
        chatFlag = tryBubble;
        chatE = context;
        chatF = title;
        chatG = inQuietMode;
        chatH = notificationManager;
    }

    @Override
    public final void onUpdate(int code, Object obj) {

        UserProfile chat = chatB;
        String channelId = this.chatC;
        androidx.core.app.NotificationCompat.Builder builder = this.chatD;
        boolean tryBubble = this.chatFlag;
        Context context = this.chatE;
        String title = this.chatF;
        boolean inQuietMode = this.chatG;
        NotificationManager notificationManager = this.chatH;

        NotificationHelper.postNotification(chat, channelId, builder, tryBubble, context, title, inQuietMode, notificationManager, code);
    }
}
