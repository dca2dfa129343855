/*
 * Stores incoming chat events (text, gifts, pictures and status) as notes through ChatHelper and
 * announces them. Each notify method inserts a note and calls notifyMessage only when the insert
 * reports true. notifyMessage sends a live.aha.nmsg broadcast and may show a system notification.
 * A notification from the user of the current chat is delayed 500 ms through the handler, and only
 * when Tracking.isVisible() is false on arrival. Other senders are shown at once. Errors and
 * profile updates go out as separate broadcasts.
 */
package app.chatutil;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.AccountSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import live.alohanow.R;
import live.alohanow.Tracking;

import app.effect.UserProfile;

/**
 * Creates intents and sends broadcast to allow other modules
 * response to AccountSession changes such as new messages arrived.
 *
 */
public final class MessageBroadcaster {

    /**
     * Delay in milliseconds for notifying a message from the user of the current chat.
     */
    private static final int SHOW_NOTI_DELAY = 500;

    /**
     * The handler is created with the default constructor, so it binds to the looper of the
     * constructing thread. Construct this class on a thread that has a looper, such as the main
     * thread.
     */
    private final Handler handler;
    /**
     * Only one delayed notification is kept. A second delayed call before the first one fires
     * overwrites pendingMessage, pendingText and pendingTime, so the earlier content is never
     * shown.
     */
    private UserProfile pendingMessage;
    private String pendingText;
    private final Context context;
    private final ContentResolver resolver;
    private long pendingTime;

