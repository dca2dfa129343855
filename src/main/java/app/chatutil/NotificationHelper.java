/*
 * Builds and posts status-bar notifications for chat messages, missed calls and plain notices, all
 * on one shared high-importance channel, and reports whether that channel is muted. The static
 * vibrate flag and sound URI are filled by loadPreferences or the setters and are read each time a
 * notification or channel is built. showMessage and showMissedCall post at once when the friend's
 * avatar bitmap is available. Otherwise they pass the half-built builder to an avatar request and
 * return. postNotification takes that same builder, quiet flag and manager and posts under the
 * same per-friend id; buildBubble turns a replyable message into a conversation with a shortcut
 * and a bubble.
 */
package app.chatutil;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.content.LocusIdCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.BubbleChatActivity;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.receiver.BootReceiver;

import app.billing.AppUtils;
import app.dialog2.SmileyManager;
import app.effect.AvatarCache;
import app.effect.UserProfile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;

import live.alohanow.MainActivity;
import live.alohanow.R;

public final class NotificationHelper {
    /**
     * Whether vibration is wanted; loadPreferences defaults it to true when the preference is
     * absent, and quiet hours override it when the pattern is chosen.
     */
    private static boolean vibrate;
    /**
     * Notification sound applied by applySound; null or an empty URI means silence.
     */
    private static Uri sound;
    /**
     * Set only by loadPreferences, so isInitialized tells callers whether the stored preferences
     * have been read yet.
     */
    private static boolean initialized;

