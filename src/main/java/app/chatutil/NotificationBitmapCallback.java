/*
 * Finishes a notification once an avatar load reports back: on status 0 it takes the loader's
 * bitmap, caches it under the path and sets it as the large icon. The notification is then built
 * and posted on every status, with or without an icon, using the hash of the user's id as its id,
 * so a later post for the same user replaces it.
 */
package app.chatutil;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;

import callback.UpdateCallback;
import app.effect.AvatarCache;
import app.effect.UserProfile;

final class NotificationBitmapCallback implements UpdateCallback {
    final UserProfile loader;
    final String path;
    final androidx.core.app.NotificationCompat.Builder builder;
    final NotificationManager notificationManager;

    NotificationBitmapCallback(
            UserProfile loader,
            String path,
            androidx.core.app.NotificationCompat.Builder builder,
            NotificationManager notificationManager
    ) {
        this.loader = loader;
        this.path = path;
        this.builder = builder;
        this.notificationManager = notificationManager;
    }

    @Override
    public final void onUpdate(int status, Object obj) {
        if (status == 0) {
            final Bitmap bitmap = loader.loadAvatarBitmap();
            if (bitmap != null) {
                AvatarCache.putBitmap(path, bitmap);
                builder.setLargeIcon(bitmap);
            }
        }
        try {
            // Any exception from clearing the sound is swallowed so the post below still happens.
            builder.setSound(null);
        } catch (Exception ignored) {}

        Notification notification = builder.build();
        notificationManager.notify(
                loader.userId.hashCode(),
                notification
        );
    }
}