    public MessageBroadcaster(Context context) {
        this.handler = new MessageHandler(this);
        new ArrayList<>();
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * The notification settings are checked on every call, including when the delayed message
     * fires. Turning notifications off during the delay therefore suppresses the notification. A
     * delay of 0 shows it at once; any other delay stores it and schedules message 999.
     */
    private void sendOrDelay(UserProfile from, String text, int delay, long time) {
        Context c = context;
        if (!SessionPrefs.isNotificationsOn(c)) return;

        String userId = from.userId;
        if (!SessionPrefs.isNotify(c, userId)) return;

        if (delay == 0) {
            NotificationHelper.showMessage(c, from, text, time);
        } else {
            pendingMessage = from;
            pendingText = text;
            pendingTime = time;
            // message 999 shows the pending notification later
            handler.sendEmptyMessageDelayed(999, delay);
        }
    }

    /**
     * Holds the broadcaster weakly, so a queued message does not keep it alive. If the broadcaster
     * has been collected, the message is ignored.
     */
    static final class MessageHandler extends Handler {
        private final WeakReference<MessageBroadcaster> broadcasterRef;

        public MessageHandler(MessageBroadcaster broadcaster) {
            broadcasterRef = new WeakReference<>(broadcaster);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageBroadcaster broadcaster = broadcasterRef.get();
            if (broadcaster != null && msg.what == 999) {
                if (broadcaster.pendingMessage != null) {
                    // Passes a delay of 0 so that the stored notification is shown now instead of
                    // being scheduled again.
                    broadcaster.sendOrDelay(broadcaster.pendingMessage, broadcaster.pendingText, 0,
                            broadcaster.pendingTime);
                }
            }
        }
    }

    /**
     * The time is passed through to the notification. The gift, picture and status callers pass 0.
     */
    private void notifyMessage(long time, UserProfile from, String text) {
        String userId = from.userId;
        // b is true when the sender is the user of the current chat.
        boolean b =
                (AccountSession.currentUser != null && AccountSession.currentUser.userId.equals(userId));

        if (b) {
            Tracking.isVisible();
            if (!Tracking.isVisible()) {
                sendOrDelay(from, text, SHOW_NOTI_DELAY, time);
            }
        } else {
            handler.removeMessages(651);
            handler.sendEmptyMessageDelayed(651, 100);
            sendOrDelay(from, text, 0, time);
        }

        // This broadcast is sent for every stored message, whether or not a notification was
        // shown. setPackage limits delivery to that package.
        Intent intent = new Intent("live.aha.nmsg");
        intent.putExtra("live.aha.dt2", from.userId);
        intent.setPackage("live.alohanow");
        context.sendBroadcast(intent);
    }

    public void sendUpdate(UserProfile up) {
        Intent intent = new Intent("bdy.up");
        // The cast requires UserProfile to be Parcelable; otherwise it throws when called.
        intent.putExtra("live.aha.dt", (Parcelable) up);
        context.sendBroadcast(intent);
    }

    /**
     * Sends code -1 so that receivers treat it like sendErrorText. The string resource is turned
     * into text here.
     */
    public void sendResourceError(int id) {
        Intent intent = new Intent("live.aha.emsg");
        intent.putExtra("live.aha.dt", -1);
        intent.putExtra("live.aha.dt2", context.getString(id));
        context.sendBroadcast(intent);
    }

    public void sendError(int code, String text) {
        // Codes 44 and 888 are dropped without a broadcast. For example, sendError(44, "x") sends
        // nothing.
        if (code != 44
                && code != 888) {
            Intent intent = new Intent("live.aha.emsg");
            intent.putExtra("live.aha.dt", code);
            intent.putExtra("live.aha.dt2", text);
            context.sendBroadcast(intent);
        }
    }

    public void sendErrorText(String text) {
        Intent intent = new Intent("live.aha.emsg");
        intent.putExtra("live.aha.dt", -1);
        intent.putExtra("live.aha.dt2", text);
        context.sendBroadcast(intent);
    }

    public void notifyGift(UserProfile from, String itemName, int giftId, int count, long time) {
        String userId = from.userId;
        String content = "g://" + giftId + itemName + '~' + count;
        final ContentResolver resolver = this.resolver;
        // Only a true result from the insert leads to a notification, so an insert reporting false
        // notifies nothing.
        boolean b = ChatHelper.insertNoteIfAbsent(resolver,
                userId,
                content,
                (short) 0,
                time);

        if (b) {
            // The notification shows a localized text with the masked sender name, not the gift
            // content.
            notifyMessage(0, from, context.getString(R.string.you_receive_gift,
                    from.getMaskedName()
            ));
        }
    }

    public void notifyText(long date, UserProfile from, String content) {
        // Any exception here, including one from a null sender, is printed and swallowed.
        try {
            String userId = from.userId;
            // The sender profile is saved before the note is inserted.
            ChatHelper.saveUser(resolver, from);
            boolean b = ChatHelper.insertNoteIfAbsent(resolver,
                    userId,
                    content,
                    (short) 0,
                    date);

            if (b) {
                notifyMessage(date, from, content);
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    public void notifyMessageWithExtra(UserProfile from, String content, long date, String extra) {
        try {
            String userId = from.userId;
            ChatHelper.saveUser(resolver, from);
            // Uses insertTimedNote with the extra instead of insertNoteIfAbsent.
            boolean b = ChatHelper.insertTimedNote(resolver, userId, content, date, extra);

            if (b) {
                notifyMessage(date, from, content);
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Stores the note with type 2 and broadcasts without any notification. The insert result is
     * not consulted.
     */
    public void notifyLocal(long date, String userId, String msg) {
        ChatHelper.insertNoteIfAbsent(resolver,
                userId,
                msg,
                (short) 2,
                date);
        Intent intent = new Intent("live.aha.nmsg");
        intent.putExtra("live.aha.dt2", userId);
        intent.setPackage("live.alohanow");
        context.sendBroadcast(intent);
    }

    public void notifyPicArrived(long time, UserProfile user, String url) {
        String userId = user.userId;
        ChatHelper.saveUser(resolver, user);

        String content = "p://" + url;

        boolean b = ChatHelper.insertNoteIfAbsent(resolver,
                userId,
                content,
                (short) 0,
                time);

        if (b) {
            notifyMessage(0, user, context.getString(R.string.status_pic_arrived));
        }
    }

    public void notifyStatus(long time, UserProfile user, String status) {
        String userId = user.userId;
        ChatHelper.saveUser(resolver, user);

        String content = "s://" + status;
        boolean b = ChatHelper.insertNoteIfAbsent(resolver,
                userId,
                content,
                (short) 0,
                time);

        if (b) notifyMessage(0, user, content);
    }

    /**
     * Removes a queued delayed notification. The pending fields stay set.
     */
    public void cancelPending() {
        handler.removeMessages(999);
    }

}