    /**
     * Decodes the avatars already on local storage and requests the others, so later notifications
     * can find them. Each failure, including a decode or request exception, is swallowed after
     * printing the stack trace.
     */
    public static void prefetchAvatars(final Context context, final String[] avatarFiles, final UserProfile profile) {
        try {
            final ArrayList<Bitmap> bitmaps = new ArrayList<>();
            final var manager = ChatManager.getInstance();
            final var missingSet = new HashSet<String>();
            // Target edge in pixels is 80dp, capped at 128; for example, if dpToPx returns 160 the
            // size is 128, and if it returns 80 it stays 80.
            final var size = Math.min(AppUtils.dpToPx(context, 80), 128);
            for (String filename : avatarFiles) {
                // Files present under the local directory are decoded now; the names of absent
                // ones are collected for download.
                if (new File(ServerUrls.localDir + filename).exists()) {
                    final Bitmap bmp = BitmapFactory.decodeFile(ServerUrls.localDir + filename);
                    // A file that exists but fails to decode is neither scaled nor queued for
                    // download.
                    if (bmp != null) {
                        final Bitmap tb = Bitmap.createScaledBitmap(bmp, size, size, true);
                        // The full-size bitmap is freed right away; only the scaled copy is kept.
                        // A bitmap already at that size comes back as itself and is kept.
                        if (tb != bmp) bmp.recycle();
                        bitmaps.add(tb);
                    }
                } else {
                    missingSet.add(filename);
                }
            }
            if (missingSet.size() != 0) {
                // One callback is shared by every request and receives the missing names, the
                // target size and the bitmaps decoded so far. Because missingSet is a HashSet,
                // each file name is requested once even if it repeats in avatarFiles.
                final var callback = new ThumbnailLoadCallback(missingSet, size, bitmaps, context, profile);
                for (String missingFilename : missingSet) {
                    manager.requestAvatar(context, callback, missingFilename);
                }
            }
        } catch (Exception e) {
            var s = e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Its parameters match those showMessage passes to NotificationUpdateListener, so the
     * notification can be completed after an asynchronous avatar load. The avatar and bubble step
     * runs only when bitmapLoadResult is 0; any other value posts the notification without a large
     * icon.
     */
    public static void postNotification(final UserProfile friend, final String msg, final NotificationCompat.Builder notifB, final boolean tryBubble, final Context context, final String displayMsg, final boolean inQuiteMode, NotificationManager nm, int bitmapLoadResult) {
        if (bitmapLoadResult == 0) {
            final var avatarBmp = friend.loadAvatarBitmap();
            if (avatarBmp != null) {
                final ExecutorService executor = AccountSession.executor;
                // The avatar is stored in AvatarCache keyed by msg before it is used as the large
                // icon.
                AvatarCache.putBitmap(msg, avatarBmp);
                notifB.setLargeIcon(avatarBmp);
                // A bubble is attempted only when an avatar bitmap exists, matching the order in
                // showMessage.
                if (tryBubble) {
                    buildBubble(context, notifB, friend, displayMsg);
                }
            }
        }
        applySound(notifB, sound, inQuiteMode);
        var not = notifB.build();
        not.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Uses the friend's id hash, the same id showMessage and showMissedCall use, so this
        // replaces any earlier notification for that friend and cancelNotification can remove it.
        nm.notify(friend.userId.hashCode(), not);
    }


    /**
     * Returns true below Android O, where there are no channels, and also whenever reading or
     * creating the channel throws. Otherwise it returns false only when the user has set the
     * channel's importance to none.
     */
    public static boolean areNotificationsEnabled(final FragmentActivity context) {
        final NotificationManager manager;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return true;
            }
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        // If the channel list cannot be read, hasChannel is forced true so no creation is tried; a
        // later null channel then throws and the method returns true.
        boolean hasChannel = false;
        try {
            final var mChannels = manager.getNotificationChannels();
            for (NotificationChannel c : mChannels) {
                if (c.getId().equals("aloha_notif")) {
                    hasChannel = true;
                    break;
                }
            }
        } catch (Exception e) {
            // channels could not be read, so no new one is created
            hasChannel = true;
        }
        try {
            if (!hasChannel) {
                // Creating the channel here means a first call before any notification still has a
                // channel whose importance can be read.
                createNotificationChannel(context);
            }
            return manager.getNotificationChannel("aloha_notif").getImportance() != NotificationManager.IMPORTANCE_NONE;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Removes the posted notification under the same id hash used to post it, and deletes the
     * userId entry from the private "GCM" preferences file.
     */
    public static void cancelNotification(Context context, String userId) {
        var nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(userId.hashCode());
        context.getApplicationContext().getSharedPreferences("GCM", Context.MODE_PRIVATE)
                .edit().remove(userId).apply();
    }

    private static void createNotificationChannel(FragmentActivity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final var CHANNEL_ID = context.getString(R.string.app_name_aloha);
            final var channel = new NotificationChannel("aloha_notif", CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(context.getString(R.string.notif_new_msg));
            channel.enableLights(true);

            final var inQuittime = SessionPrefs.isInQuietHours(context);
            // Android vibration patterns alternate a wait and an on time in milliseconds: 100
            // wait, 250 on, 100 wait, 500 on. The all-zero pattern gives no vibration during quiet
            // hours or when vibration is off. The pattern is taken from the state at the moment
            // the channel is created.
            var vibs = vibrate && !inQuittime ? new long[]{100, 250, 100, 500} : new long[]{0, 0};
            channel.setVibrationPattern(vibs);
            channel.enableVibration(true);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            nm.createNotificationChannel(channel);
        }
    }

    /**
     * A missing "pre_sound" value reads as "unknown" and selects the system default sound; any
     * other stored string is parsed as the sound URI.
     */
    public static void loadPreferences(final Context ctx) {
        final var pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        vibrate = pref.getBoolean("pre_vibrate", true);
        final var uriString = pref.getString("pre_sound", "unknown");
        if (uriString.equals("unknown")) {
            sound = Settings.System.DEFAULT_NOTIFICATION_URI;
        } else {
            setSoundUri(uriString);
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Gives the builder a conversation shortcut, a bubble, a person and a messaging style. Any
     * failure to produce an icon returns early and leaves the builder as it was, so the plain
     * notification is still posted.
     */
    private static void buildBubble(Context context, NotificationCompat.Builder notifB, UserProfile friend, String displayMsg) {
        IconCompat icon = null;
        try {
            final var filename = friend.avatarFile;
            File f1 = null;
            if (!TextUtils.isEmpty(filename)) {
                // A null or empty avatar name leaves f1 null, so the default avatar is used.
                f1 = new File(ServerUrls.localDir, filename);
            }
            final var dest = AppUtils.getShareDirectory(context);
            String destFn;
            // The copy goes to the share directory under the hex MD5 of the file name. It is
            // written only once, so later bubbles for the same avatar reuse the existing file.
            if (f1 != null && f1.exists()) {// copy from original avatar file
                destFn = AppUtils.md5Hex(filename);
                File f2 = new File(dest, destFn);
                if (!f2.exists()) {
                    try {
                        AppUtils.copyFile(f1, f2);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy abandons the bubble entirely rather than falling back to
                        // the default avatar.
                        return;
                    }
                }
            } else { // create a default one
                destFn = AppUtils.md5Hex("avatar_unknown_default");
                File f2 = new File(dest, destFn);
                if (!f2.exists()) {
                    try {
                        Bitmap defaultAvatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_unknown_default);
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(f2));
                        // PNG is lossless, so the quality argument of 0 is ignored by compress.
                        defaultAvatar.compress(Bitmap.CompressFormat.PNG, 0, os);
                        os.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
            // The icon is handed to the system as a content URI from the share directory; a null
            // URI leaves icon null and the bubble is skipped.
            final var iconUri = AppUtils.getShareFileUri(context, destFn);
            if (iconUri != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    icon = IconCompat.createWithAdaptiveBitmapContentUri(iconUri);
                } else {
                    icon = IconCompat.createWithContentUri(iconUri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (icon == null) {
            return;
        }

        // Intent opening the chat from the shortcut
        final var displayName = friend.getDisplayNameOrFallback(context);
        var target = new Intent(context, MainActivity.class);
        target.setAction("aha.aim");
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The category carries the user id, display name, gender and current time, joined by
        // "_%_"; for example "u1_%_Ann_%_1_%_" followed by the millis. The time part makes each
        // intent differ under Intent.filterEquals, so a new pending intent is not matched to an
        // older one.
        target.addCategory(friend.userId + "_%_"
                + displayName + "_%_" + friend.gender + "_%_"
                + System.currentTimeMillis());

        // Set up dynamic shortcut.
        int maxShortcutCount;
        // The per-activity shortcut limit is read from the system from API 25; below that, 5 is
        // assumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            maxShortcutCount = context.getSystemService(ShortcutManager.class).getMaxShortcutCountPerActivity();
        } else {
            maxShortcutCount = 5;
        }
        ArrayList<ShortcutInfoCompat> shortcuts = new ArrayList<>(maxShortcutCount);
        var targetId = friend.userId;
        var shortcut = new ShortcutInfoCompat.Builder(
                context, targetId);
        shortcut.setLocusId(new LocusIdCompat(targetId));
        // Shortcut's activity must exist in the app's manifest.
        shortcut.setActivity(new ComponentName(
                context, MainActivity.class));
        shortcut.setShortLabel(displayName);
        // A long-lived shortcut whose id matches the notification's shortcut id is what lets the
        // system treat the notification as a conversation that can bubble.
        shortcut.setLongLived(true);
        shortcut.setIcon(icon);
        shortcut.setIntent(target);
        var shortcutPerson = new Person.Builder();
        shortcutPerson.setIcon(icon);
        shortcutPerson.setName(displayName);
        shortcut.setPerson(shortcutPerson.build());
        shortcuts.add(shortcut.build());
        // Keep the app's other dynamic shortcuts, up to the limit.
        for (ShortcutInfoCompat shortcutInfo : ShortcutManagerCompat.getDynamicShortcuts(context)) {
            // The new shortcut is first in the list, and other existing dynamic shortcuts fill the
            // remaining slots. For example, with a limit of 4, up to 3 others are kept, and any
            // older shortcut with the same id is dropped in favor of the new one.
            if (shortcuts.size() < maxShortcutCount
                    && !TextUtils.equals(shortcutInfo.getId(), targetId)) {
                shortcuts.add(shortcutInfo);
            }
        }
        try {
            // An IllegalArgumentException from the shortcut manager is only logged; the bubble
            // metadata below is still attached.
            ShortcutManagerCompat.addDynamicShortcuts(context, shortcuts);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }

        // The data URI ends with the user id, so each friend's bubble intent differs under
        // filterEquals even though every one uses request code 5. FLAG_UPDATE_CURRENT refreshes an
        // existing one for the same friend.
        Intent bubbleIntent = new Intent(context, BubbleChatActivity.class).setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("content://" + context.getPackageName() + "/bchat/" + targetId));
        final var requestCode = 5;
        var pendingToOpen = PendingIntent.getActivity(context, requestCode, bubbleIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        final var bubbleData = new NotificationCompat.BubbleMetadata.Builder(pendingToOpen, icon);
        bubbleData.setDesiredHeight(AppUtils.dpToPx(context, 400));
        notifB.setBubbleMetadata(bubbleData.build());

        // Shortcut and locus ids both equal the user id, tying the notification to the shortcut
        // built above.
        notifB.setShortcutId(targetId);
        notifB.setLocusId(new LocusIdCompat(targetId));
        final var senderBuilder = new Person.Builder();
        senderBuilder.setIcon(icon);
        senderBuilder.setName(displayName);
        final var sender = senderBuilder.build();

        notifB.addPerson(sender);

        final var youBuilder = new Person.Builder();
        youBuilder.setName("You");
        final var you = youBuilder.build();

        // The conversation holds a single message stamped with the current time, not with the
        // original message time.
        var messageStyle = new NotificationCompat.MessagingStyle(you);
        long timeStamp = System.currentTimeMillis();
        final var messagePerson = new Person.Builder();
        messagePerson.setIcon(icon);
        messagePerson.setName(displayName);
        messageStyle.addMessage(new NotificationCompat.MessagingStyle.Message(displayMsg, timeStamp, messagePerson.build()));
        notifB.setStyle(messageStyle);
    }

    /**
     * On Android O and later, vibration follows the channel's pattern, which is set when the
     * channel is first created, so this mainly affects builders on older versions.
     */
    public static void setVibrate(boolean vibrate) {
        NotificationHelper.vibrate = vibrate;
    }

    /**
     * Silences the builder when the URI is null or empty or quiet mode is on. A thrown exception
     * is logged and leaves the builder's sound unchanged.
     */
    private static void applySound(NotificationCompat.Builder builder, Uri snd, boolean inQuiteMode) {
        try {
            if (snd == null || snd.toString().length() <= 0 || inQuiteMode) {
                builder.setSound(null);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file".equals(snd.getScheme())) {
                    builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                } else {
                    builder.setSound(snd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDefaultSound(Uri uri) {
        sound = uri;
    }

    public static void setSoundUri(String uriString) {
        sound = Uri.parse(uriString);
    }

    /**
     * Posts a missed-call notice under the friend's id hash, replacing any message notification
     * for that friend; it never plays a sound.
     */
    public static void showMissedCall(final Activity ctx, UserProfile friend) {
        final var nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        final var displayName = friend.getDisplayNameOrFallback(ctx);


        Intent target = new Intent(ctx, MainActivity.class);
        target.setAction("aha.aim");
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        target.addCategory(friend.userId + "_%_" + displayName + "_%_" + friend.gender + "_%_" + System.currentTimeMillis());

        final int notificationId = friend.userId.hashCode();

        final var MSG = ctx.getString(R.string.call_missed);
        // Request code 0 is shared, but the time-stamped category keeps each pending intent
        // distinct.
        PendingIntent pending = PendingIntent.getActivity(ctx, 0, target, PendingIntent.FLAG_MUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            final var CHANNEL_ID = ctx.getString(R.string.app_name_aloha);
            var channel = new NotificationChannel("aloha_notif", CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(ctx.getString(R.string.notif_new_msg));
            channel.enableLights(true);
            channel.enableVibration(true);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            nm.createNotificationChannel(channel);
        }

        var b = new NotificationCompat.Builder(ctx, "aloha_notif");
        b.setContentTitle(displayName);
        var style = new NotificationCompat.BigTextStyle();
        style.bigText(MSG);
        b.setStyle(style);
        b.setContentText(MSG);
        b.setSmallIcon(R.drawable.type_receive_missed);
        b.setContentIntent(pending);
        b.setAutoCancel(true);

        b.setTicker(displayName + ":" + MSG);

        // light
        final int ledOnMS = 200; // 灯亮的时间
        final int ledOffMS = 2000; // 灯灭的时间
        final int ledARGB = 0xff00ff00; // 灯的颜色
        b.setLights(ledARGB, ledOnMS, ledOffMS);

        // load bitmap
        final var bmp = friend.loadAvatarBitmap();
        if (bmp != null) {
            b.setLargeIcon(bmp);
        } else {
            final var filename = friend.avatarFile;
            if (filename != null && filename.length() > 0 ) {
                final var mgr = ChatManager.getInstance();

                var h2 = new NotificationBitmapCallback(friend, filename, b, nm);
                // A true result means the avatar is being fetched, and NotificationBitmapCallback,
                // built with the same builder and manager, takes over posting. A false result
                // falls through and posts without a large icon.
                if (mgr.requestAvatar(ctx, h2, filename)) {
                    return; // async loading avatar, will display later
                }
            }
        }


        try {
            b.setSound(null);
        } catch (Exception e) {
            // ignore
        }
        var not = b.build();

        nm.notify(notificationId, not);
    }

    /**
     * Turns a raw message into display text, then posts it with an optional inline reply, a bubble
     * and the configured sound. The notification id is the friend's id hash, so a newer message
     * replaces the previous one.
     */
    public static void showMessage(final Context ctx, final UserProfile friend, final String msgOref, long msgtime) {
        final var inQuiteMode = SessionPrefs.isInQuietHours(ctx);
        final var nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        final String MSG;
        // Null and empty messages both show the generic new-message text.
        if (msgOref == null) {
            MSG = ctx.getString(R.string.notif_new_msg);
        } else if (msgOref.length() == 0) {
            MSG = ctx.getString(R.string.notif_new_msg);
        } else if (msgOref.length() > 3 && msgOref.charAt(1) == ':'
                && msgOref.charAt(2) == '/' && msgOref.charAt(3) == '/'
        ) {
            final char type = msgOref.charAt(0);
            if (type == 's') {
                MSG = MessageTextUtils.stripPrefix(msgOref);
            } else if (type == 'p') {
                MSG = ctx.getString(R.string.status_pic_arrived);
            } else if (type == 'V') {
                MSG = ctx.getString(R.string.status_video_arrived);
            } else if (type == 'G') {
                MSG = ctx.getString(R.string.gif);
            } else if (type == 'w') {
                MSG = ctx.getString(R.string.winks_receive);
            } else if (type == 'W') {
                if (msgOref.startsWith("W://STAMP_")) {
                    MSG = ctx.getString(R.string.winks_receive);
                } else {
                    MSG = ctx.getString(R.string.please_update_to_see);
                }
            } else if (type == 'c') {
                // The text returned by stripPrefix is split on '/': the first field is the call
                // type, and a second field of "0" or no second field means video. Types 2 and 4
                // need a third field holding the duration; for example "2/1/65" gives the audio
                // label plus formatDuration(65).
                final var s = MessageTextUtils.stripPrefix(msgOref).split("/");
                final var calltype = Integer.parseInt(s[0]);
                boolean isVideo = s.length > 1 ? s[1].equals("0") : true;
                switch (calltype) {
                    case 1:
                        MSG = ctx.getString(R.string.call_calling);
                        break;
                    case 2:
                        MSG = (isVideo ? ctx.getString(R.string.call_video) : ctx.getString(R.string.call_audio)) + " " + AppUtils.formatDuration(Integer.parseInt(s[2]));
                        break;
                    case 3:
                        MSG = ctx.getString(R.string.call_calling);
                        break;
                    case 4:
                        MSG = (isVideo ? ctx.getString(R.string.call_video) : ctx.getString(R.string.call_audio)) + " " + AppUtils.formatDuration(Integer.parseInt(s[2]));
                        break;
                    case 5:
                        MSG = ctx.getString(R.string.call_missed);
                        break;
                    case 6:
                        MSG = ctx.getString(R.string.call_missed);
                        break;
                    case 7:
                        MSG = ctx.getString(R.string.call_declined);
                        break;
                    case 8:
                        MSG = ctx.getString(R.string.call_canceled);
                        break;
                    default:
                        // Unknown call types produce empty text, and the notification is still
                        // posted.
                        MSG = "";
                }
            } else if (type == 'C') {
                MSG = ctx.getString(R.string.ch_share_chatroom);
            } else if (type == 'T') {
                MSG = ctx.getString(R.string.gif);
            } else if (type == 'a') {
                MSG = ctx.getString(R.string.friend_each_other);
            } else if (type == 'm') { // 'm' is for new user
                MSG = ctx.getString(R.string.new_user_in_phonebook_joined);
            } else if (type == 'n') { // 'n' is for new friend request
                MSG = ctx.getString(R.string.new_friend_request_received);
            } else if (type == 'Z') { // 'Z' is for zan obj
                MSG = ctx.getString(R.string.zan_got_new_likes_aha);
            } else {
                MSG = ctx.getString(R.string.please_update_to_see);
            }
        } else {
            MSG = SmileyManager.replaceWithEmoji(ctx, msgOref);
        }

        final var displayName = friend.getDisplayNameOrFallback(ctx);


        final var target = new Intent(ctx, MainActivity.class);
        target.setAction("aha.aim");
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        var targetId = friend.userId;
        final var gender = friend.gender;
        target
                .addCategory(targetId + "_%_" + displayName + "_%_" + gender + "_%_"
                        + System.currentTimeMillis());

        // Quiet hours override the vibrate preference, giving the all-zero pattern.
        final long[] vibs = vibrate && !inQuiteMode ? new long[]{100, 250, 100, 500} : new long[]{0, 0};

        // The reply action and the bubble are offered only for ordinary users: not a reserved id,
        // not the message center, with a nonzero message time and a message type of 0.
        boolean showRecall = !AppUtils.isReservedId(targetId)
                && !friend.isMessageCenter() && msgtime != 0
                && MessageTextUtils.getMessageType(msgOref) == 0;

        PendingIntent pending = PendingIntent.getActivity(ctx, 0, target, PendingIntent.FLAG_MUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            final var CHANNEL_ID = ctx.getString(R.string.app_name_aloha);
            var channel = new NotificationChannel("aloha_notif", CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(ctx.getString(R.string.notif_new_msg));
            channel.enableLights(true);
            channel.setVibrationPattern(vibs);
            channel.enableVibration(true);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            nm.createNotificationChannel(channel);
        }

        // Build notification
        var b = new NotificationCompat.Builder(ctx, "aloha_notif");
        b.setContentTitle(displayName);
        var style = new NotificationCompat.BigTextStyle();
        style.bigText(MSG);
        b.setStyle(style);
        b.setContentText(MSG);
        b.setSmallIcon(R.drawable.statusbar_notif);
        b.setContentIntent(pending);
        b.setAutoCancel(true);

        b.setTicker(displayName + ":" + MSG);
        b.setVibrate(vibs);

        // light
        final int ledOnMS = 200; // 灯亮的时间
        final int ledOffMS = 2000; // 灯灭的时间
        final int ledARGB = 0xff00ff00; // 灯的颜色
        b.setLights(ledARGB, ledOnMS, ledOffMS);

        //Quick Reply
        if (showRecall) {
            final var recallLabel = ctx.getString(R.string.show_reply_to, displayName);
            var rb = new RemoteInput.Builder("ktReply");
            rb.setLabel(recallLabel);
            RemoteInput remoteInput = rb.build();
            PendingIntent recallPendingIntent;
            // Inline replies need Android N or later, so older devices get a reply action that
            // opens the chat activity instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                recallPendingIntent = PendingIntent.getActivity(ctx, targetId.hashCode(), target, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                final Intent replyIntent = new Intent("live.aha.nmsg");
                replyIntent.setPackage(ctx.getPackageName());
                replyIntent.setClass(ctx, BootReceiver.class);

                // The extra packs the user id, gender and message time, joined by "_", for the
                // receiver.
                replyIntent.putExtra("live.aha.dt", targetId + "_" + gender + "_" + msgtime);

                // The request code is the user id hash, so each friend has one reply intent.
                // FLAG_UPDATE_CURRENT puts the newest message time into it, and it must be mutable
                // so the system can fill in the typed reply.
                recallPendingIntent = PendingIntent.getBroadcast(ctx, targetId.hashCode(), replyIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            var rab = new NotificationCompat.Action.Builder(0, ctx.getString(R.string.reply), recallPendingIntent);
            rab.addRemoteInput(remoteInput);
            NotificationCompat.Action replyAction = rab.build();
            b.addAction(replyAction);
        }

        // load bitmap
        final var bmp = friend.loadAvatarBitmap();
        if (bmp != null) {
            b.setLargeIcon(bmp);
            if (showRecall) {
                // The bubble is built from the same text shown in the notification body.
                buildBubble(ctx, b, friend, MSG);
            }
        } else {
            final var filename = friend.avatarFile;
            if (filename != null && filename.length() > 0) {
                final var mgr = ChatManager.getInstance();

                var h2 = new NotificationUpdateListener(friend, filename, b, showRecall, ctx, MSG, inQuiteMode, nm);
                // When the fetch starts, NotificationUpdateListener holds the builder and posting
                // waits for postNotification. Otherwise the notification is posted now without an
                // avatar.
                if (mgr.requestAvatar(ctx, h2, filename)) {
                    return; // async loading avatar, will display later
                }
            }
        }

        applySound(b, sound, inQuiteMode);
        var not = b.build();
        not.flags |= Notification.FLAG_SHOW_LIGHTS;

        nm.notify(targetId.hashCode(), not);
    }

    /**
     * Posts a plain text notice that opens the main activity; the text serves as title, body and
     * ticker.
     */
    public static void showNotice(final Context ctx, final String oref) {
        final var inQuiteMode = SessionPrefs.isInQuietHours(ctx);
        final var nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        final var target = new Intent(ctx, MainActivity.class);
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pending = PendingIntent.getActivity(ctx, 0, target, PendingIntent.FLAG_MUTABLE);
        final long[] vibs;

        if (vibrate && !inQuiteMode) {
            vibs = new long[]{100, 250, 100, 500};
        } else {
            vibs = new long[]{0, 0};
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            final var CHANNEL_ID = ctx.getString(R.string.app_name_aloha);
            var channel = new NotificationChannel("aloha_notif", CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(ctx.getString(R.string.notif_new_msg));
            channel.enableLights(true);
            channel.setVibrationPattern(vibs);
            channel.enableVibration(true);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            nm.createNotificationChannel(channel);
        }
        var b = new NotificationCompat.Builder(ctx, "aloha_notif");
        b.setContentTitle(oref);
        var style = new NotificationCompat.BigTextStyle();
        style.bigText(oref);
        b.setStyle(style);
        b.setContentText(oref);
        b.setSmallIcon(R.drawable.statusbar_notif);
        b.setContentIntent(pending);
        b.setAutoCancel(true);

        b.setTicker(oref);
        b.setVibrate(vibs);

        // light
        final int ledOnMS = 200; // 灯亮的时间
        final int ledOffMS = 2000; // 灯灭的时间
        final int ledARGB = 0xff00ff00; // 灯的颜色
        b.setLights(ledARGB, ledOnMS, ledOffMS);
        applySound(b, sound, inQuiteMode);

        var not = b.build();
        not.flags |= Notification.FLAG_SHOW_LIGHTS;

        // A fixed id, so each new notice replaces the previous one instead of stacking.
        nm.notify((int) 79799, not);
    }
}
