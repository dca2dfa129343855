/*
 * Routes pushed server records to their side effects. processMessages walks a batch of
 * JsonRecords: it sorts system notices by their "gt" code, hands "aha" records to handleMessage,
 * and for other records resolves the sender's UserProfile before posting text or queuing file work
 * on AccountSession.executor. handleMessage branches on the "k" command. It declines or opens
 * incoming calls, relays call and match events as local broadcasts, and posts gift, like and
 * reward notices. Results reach the user through the MessageBroadcaster in extractIds, the static
 * AccountSession.notifier, broadcasts, and ChatHelper's content-resolver writes.
 */
package app.chatutil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrabex.chatroulette.request.GiftListRequest;
import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.TrackingInstant;

import app.api.DeclineCallRequest;
import app.api.DeclineFriendRequest;
import app.billing.AppUtils;
import app.billing.IntValue;
import app.chat.request.UserProfileRequest;
import app.effect.GiftItem;
import app.effect.JsonRecord;
import app.effect.ProfileInfo;
import app.effect.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import live.alohanow.R;
import live.alohanow.SoloReceivingActivity;
import live.alohanow.Tracking;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the session, context and broadcaster that processMessages needs. The static handlers only
 * take a Context, so they work without an instance.
 */
public final class PushHandler {
    protected final AccountSession core;
    protected final Context context;
    /**
     * Receives every notification that processMessages produces. handleMessage does not use it and
     * posts through AccountSession.notifier instead.
     */
    protected final MessageBroadcaster extractIds;

    public PushHandler(Context c, final AccountSession core, final MessageBroadcaster eir) {
        this.core = core;
        this.context = c;
        this.extractIds = eir;
    }

