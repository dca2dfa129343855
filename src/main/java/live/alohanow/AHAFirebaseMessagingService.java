/*
 * Handles incoming push messages. onMessageReceived reads the data map, finds or builds the
 * sender's UserProfile, and stores the message as a note through ChatHelper. New notes go to
 * dispatchMessage, which shows a notification at once or after a Timer delay, updates the launcher
 * badge and broadcasts a new-message intent. Picture pushes ("np") run retryNotification on a
 * separate thread, which downloads the image before inserting the note. Delayed notifications
 * share the static pendingTimers map under key 999, which cancelPendingTimer clears, and a static
 * counter limits how often a push resets the request session.
 */
package live.alohanow;

import android.content.ContentResolver;
import android.content.Intent;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import com.melrabex.chatroulette.request.RemoteFileFetcher;
import com.melrabex.chatroulette.request.RequestSession;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;

import app.chatutil.MessageTextUtils;
import app.chatutil.NotificationHelper;
import app.chatutil.PushHandler;
import app.chatutil.ServerUrls;
import app.chatutil.SessionPrefs;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.effect.JsonRecord;
import app.effect.UserProfile;

import org.json.JSONObject;

public class AHAFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Counts session resets triggered by pushes while a session id is set. Once it reaches 10,
     * later pushes no longer reset or reconnect, and because it is static this holds for the life
     * of the process.
     */
    private static int sessionResetCount;

    /**
     * Holds the delayed-notification Timer, always under key 999, so each new schedule replaces
     * the previous map entry. All access synchronizes on the map itself.
     */
    private static final HashMap<Integer, Timer> pendingTimers = new HashMap<Integer, Timer>();

    public static void retryNotification(AHAFirebaseMessagingService service, String d, ContentResolver cr, String profileId, long timestamp, UserProfile profile) {
        String r = "p://" + d;
        boolean si;
        try {
            if (RemoteFileFetcher.downloadResourceTo(ServerUrls.localDir, d + "_s", MessageTextUtils.thumbnailName(d))) {
                si = ChatHelper.insertNoteIfAbsent(cr, profileId, r, (short) 0, timestamp);
            } else {
                if (!RemoteFileFetcher.downloadResource(ServerUrls.localDir, d)) {
                    return;
                }
                MessageTextUtils.compressThumbnail(d);
                si = ChatHelper.insertNoteIfAbsent(cr, profileId, r, (short) 0, timestamp);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            if (!RemoteFileFetcher.downloadResource(ServerUrls.localDir, d)) {
                return;
            }
            MessageTextUtils.compressThumbnail(d);
            si = ChatHelper.insertNoteIfAbsent(cr, profileId, r, (short) 0, timestamp);
        }

        if (si) {
            service.dispatchMessage(profile, r, 700, timestamp);
        }
    }

    /**
     * Passing a duration of 0 makes dispatchMessage show the notification at once; the delayed
     * TimerTask calls this.
     */
    static void sendImmediately(AHAFirebaseMessagingService service, UserProfile profile, String r, long timestamp) {
        service.dispatchMessage(profile, r, 0, timestamp);
    }


    /**
     * The notification is shown only when notifications are on both globally and for this sender.
     * A duration of 0 shows it now, and any other value schedules it after that many milliseconds.
     * The badge update and the broadcast run regardless of those settings.
     */
    private void dispatchMessage(final UserProfile profile, final String r, int duration, long timestamp) {
        if (SessionPrefs.isNotificationsOn(this) && SessionPrefs.isNotify(this, profile.userId)) {
            if (duration == 0) {
                NotificationHelper.showMessage(this, profile, r, timestamp);
            } else {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendImmediately(AHAFirebaseMessagingService.this, profile, r, timestamp);
                        // Cancels the Timer after its single run so its thread ends.
                        timer.cancel();
                    }
                }, duration);
                synchronized (pendingTimers) {
                    pendingTimers.put(Integer.valueOf(999), timer);
                }
            }
        }
        try {
            int unread = ChatHelper.countUnread(getContentResolver());
            // The badge count is clamped at 99; for example, 150 unread shows as 99.
            if (unread > 99) {
                unread = 99;
            }
            ShortcutBadger.applyCountOrThrow(getApplicationContext(), unread);
        } catch (ShortcutBadgeException e) {
            // badge update is best-effort
        } catch (Exception e) {
            // badge update is best-effort
        }

        // The broadcast is limited to this app's package and carries the sender id, so screens
        // that are open can refresh.
        final Intent intent = new Intent("live.aha.nmsg");
        intent.putExtra("live.aha.dt2", profile.userId);
        intent.setPackage("live.alohanow");
        sendBroadcast(intent);
    }

    /**
     * Stops a pending delayed notification, if one is registered, and removes it from the map.
     * Exceptions are only logged.
     */
    public static void cancelPendingTimer() {
        try {
            synchronized (pendingTimers) {
                if (pendingTimers.containsKey(999)) {
                    Timer timer = pendingTimers.remove(Integer.valueOf(999));
                    timer.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage message) {

        final Map<String, String> data = message.getData();
        data.toString();
        // Pushes with no data, or without the "e" command key, are ignored.
        if (data.isEmpty()) {
            return;
        }

        final String cmd = data.getOrDefault("e", null);
        if (cmd == null) {
            return;
        }

        // A push that arrives while a session id is set clears that id and asks AccountSession to
        // reconnect, at most 10 times. An "np" push then stops here without storing the picture.
        if (RequestSession.sSessionId != null) {
            // session already exists
            if (sessionResetCount < 10) {
                ++sessionResetCount;
                RequestSession.setSessionId(null);
                try {
                    AccountSession.getInstance(this).reconnect(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cmd.equals("np")) {
                return;
            }

        }
        // Nothing is stored until this device has its own hi number.
        String myHi = SessionPrefs.getHiNo(this);
        if (myHi == null || myHi.length() == 0) {
            return;
        }
        if (!NotificationHelper.isInitialized()) {
            NotificationHelper.loadPreferences(this);
        }
        final String d = data.getOrDefault("d", null);
        // The sender id comes from "f" when that key is present, otherwise from "h".
        final String sf;
        if (data.containsKey("f")) {
            sf = "f";
        } else {
            sf = "h";
        }
        final String profileId = data.getOrDefault(sf, null);
        long timestamp;
        if (data.containsKey("ts")) {
            // A non-numeric "ts" throws NumberFormatException here, which ends the handler.
            timestamp = Long.valueOf(data.getOrDefault("ts", null));
        } else {
            timestamp = System.currentTimeMillis();
        }
        final JsonRecord record = JsonRecord.fromMap(data);

        final ContentResolver cr = getContentResolver();

        UserProfile profile = null;
        // Online pushes carry full profile JSON under "u", which refreshes the in-memory cache and
        // the stored user. Any parse failure leaves profile null, so the minimal-profile branch
        // below builds one instead.
        if (data.containsKey("u")) {
            try {
                //  online push
                profile =
                        UserProfile.fromJson(new JSONObject(record.getJson().getString("u")));
                final Map<String, UserProfile> userCache = AccountSession.userCache;
                userCache.put(profile.userId, profile);
                ChatHelper.saveUser(cr, profile);
            } catch (Exception e) {
                e.printStackTrace();
                profile = null;
            }
        } else {
            // offline push
            profile = ChatHelper.loadUser(getContentResolver(), profileId);
            if (profile != null) {
                boolean change = false;
                if (data.containsKey("img")) {
                    final String a = data.getOrDefault("img", null);
                    if (profile.setAvatarFile(a)) {
                        change = true;
                    }
                }
                if (data.containsKey("n")) {
                    if (profile.setDisplayName(data.getOrDefault("n", null))) {
                        change = true;
                    }
                }
                if (change) {
                    ChatHelper.saveUser(cr, profile);
                }
            }
        }
        // For an unknown sender, a profile is built from "n", "g", "img", "lan" and "c", with last
        // seen set to the message time, and then saved.
        if (profile == null && profileId != null) {
            // unknown contact, create minimal profile
            int gender = 0;
            if (data.containsKey("g")) {
                gender = Integer.valueOf(data.getOrDefault("g", null));
            }
            String nickname = data.containsKey("n") ? data.getOrDefault("n", null) : "";
            profile = new UserProfile(profileId, nickname, gender);
            if (data.containsKey("img")) {
                profile.setAvatarFile(data.getOrDefault("img", null));
            }
            if (data.containsKey("lan")) {
                profile.setLanguage(data.getOrDefault("lan", null));
            }
            if (data.containsKey("c")) {
                profile.setCountry(data.getOrDefault("c", null));
            }
            profile.setLastSeen(timestamp);
            ChatHelper.saveUser(getContentResolver(), profile);
        }

        if (cmd.equals("aha")) {
            PushHandler.handleMessage(this, record);
        } else if (cmd.equals("np")) {
            // new pic
            final UserProfile finalProfile = profile;
            final Thread t = new Thread(() -> retryNotification(AHAFirebaseMessagingService.this, d, cr, profileId, timestamp, finalProfile));
            t.start();

        } else if (cmd.equals("esm")) {
            String r = "s://" + d;
            boolean si = ChatHelper.insertNoteIfAbsent(cr, profileId, r, (short) 0, timestamp);
            if (si) {
                dispatchMessage(profile, r, 700, timestamp);
            }
        } else {
            final boolean si;
            try {
                if (data.containsKey("k")) {
                    final String keyPart = data.getOrDefault("k", null);
                    final String keyMsg = "Q://" + keyPart;
                    ChatHelper.insertNoteIfAbsent(
                            getContentResolver(),
                            profile.userId,
                            keyMsg,
                            (short) 0,
                            System.currentTimeMillis());

                    final String[] parts = keyPart.split(";");
                    parts[0].split(",");
                    final String[] r2 = parts[1].split(",");
                    final UserProfile p = profile;

                    AccountSession.executor.execute(new PictureFetchTask(r2));
                    return;
                }

                // When "d2" is present, d is stored as a timed note with d2 passed through;
                // otherwise it is stored as a plain note.
                if (data.containsKey("d2")) {
                    // timed message
                    si = ChatHelper.insertTimedNote(cr, profileId, d, timestamp, data.getOrDefault("d2", null));
                } else {
                    si = ChatHelper.insertNoteIfAbsent(cr, profileId, d, (short) 0, timestamp);

                }

            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
                return;
            }


            if (si) {
                try {
                    // The notification time comes from "m", not "ts". A missing or non-numeric "m"
                    // throws, is caught, and no notification is shown.
                    dispatchMessage(profile, d, 700, Long.valueOf(data.getOrDefault("m", null)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        data.toString();
    }

    @Override
    public void onNewToken(final String token) {
        // A new push token is sent through AccountSession first, then the tracking state is
        // reported. A failure in reporting is only logged.
        AccountSession.sendRequest(this, token);
        try {
            Tracking.reportState(this,
                    AccountSession.getInstance(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