    // waits once for the sync key to become available, then reads it again
    public static void waitForNetwork(final PushHandler ph) {
        final Context c = ph.context;
        try {
            if (SessionPrefs.getSyncKey(c) == -1) {
                Thread.sleep(8000L);
            }
            SessionPrefs.getSyncKey(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each handled command ends with return, so the first match wins and an unknown command has no
     * effect. A parse error or missing field throws inside the try; the exception is printed and
     * the record is dropped.
     */
    public static void handleMessage(final Context c, final JsonRecord jr) {
        try {
            final String cmd = jr.getStringField("k");

            if (cmd.equals("friendcall")) {
                final long ts = jr.getTimestampOrNow(); // timestamp
                final String peerId = jr.getId();
                final String currentCallState = jr.hasField("s") ? jr.getStringField("s") : null; // call
                // session id
                if (Build.VERSION.SDK_INT < 29) {
                    // Below API 29 the phone's own call state is checked. A ringing or off-hook
                    // phone declines the friend call with code 1, the same code used when tracking
                    // is on or a call is already running; a slow connection uses code 2.
                    final TelephonyManager tmgr = (TelephonyManager) c
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    final int state = tmgr.getCallState();
                    switch (state) {
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        case TelephonyManager.CALL_STATE_RINGING:
                            DeclineFriendRequest.send(1, c, peerId, currentCallState);
                            return;
                    }
                }
                // The checks run in this order: tracking enabled, slow connection, already in a
                // call. Each one declines and stops before any peer data is parsed or stored.
                if (TrackingInstant.enabled) {
                    DeclineFriendRequest.send(1, c, peerId, currentCallState);
                    return;
                }
                if (!AppUtils.NetworkUtils.isFastConnection(c)) {
                    // slow network, just decline
                    DeclineFriendRequest.send(2, c, peerId, currentCallState);
                    return;
                }
                if (Tracking.isInCall()) {
                    DeclineFriendRequest.send(1, c, peerId, currentCallState);
                    return;
                }

                // The peer profile from the "u" field is parsed only after the decline checks
                // pass. It is cached in AccountSession.userCache and saved, so even a stale call
                // still records who called.
                final JSONObject user = new JSONObject(jr.getJson()
                        .getString("u"));
                // A gt of 0 sets the mysex flag, which is passed both to the stored message and to
                // the receiving screen.
                final boolean mysex = jr.getIntField("gt") == 0;
                final long insertT = jr.getTimestampOrNow();
                final ProfileInfo pi = ProfileInfo.fromJson(user);
                AccountSession.userCache.put(pi.getUser().userId, pi.getUser());
                ChatHelper.saveUser(c.getContentResolver(), pi.getUser());

                // The age test uses server-corrected time and an absolute difference. For example,
                // now 1,000,000, offset 2,000 and ts 950,000 give 48,000 ms, which is over 45,000,
                // so only a type 6 message is stored and no screen opens.
                if (Math.abs(System.currentTimeMillis()
                        - RequestSession.getTSOffset(c) - ts) > 45_000L) {
                    // too old, only store it
                    ChatHelper.insertMessage(c.getContentResolver(),
                            pi.getUser().userId, mysex, 6,
                            insertT, null);
                    return;
                }

                // A fresh call first stores a type 3 message. Its URI is needed to open the
                // receiving screen, so a null insert result skips opening it.
                final Uri u = ChatHelper.insertMessage(
                        c.getContentResolver(), pi.getUser().userId, mysex,
                        3, insertT, null);
                // The session id is placed in RequestSession.sTmpSessionId before the screen
                // opens. A missing "s" leaves the previous value in place.
                if (currentCallState != null) {
                    RequestSession.sTmpSessionId = currentCallState;
                }
                if (u != null) {
                    ChatHelper.openSoloReceiving(c, pi, peerId, mysex,
                            3, u);
                }
                return;
            }
            // Decline, end-call, match and accept events are not acted on here. Each is relayed as
            // a local broadcast named by its action, with the peer key under "live.aha.dt".
            if (cmd.equals("frienddecline")) {
                final String key = jr.getId();
                final int type = jr.getIntField("gt");
                final Intent dIntent = new Intent("aha.friend.decline");
                dIntent.putExtra("live.aha.dt", key);
                dIntent.putExtra("live.aha.dt2", type);

                LocalBroadcastManager.getInstance(c).sendBroadcast(dIntent);
                return;
            }
            if (cmd.equals("friendendcall")) {
                final String key = jr.getId();
                final Intent dIntent = new Intent("aha.friend.remotecel");
                dIntent.putExtra("live.aha.dt", key);
                LocalBroadcastManager.getInstance(c).sendBroadcast(dIntent);
                return;
            }
            // matched and accept both save the peer and send "bdy.up". Only matched adds the
            // profile timestamp and enabled flag under dt5 and dt6, so receivers of "bdy.up"
            // cannot count on those extras.
            if (cmd.equals("matched")) {
                final String key = jr.getId();
                final JSONObject peerJson = new JSONObject(jr.getJson().getString("u"));
                final ProfileInfo pi = ProfileInfo.fromJson(peerJson);
                ChatHelper.saveUser(c.getContentResolver(), pi.getUser());
                final Intent i = new Intent("bdy.up");
                i.putExtra("live.aha.dt", key);
                // peerID
                i.putExtra("live.aha.dt2", pi.getUser().userId);
                // The dt4 extra is attached only when the profile's hobbies hold a non-empty "d"
                // int list.
                int[] ids = parseIntArray(pi);
                if (ids != null && ids.length > 0) {
                    i.putExtra("live.aha.dt4", ids);
                }
                i.putExtra("live.aha.dt5", pi.timestamp);
                i.putExtra("live.aha.dt6", pi.enabled);
                LocalBroadcastManager.getInstance(c).sendBroadcast(i);
                return;
            }
            if (cmd.equals("accept")) {
                final String key = jr.getId();
                final JSONObject peerJson = new JSONObject(jr.getJson().getString("u"));
                final ProfileInfo pi = ProfileInfo.fromJson(peerJson);
                ChatHelper.saveUser(c.getContentResolver(), pi.getUser());
                final Intent i = new Intent("bdy.up");
                i.putExtra("live.aha.dt", key);
                // peerID
                i.putExtra("live.aha.dt2", pi.getUser().userId);
                int[] ids = parseIntArray(pi);
                if (ids != null && ids.length > 0) {
                    i.putExtra("live.aha.dt4", ids);
                }
                LocalBroadcastManager.getInstance(c).sendBroadcast(i);
                return;
            }
            // This window is 50 s, looser than friendcall's, and a stale offcall is dropped
            // without storing anything.
            if (cmd.equals("offcall")) {
                final long ts = jr.getTimestampOrNow(); // timestamp
                // too old miss it
                if (Math.abs(System.currentTimeMillis()
                        - RequestSession.getTSOffset(c) - ts) > 50_000L) {
                    return;
                }
                final String key = jr.getId();
                final String sessionId = jr.hasField("s") ? jr.getStringField("s") : null;
                // Declines follow the same order and codes as friendcall but go through
                // DeclineCallRequest. This path has no tracking check.
                if (Build.VERSION.SDK_INT < 29) {
                    final TelephonyManager tmgr = (TelephonyManager) c
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    final int state = tmgr.getCallState();
                    switch (state) {
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        case TelephonyManager.CALL_STATE_RINGING:
                            DeclineCallRequest.send(1, c, key, sessionId);
                            return;
                    }
                }
                if (!AppUtils.NetworkUtils.isFastConnection(c)) {
                    // slow network, just decline
                    DeclineCallRequest.send(2, c, key, sessionId);
                    return;
                }
                if (Tracking.isInCall()) {
                    DeclineCallRequest.send(1, c, key, sessionId);
                    return;
                }
                final JSONObject peerJson = new JSONObject(jr.getJson()
                        .getString("u"));
                final boolean sex = jr.getIntField("gt") == 0;

                // Unlike friendcall, the session id is assigned even when it is null. The screen
                // opens with type 0 and no message URI, since nothing is inserted.
                RequestSession.sTmpSessionId = sessionId;
                ChatHelper.openSoloReceiving(c,
                        ProfileInfo.fromJson(peerJson), key, sex,
                        0, null);
                return;
            }

            if (cmd.equals("offcall_cancel")) { // the remote call has been cancelled
                final String key = jr.getId();

                final Intent dIntent = new Intent("aha.friend.oflncel");
                dIntent.putExtra("live.aha.dt", key);
                dIntent.putExtra("live.aha.dt2", jr.getIntField("gt"));
                LocalBroadcastManager.getInstance(c).sendBroadcast(dIntent);
                // close the receiving screen of this peer
                if (SoloReceivingActivity.current != null) {
                    if (SoloReceivingActivity.current.getPeerId().equals(key)) {
                        SoloReceivingActivity.current.finish();
                        SoloReceivingActivity.current = null;
                    }
                }
                return;
            }

            // Every incoming gift clears GiftListRequest.cachedGifts. The c2 field and the record
            // time go to updateTopCategory, and c1 is the free-gift count passed to the notice.
            if (cmd.equals("g")) {
                final JSONObject msgJson = jr.getJson();
                final GiftItem item = GiftItem.fromJson(c, msgJson);
                final ArrayList<GiftItem> gifts = GiftListRequest.cachedGifts;
                if (gifts.size() > 0) {
                    gifts.clear();
                }
                AccountSession.updateTopCategory(msgJson.getInt("c2"), jr.getTimestampOrNow());
                final int currentFreeGifts = msgJson.getInt("c1");
                int sex = msgJson.getInt("gt");
                // When gt is 1, the whole JSON is broadcast to an in-app receiver. Otherwise the
                // sender is looked up; if unknown, a profile is built from the item name and
                // optional image and saved. A gift notification is then posted.
                if (sex == 1) {
                    final Intent i = new Intent("aha.gift.receive");
                    i.putExtra("live.aha.dt", msgJson.toString());
                    LocalBroadcastManager.getInstance(c).sendBroadcast(i);
                } else {
                    final String userId = item.sender;
                    UserProfile u = ChatManager.findUser(c, userId);
                    if (u == null) {
                        u = new UserProfile(userId, item.name, 0);
                        if (jr.hasField("img")) {
                            u.setAvatarFile(jr.getImageUrl());
                        }
                        ChatHelper.saveUser(c.getContentResolver(), u);
                    }
                    AccountSession.notifier.notifyGift(u, item.icon.getFileName(), item.giftType, currentFreeGifts,
                            jr.getTimestampOrNow());
                }
                return;
            }
            if (cmd.equals("exit")) {
                final String key = jr.getStringField("d");
                final Intent i = new Intent("aha.rmex");
                i.putExtra("live.aha.dt", key);
                LocalBroadcastManager.getInstance(c).sendBroadcast(i);
                return;
            }
            // The lZu value in the "rxs" preferences acts as a high-water mark, starting at 0 when
            // nothing is stored. A notice and an "aha.nlks" broadcast, sent through the context
            // rather than LocalBroadcastManager, go out only for a timestamp newer than the stored
            // one, so duplicate or older pushes do nothing.
            if (cmd.equals("zan")) {
                final long ts = jr.getTimestampOrNow();
                final String[] languages = SessionPrefs.languages;
                final SharedPreferences sp = c.getSharedPreferences("rxs",
                        Context.MODE_PRIVATE);
                final long lZu = sp.getLong("lZu", 0);
                if (lZu < ts) {

                    sp.edit().putLong("lZu", ts).apply();
                    NotificationHelper.showNotice(c,
                            c.getString(R.string.zan_got_new_likes_aha));
                    c.sendBroadcast(new Intent("aha.nlks"));
                }
                return;
            }
            if (cmd.equals("ac")) { // for watching ads
                final int freeC = jr.getIntField("c1");
                // The top category is updated before the text is built, so the message shows the
                // new total from topCategory() next to the free amount from c1.
                AccountSession.updateTopCategory(jr.getIntField("c2"), jr.getTimestampOrNow());
                String msg = new StringBuilder(c.getString(R.string.watch_video_got_free_crystal,
                        String.valueOf(freeC),
                        String.valueOf(AccountSession.topCategory())))
                        .append(" ").append(c.getString(R.string.crystal_explain)).toString();
                AccountSession.notifier.notifyStatus(jr.getTimestampOrNow(), AppUtils.getMessageCenterAccount(c), msg);
                return;
            }
            if (cmd.equals("rab")) {
                // The pts field goes to updateServerTimeIfNewer, an IntValue of 2 is posted on the
                // default EventBus, and d is the amount shown in the reward notice.
                final int pts = jr.getIntField("d");
                AccountSession.updateServerTimeIfNewer(jr.getIntField("pts"), jr.getTimestampOrNow());
                EventBus.getDefault().post(new IntValue(2));
                String msg = c.getString(R.string.points_reward_by_report, String.valueOf(pts));
                AccountSession.notifier.notifyStatus(jr.getTimestampOrNow(), AppUtils.getMessageCenterAccount(c), msg);
                return;
            }
            if (cmd.equals("low")) {
                final JSONObject msgJson = jr.getJson();
                msgJson.optLong("low", 0L);
                ExecutorService executor = AccountSession.executor;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the hobbies string as a JSON object and copies its "d" array into an int array; for
     * example {"d":[4,7]} gives [4, 7]. A null profile, an empty string, a missing or empty array,
     * or any parse error all return null.
     */
    public static int[] parseIntArray(final ProfileInfo pi) {
        if (pi == null) {
            return null;
        }
        try {
            String sql = pi.hobbies;
            if (!TextUtils.isEmpty(sql)) {
                final JSONObject json = new JSONObject(sql);
                final JSONArray d = json.optJSONArray("d");
                if (d != null && d.length() > 0) {
                    final int[] a = new int[d.length()];
                    for (int i = 0; i < d.length(); i++) {
                        a[i] = d.getInt(i);
                    }
                    return a;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Records are handled in list order, with continue after each handled type. "o" is skipped,
     * and esm, lp, aha, nb and na need no sender lookup. Every other message first resolves its
     * sender from getExtra; beyond n and np, other types only refresh the sender's last-seen time
     * and language.
     */
    public final void processMessages(final List<JsonRecord> messages) throws JSONException {

        for (final JsonRecord record : messages) {
            final String message = record.getMessage();
            record.toString();
            if (message.equals("o")) {
                continue;
            }
            if (message.equals("esm")) { // system message
                // The gt code selects the system notice. Codes other than 3, 5, 7, 9, 14 and 15
                // fall through the switch and are ignored.
                final int gt = record.getJson().getInt("gt");
                switch (gt) {
                    case 3: // points added
                        final int j = record.getIntField("d");
                        // A negative d is ignored. With pts present, that value is passed on;
                        // without it, current points plus d is used, so 120 points and a d of 30
                        // give 150.
                        if (j > -1) {
                            if (record.hasField("pts")) {
                                AccountSession.updateServerTimeIfNewer(record.getIntField("pts"),
                                        record.getTimestamp());
                            } else {
                                AccountSession.updateServerTimeIfNewer(AccountSession.getPoints() + j,
                                        record.getTimestamp());
                            }
                            int bodyId = R.string.sys_msg_new_points_added;
                            // With a k field, code 5 swaps in the invite-phone text and schedules
                            // waitForNetwork, and the notice is posted only for a positive amount.
                            // Without k, even 0 is announced.
                            if (record.hasField("k")) {
                                if (record.getIntField("k") == 5) {
                                    record.getJson().getJSONObject("t");
                                    AccountSession.executor.execute(() -> waitForNetwork(this));
                                    bodyId = R.string.bonus_message_invite_phone;
                                }
                                if (j > 0) {
                                    extractIds.notifyStatus(record.getTimestampOrNow(),
                                            AppUtils.getMessageCenterAccount(context),
                                            context.getString(bodyId, String.valueOf(j)));
                                }
                            } else {
                                extractIds.notifyStatus(record.getTimestampOrNow(),
                                        AppUtils.getMessageCenterAccount(context),
                                        context.getString(R.string.sys_msg_new_points_added, String.valueOf(j)));
                            }
                        }
                        break;
                    case 5: // warning
                        // The d code picks the reason text, and unknown codes add an empty string.
                        // The generic abuse warning is appended in every case.
                        extractIds.notifyStatus(record.getTimestampOrNow(), AppUtils.getMessageCenterAccount(context),
                                switch (record.getIntField("d")) {
                                    case 2:
                                        yield context.getString(R.string.profile_removed_introduction);
                                    case 3:
                                        yield context.getString(R.string.profile_removed_name);
                                    case 4:
                                        yield context.getString(R.string.profile_removed_avatar);
                                    case 5:
                                        yield context.getString(R.string.profile_removed_photo);
                                    case 6:
                                        yield context.getString(R.string.profile_removed_others);
                                    default:
                                        yield "";
                                } + context.getString(R.string.sys_msg_abuse_warning)
                        );
                        break;

                    case 7: // account suspend
                        final UserProfile aup = AppUtils.getMessageCenterAccount(context);
                        aup.setLastSeen(System.currentTimeMillis());
                        long ts = record.getTimestampOrNow();
                        // Bit 4 is set in userFlags before the notice is posted and the logout
                        // is queued.
                        AccountSession.userFlags |= 4L;
                        extractIds.notifyStatus(ts, aup, context.getString(R.string.sys_msg_account_suspended,
                                "reinstate@support.example"));
                        // Logout is queued only after the flag is set and the notice has been
                        // posted.
                        AccountSession.executor.execute(core::logout);
                        break;
                    case 9: // account deletion result
                        final int result = record.getIntField("d");
                        // A d of 0 reports failure as text. Any other value reports error 407 and
                        // logs out at once on the calling thread, unlike the suspension path.
                        if (result == 0) {
                            extractIds.sendErrorText(context.getString(R.string.delete_account_result_failed));
                        } else {
                            extractIds.sendError(407, context.getString(R.string.account_deleted));
                            core.logout();
                        }
                        break;
                    case 14: { // banned after a report
                        extractIds.notifyStatus(record.getTimestampOrNow(), AppUtils.getMessageCenterAccount(context),
                                context.getString(R.string.report_abuse_response_banned,
                                        record.getStringField("d")));
                    }
                    break;

                    case 15: // video abuse warning
                        extractIds.notifyStatus(record.getTimestampOrNow(), AppUtils.getMessageCenterAccount(context),
                                context.getString(R.string.sys_msg_abuse_warning_video));
                        break;
                }
                continue;
            }
            if (message.equals("lp")) {
                final UserProfile u = AppUtils.getMessageCenterAccount(context);
                String data = record.getStringField("d");
                ExecutorService executor = AccountSession.executor;
                String text = "Z://" + data;
                extractIds.notifyText(record.getTimestampOrNow(), u, text);
                continue;
            }
            if (message.equals("aha")) {
                handleMessage(context, record);
                continue;
            }
            if (message.equals("nb")) {
                UserProfile u = UserProfile.fromJson(record.getJson());
                String p = u.userId;
                UserProfileRequest.updateHaveMe(context, true, p);
                AccountSession.userCache.put(p, u);
                ChatHelper.saveUser(context.getContentResolver(), u);
                String msg = "n://" + p;
                extractIds.notifyText(record.getTimestampOrNow(), u, msg);
                continue;
            }
            if (message.equals("na")) {
                UserProfile u = UserProfile.fromJson(record.getJson());
                String p = u.userId;
                UserProfileRequest.updateHaveMe(context, true, p);
                AccountSession.userCache.put(p, u);
                ChatHelper.saveUser(context.getContentResolver(), u);
                String msg = "a://";
                extractIds.notifyText(record.getTimestampOrNow(), u, msg);
                continue;
            }
            final String extra = record.getExtra();
            // An unknown sender gets a profile built from the record's name, quantity and optional
            // image, language and country. Reserved ids are neither cached nor queued for a
            // ChatManager request.
            UserProfile u = AccountSession.getUser(context, extra);
            if (u == null) {
                u = new UserProfile(extra, record.getName(), record.getQuantity());

                if (record.hasField("img")) {
                    u.setAvatarFile(record.getImageUrl());
                }
                if (record.hasField("lan")) {
                    u.setLanguage(record.getStringField("lan"));
                }
                if (record.hasField("c")) {
                    u.setCountry(record.getStringField("c"));
                }
                if (!AppUtils.isReservedId(extra)) {
                    AccountSession.userCache.put(extra, u);
                    ChatManager.getInstance().queueRequest(context, null, extra);
                }
            }
            // Every message reaching this point refreshes last-seen. The language is saved only
            // when it was empty or differs, so a repeat of the same value writes nothing.
            u.setLastSeen(System.currentTimeMillis());
            if (record.hasField("lan")) { // remote UI language
                final String language_l73_255 = record.getStringField("lan");
                if (u.getLanguage() == null || u.getLanguage().length() == 0) {
                    u.setLanguage(language_l73_255);
                    ChatHelper.saveUser(context.getContentResolver(), u);
                } else if (!language_l73_255.equals(u.getLanguage())) {
                    u.setLanguage(language_l73_255);
                    ChatHelper.saveUser(context.getContentResolver(), u);
                }
            }

            if (message.equals("n")) {
                // plain message text, optionally wrapped as "X://..."
                final String rawText = record.getKey();
                if (rawText.length() > 4 && rawText.charAt(1) == ':' && rawText.charAt(2) == '/' && rawText.charAt(3) == '/') {
                    switch (rawText.charAt(0)) {
                        case 'W': {
                            // wrapped plugin stamp
                            final String pluginPkgAndTicket = rawText.substring(4);
                            if (pluginPkgAndTicket.startsWith("STAMP") && pluginPkgAndTicket.length() > 5) {
                                final String data = pluginPkgAndTicket.substring(6);
                                final int pos = data.indexOf('_');
                                if (pos > -1) {
                                    String plugin = data.substring(0, pos);
                                    final String packageName = "com.renlevik.plugin." + plugin;
                                    // If the plugin package is installed, the text is posted as it
                                    // is. Otherwise the whole data string becomes the ticket for a
                                    // FileCacheTask on the executor, and nothing is posted here.
                                    if (ChatHelper.isPackageInstalled(context, packageName)) {
                                        extractIds.notifyText(record.getTimestampOrNow(), u, rawText);
                                        continue;
                                    }
                                    final String ticket = data;
                                    AccountSession.executor.execute(
                                            new FileCacheTask(this, packageName, ticket, u, rawText,
                                                    record, plugin));
                                    continue;
                                } else {
                                    extractIds.notifyText(record.getTimestampOrNow(), u, rawText);
                                    continue;
                                }
                            } else {
                                extractIds.notifyText(record.getTimestampOrNow(), u, rawText);
                                continue;
                            }
                        }

                        default:
                            extractIds.notifyText(record.getTimestampOrNow(), u, rawText);
                            continue;
                    }

                } else {
                    // non wrapped
                    if (record.hasField("d2")) {
                        // An unwrapped text with a d2 field goes through notifyMessageWithExtra
                        // with that value; without d2 it is posted as plain text.
                        extractIds.notifyMessageWithExtra(u, rawText, record.getTimestampOrNow(),
                                record.getStringField("d2"));
                    } else {
                        extractIds.notifyText(record.getTimestampOrNow(), u, rawText);
                    }
                }

            } else if (message.equals("np")) {
                // np hands the d path, the resolved sender and the timestamp to a DeferredTask on
                // the executor instead of posting anything directly.
                final String path = record.getStringField("d");
                final long ts = record.getTimestampOrNow();
                AccountSession.executor.execute(
                        new DeferredTask(this, path, u, ts));
            }
        }
    }
}
