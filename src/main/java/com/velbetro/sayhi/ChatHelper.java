/*
 * Static helpers shared by the chat screens. They read and write chat data through a
 * ContentResolver: buddy rows keyed by userId.hashCode(), summary rows, chat notes keyed by a
 * "title" hash plus a "created" time, and BlockContract rows that upsertHistory keeps at the
 * newest time per chat. They also build navigation intents and run the avatar flow, in which
 * pickAvatar or captureAvatar stores a Uri (also saved under "avatar" in prefs "rxs") that
 * handleAvatarResult later decodes, rotates, saves as a JPEG and hands to the crop screen. Static
 * state is shared across callers: one click-debounce time, one tracked progress dialog, the avatar
 * Uri and bitmap, the VIP expiry, the current chat id read by ReportAbuseDialog, and a counter
 * that spaces summary "created" values.
 */
package com.velbetro.sayhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.MessageRequest;
import com.melrabex.chatroulette.request.ReportRequest2;
import com.melrabex.chatroulette.request.RequestSession;
import com.melrabex.chatroulette.request.SignedRequest;
import com.melrabex.chatroulette.request.StampRequest;
import com.velbetro.sayhi.chatroom.CrystalActivity;
import com.velbetro.sayhi.crop.CropImageActivity;
import com.velbetro.sayhi.points.BuyPointsActivity;
import com.velbetro.sayhi.profile.SafetyTipsActivity;

import common.customview.CustomAlertBuilder;

import app.api.ActionTask;
import app.billing.ActivityNavigator;
import app.billing.AnimationLoadTask;
import app.billing.AppUtils;
import app.billing.PermissionManager;
import com.facebook.CallbackManager;
import app.chat.request.SendImagesRequest;
import app.chatutil.CallStartListener;
import app.chatutil.MessageTextUtils;
import app.chatutil.SessionPrefs;
import app.dialog2.AnimDialog;
import app.effect.ProfileInfo;
import app.effect.ProfileSnapshot;
import app.effect.UserProfile;
import app.theme.ThemeHelper;

import provider.BlockContract;
import provider.BuddyContract;
import provider.ChatContract;
import provider.RecordContract;
import provider.SummaryContract;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Collator;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import live.alohanow.R;
import live.alohanow.SoloReceivingActivity;

/**
 * Never instantiated; every method is static, so all callers in the process share the fields
 * below, including the debounce time, progress dialog, avatar state and VIP expiry.
 */
public final class ChatHelper {
    /**
     * Shared by showPluginInfo and launchPlugin, so a tap accepted by either one suppresses both
     * for the next 500 ms.
     */
    private static long lastClickTime;
    /**
     * The one tracked progress dialog. showCancelableProgress dismisses it before replacing it,
     * showProgress only replaces the reference, and dismissProgress dismisses it and sets it to
     * null.
     */
    private static ProgressDialog progressDialog;
    /**
     * Cached pool: it creates threads on demand and reuses idle ones, with no upper bound on the
     * thread count.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public static final androidx.lifecycle.MutableLiveData<Object>
            refreshSignal = new androidx.lifecycle.MutableLiveData<>();

    /**
     * Holds the decoded avatar only while handleAvatarResult runs; that method recycles it and
     * sets it to null before starting the crop screen.
     */
    public static Bitmap avatarBitmap = null;

    /**
     * Camera output Uri set through setAvatarUri. pickAvatar also saves it under "avatar" in prefs
     * "rxs", so handleAvatarResult can restore it when this static is null, as in a fresh process.
     */
    private static Uri avatarUri;
    /**
     * -1 means no counting; insertRecord increments it only when it holds some other value.
     */
    private static int pendingCount = -1;

    /**
     * Answers whether any RecordContract row has this hino. The for(;;) body runs once because
     * every path returns, and the finally block closes the cursor on each path.
     */
    public static boolean hasHinoRecord(final ContentResolver cr, final String hino) {
        for (Cursor cur = null; ; ) {
            try {
                cur = cr.query(RecordContract.CONTENT_URI, null,
                        "hino=?", new String[]{hino}, "_id ASC");
                // A null cursor counts as no record. Any query exception also returns false
                // instead of propagating.
                if (cur == null || cur.getCount() == 0) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (cur != null) {
                    try {
                        cur.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static boolean isPackageInstalled(Context c, String packageName) {
        // getApplicationInfo throws NameNotFoundException for a package that is not installed, so
        // reaching the next line means it is present.
        try {
            c.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isVip() {
        // Checks only the in-memory expiry; isVipActive also consults the persisted copy.
        return isVipValid(vipExpireTime);
    }

    public static boolean isVipValid(long vipExpireTime) {
        // Zero means no VIP. Otherwise the expiry must be strictly later than ChatManager's server
        // time rather than the device clock. Example: with an expiry of 1000 and a server time of
        // 999 the result is true; at 1000 it is false.
        return (vipExpireTime != 0 && vipExpireTime > ChatManager.getServerTimeMillis());
    }

    public static boolean isVipActive(Context c) {
        if (isVipValid(vipExpireTime)) return true;
        // Fallback read of the persisted "vipExpire" value, for when the static is still 0 or has
        // lapsed. A valid stored value is not copied back into vipExpireTime.
        final long expire = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext())
                .getLong("vipExpire", 0L);
        if (isVipValid(expire)) {
            return true;
        }
        return false;
    }

    public static void openHistory(Activity activity, UserProfile user, int position) {
        final Intent intent = new Intent(activity, HistoryActivity.class);
        // "live.aha.dt" always carries the user id, even when it is null.
        intent.putExtra("live.aha.dt", user.userId);
        // The position extra is added only when there is no usable user id; the null check must
        // come first, or length() would throw.
        if (user.userId == null || user.userId.length() == 0) {
            intent.putExtra("live.aha.dt3", position);
        }
        activity.startActivity(intent);
    }

    public static void openSafetyTips(Activity activity) {
        Intent intent = new Intent(activity, SafetyTipsActivity.class);
        // The help page address and its title travel as extras for SafetyTipsActivity to show.
        intent.putExtra("live.aha.dt", "https://help.example/app/help.html");
        intent.putExtra("live.aha.dt2", activity.getString(R.string.plugin_sayhihelp));
        activity.startActivity(intent);

        // Runs after startActivity so the transition applies to the screen change just requested.
        ActivityNavigator.applyBackTransition(activity);
    }

    public static void openPluginOrMarket(final Activity activity, String pluginPackageName) {

        try {
            // The package name is used as the intent action. If no activity handles it,
            // startActivityForResult throws ActivityNotFoundException and the catch below opens
            // the store page for the same name instead.
            Intent payintent = new Intent(pluginPackageName);
            payintent.putExtra("live.aha.dt", true);
            // Result code 153 identifies this plugin launch in the activity's onActivityResult.
            activity.startActivityForResult(payintent, 153);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + pluginPackageName));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException noStore) {
                AppUtils.showShortToast(R.string.error_market_not_installed, activity);
                // A missing INSTALL_NON_MARKET_APPS setting reads as the default 0, so application
                // settings open whenever outside installs are not known to be allowed.
                if (android.provider.Settings.Secure.getInt(activity.getContentResolver(),
                        Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 0) {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
                    activity.startActivity(intent);
                }
            }
        }
    }

    public static void shareApp(final Activity activity) {
        // ACTION_SEND is started directly rather than through a chooser, so the system decides how
        // to pick the target.
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.promption_text_aha)
                + " http://link.example/app");
        intent.setType("text/plain");
        activity.startActivity(intent);
    }

    public static void showPluginInfo(final Activity activity, String optsBgId) {
        // Debounce. Taps at 1000 ms and 1300 ms leave only the first accepted; lastClickTime stays
        // at 1000, so a tap at 1600 ms passes because 600 is not less than 500.
        final long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return;
        }
        lastClickTime = now;

        // Drops a fixed 10-character prefix. A shorter optsBgId throws
        // StringIndexOutOfBoundsException, which is not caught.
        String name = optsBgId.substring(10);
        int s = name.indexOf('_');
        // The dialog opens only when the remaining tail contains '_', and it receives the whole
        // tail, not just the part before '_'.
        if (s > -1) {
            AnimDialog d = new AnimDialog(activity, name);
            d.show();
        }
    }

    /**
     * A null panel falls back to the info dialog, which applies its own 500 ms debounce. For
     * example, a tail of "abc_1" loads package "com.renlevik.plugin.abc" on AccountSession.executor.
     */
    public static void launchPlugin(final Activity activity, ViewGroup panel, String optsBgId) {
        if (panel == null) {
            showPluginInfo(activity, optsBgId);
            return;
        }
        // Uses the same timestamp as showPluginInfo, so a tap on either path counts against both.
        final long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return;
        }
        lastClickTime = now;
        // Same 10-character prefix rule as showPluginInfo; a shorter id throws.
        String name = optsBgId.substring(10);

        int s = name.indexOf('_');
        if (s > -1) {
            // The package suffix is the text before the first '_'; the task also receives the full
            // tail.
            final String pkg = "com.renlevik.plugin." + name.substring(0, s);
            AccountSession.executor.execute(new AnimationLoadTask(activity, panel, pkg, name));
        }
    }

    public static void saveUser(ContentResolver cr, UserProfile user) {
        final String hino = user.userId;
        // The buddy row key is the 32-bit hashCode of userId, not the id text, and a null userId
        // throws here. The query below sits outside the try, so a provider failure during it
        // propagates to the caller.
        final int id = hino.hashCode();
        final int gender = user.gender;
        Cursor cur = cr.query(BuddyContract.CONTENT_URI,
                USER_COLUMNS, "_id=" + id, null, "name ASC");
        try {
            // An existing row is rewritten only if something shown in lists changed. A changed
            // gender, flags, presence or notify time alone leaves the row as it is.
            if (cur != null && cur.getCount() != 0) {

                cur.moveToFirst();
                // Indices follow USER_COLUMNS: 0 img, 2 name, 3 ls, 5 status (language), 8 c
                // (country). An empty avatarFile never triggers an update, and a stored last-seen
                // of 0 always does.
                if ((user.avatarFile.length() > 0 && !user.avatarFile.equals(cur.getString(0)))
                        || cur.getLong(3) == 0
                        || !user.getDisplayName().equals(cur.getString(2))
                        || !user.getCountry().equals(cur.getString(8))
                        || !user.getLanguage().equals(cur.getString(5))
                ) {
                    // Every column, _id included, is rewritten together so the row matches the
                    // profile; the language goes into "status".
                    ContentValues values = new ContentValues();
                    values.put("_id", id);
                    values.put("gender", gender);
                    values.put("hino", hino);
                    values.put("name", user.getDisplayName());
                    values.put("img", user.avatarFile);
                    values.put("status", user.getLanguage());
                    values.put("ls", user.getLastSeen());
                    values.put("nn", user.notifyTime);
                    values.put("ut", user.getAccountFlags());
                    values.put("pt", user.presence);
                    values.put("c", user.getCountry());
                    cr.update(BuddyContract.CONTENT_URI, values,
                            "_id=" + id, null);
                }
            } else {
                // No row yet, so the same column set is inserted with the hash as _id.
                ContentValues values = new ContentValues();
                values.put("_id", id);
                values.put("hino", hino);
                values.put("name", user.getDisplayName());
                values.put("gender", gender);
                values.put("img", user.avatarFile);
                values.put("status", user.getLanguage());
                values.put("ls", user.getLastSeen());
                values.put("nn", user.notifyTime);
                values.put("ut", user.getAccountFlags());
                values.put("pt", user.presence);
                values.put("c", user.getCountry());
                cr.insert(BuddyContract.CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void insertUserIfAbsent(ContentResolver cr, UserProfile user) {
        final String hino = user.userId;
        final int id = hino.hashCode();
        Cursor cur = null;
        try {
            // GENDER_COLUMNS is only a small projection for the existence check; the value it
            // returns is never read.
            cur = cr.query(BuddyContract.CONTENT_URI,
                    GENDER_COLUMNS, "_id=" + id, null, "name ASC");

            // An existing row is never touched, unlike saveUser. A null cursor is treated as
            // absent and leads to an insert.
            if (cur == null || cur.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("_id", id);
                values.put("hino", hino);
                values.put("gender", user.gender);
                values.put("name", user.getDisplayName());
                values.put("img", user.avatarFile);
                values.put("status", user.getLanguage());
                values.put("ls", user.getLastSeen());
                values.put("nn", user.notifyTime);
                values.put("ut", user.getAccountFlags());
                values.put("pt", user.presence);
                values.put("c", user.getCountry());
                cr.insert(BuddyContract.CONTENT_URI, values);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (final Exception ignored) {
                }
            }
        }
    }

    /**
     * Upserts the chat summary row for user.userId. hiNo must be numeric, since a new row stores
     * Long.valueOf(hiNo), and a NumberFormatException is not caught here. With type -1, only "lu"
     * is touched and no new row is ever created.
     */
    public static void saveChatSummary(Context c, final UserProfile user, final int type, long time) {
        // The cursor is opened in the for initializer, and the body always reaches a return, so it
        // runs once with the finally block closing the cursor. Update and insert exceptions are
        // not caught and propagate after that close.
        for (Cursor cur = c.getContentResolver().query(SummaryContract.CONTENT_URI, SUMMARY_COLUMNS,
                "_id=?", new String[]{user.userId}, null);
             ; ) {
            try {
                // The collator follows the device's default locale, so "ns" sort keys differ
                // between locales for the same name.
                Collator collator = Collator.getInstance(Locale.getDefault());
                if (cur != null && cur.getCount() != 0) {
                    cur.moveToFirst();
                    ContentValues values = new ContentValues();
                    // Only the last-update time is refreshed; type, created, ls, dis and ns keep
                    // their stored values.
                    if (type == -1) {
                        values.put("lu", time);
                    } else {
                        values.put("lu", time);
                        values.put("ls", user.getLastSeen());
                        // "dis" is reset to Integer.MAX_VALUE on every full update and insert.
                        values.put("dis", Integer.MAX_VALUE);
                        // "ns" gets a numeric sort key built from the first five bytes of the
                        // name's collation key; see collationKeyToLong.
                        values.put("ns", collationKeyToLong(
                                collator.getCollationKey(user.getDisplayNameOrFallback(c)).toByteArray()));
                    }
                    c.getContentResolver().update(SummaryContract.CONTENT_URI, values,
                            "_id=?", new String[]{user.userId});
                } else {
                    // A type of -1 never creates a row, so a bare last-update touch for an unknown
                    // chat is dropped.
                    if (type == -1) {
                        return;
                    }
                    ContentValues values = new ContentValues();
                    // The summary _id is stored as the numeric value of userId, while the query
                    // above matches it as a string argument.
                    values.put("_id", Long.valueOf(user.userId));
                    values.put("type", type);
                    // offset keeps "created" values unique
                    values.put("created", time + sequenceOffset++);
                    values.put("lu", time);
                    values.put("ls", user.getLastSeen());
                    values.put("dis", Integer.MAX_VALUE);
                    values.put("ns", collationKeyToLong(
                            collator.getCollationKey(user.getDisplayNameOrFallback(c)).toByteArray()));
                    c.getContentResolver().insert(SummaryContract.CONTENT_URI, values);
                }
                return;
            } finally {
                if (cur != null) {
                    try {
                        cur.close();
                    } catch (final Exception ignored) {
                    }
                }
            }
        }
    }

    public static void upsertHistory(ContentResolver cr, String hino, short at, long time) {
        // The two literal ids are skipped outright and never get a row.
        if (TextUtils.equals(hino, "chatgpt")
                || TextUtils.equals(hino, "chatgpt_history")) return;
        // The id is concatenated into the selection and must be numeric for the filter to work.
        // The query is outside the try, so a provider failure here propagates.
        final String selection = "_id=" + hino;
        Cursor cur = cr.query(BlockContract.CONTENT_URI,
                CREATED_COLUMNS, selection, null, "created DESC");
        try {
            if (cur == null || cur.getCount() == 0) {
                ContentValues values = new ContentValues();
                // Long.valueOf throws for a non-numeric id; the catch below prints it and no row
                // is written.
                values.put("_id", Long.valueOf(hino));
                values.put("myself", at);
                values.put("created", time);
                cr.insert(BlockContract.CONTENT_URI, values);
            } else {
                cur.moveToFirst();
                // Index 0 of CREATED_COLUMNS is the stored "created" time of this chat's row.
                final long day = cur.getLong(0);
                // Older events never overwrite newer ones, and an equal time still rewrites
                // "myself". With stored 2000: time 1500 is skipped, while 2000 or 2500 updates.
                if (day <= time) {
                    ContentValues values = new ContentValues();
                    values.put("myself", at);
                    values.put("created", time);
                    cr.update(BlockContract.CONTENT_URI, values, selection, null);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (final Exception ignored) {
                }
            }
        }
    }

    public static void deleteHistory(final Context c, final String chatID) {
        final ContentResolver cr = c.getContentResolver();

        // A null id clears every summary row; otherwise only the row whose _id equals the given
        // text is deleted.
        if (chatID == null) {
            cr.delete(SummaryContract.CONTENT_URI, null, null);
        } else {
            cr.delete(SummaryContract.CONTENT_URI,
                    "_id=" + chatID, null);
        }
    }

    public static UserProfile loadUser(final ContentResolver cr, String uid) {
        // Same hash key as saveUser. The query is outside the try, so its failures propagate,
        // while mapping errors return null.
        final int id = uid.hashCode();

        Cursor cur = cr.query(BuddyContract.CONTENT_URI,
                USER_COLUMNS, "_id=" + id, null, "name ASC");
        try {
            if (cur == null || cur.getCount() == 0) return null;

            cur.moveToFirst();
            // Column order follows USER_COLUMNS: name at 2, gender at 1.
            final UserProfile requestedUser = new UserProfile(uid,
                    cur.getString(2), cur.getInt(1));
            String data = cur.getString(0);
            // A null "img" leaves UserProfile's own default avatar untouched.
            if (data != null) {
                requestedUser.setAvatarFile(data);
            }
            requestedUser.setLanguage(cur.getString(5));
            requestedUser.setCountry(cur.getString(8));
            // Flags come from "ut" (index 4), the column saveUser fills from getAccountFlags.
            requestedUser.setFlags(cur.getLong(4));
            requestedUser.notifyTime = cur.getLong(6);
            requestedUser.presence = cur.getLong(7);
            requestedUser.setLastSeen(cur.getLong(3));
            // Closing here and setting the variable to null keeps the finally block from closing
            // the cursor a second time.
            cur.close();
            cur = null;
            return requestedUser;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {

            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception ignored) {

                }
            }
        }
    }

    public static ApiRequest loadMessageRequest(final Context c, final String uid, final ContentResolver cr,
                                                final String hino, final long created, final boolean replay) {
        Cursor cur = null;
        Cursor historyCur = null;
        try {
            final Uri uri = ChatContract.CONTENT_URI;
            // The note is matched by the chat id's hash and its exact created time; a missing row
            // returns null.
            cur = cr.query(uri, NOTE_COLUMNS, "title=" + hino.hashCode() + " AND created=" + created,
                    null, "_id ASC");
            if (cur == null || cur.getCount() == 0) {
                return null;
            }
            cur.moveToFirst();
            // Index 1 of NOTE_COLUMNS is the "note" text that createRequest parses.
            final String message = cur.getString(1);
            // Also loads the chat's full history so MessageTextUtils can report whether an unsent
            // message exists; that flag becomes createRequest's last argument.
            historyCur = cr.query(uri, ChatActivity.HISTORY_PROJECTION, "title=" + hino.hashCode(), null, "_id ASC");
            return createRequest(c, uid, hino, message, created, replay,
                    MessageTextUtils.hasUnsentMessage(historyCur));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (historyCur != null) {
                historyCur.close();
            }
        }
    }

    public static void sendFeedback(Activity activity) {
        final String[] addresses = {activity.getString(R.string.support_email)};
        final String userId = SessionPrefs.getHiNo(activity);
        // The subject carries an encrypted token built as "<userId>_<current millis>_<version
        // code>_a". A null user id becomes an empty string, so the token then starts with "_".
        final String subject = "Suggestions & Feedback: " + EncryptedRequest.encryptParam(
                new StringBuilder(userId == null ? "" : userId).append("_").append(System.currentTimeMillis())
                        .append("_").append(AppUtils.getVersionCode(activity)).append("_a").toString());
        // Only the first and only address in the array is used.
        AppUtils.sendEmail(activity, activity.getString(R.string.feedback), subject, addresses[0]);
    }

    private static final String[] GENDER_COLUMNS = new String[]{"gender"};

    /**
     * Projection for countUnread; only the row count is used.
     */
    private static final String[] HISTORY_COLUMNS = new String[]{
            "_id",
            "title",
            "created",
    };

    /**
     * Shared projection for note lookups; index 1 ("note") is the only column read in the shown
     * code.
     */
    public static final String[] NOTE_COLUMNS = new String[]{
            "_id",
            "note",
            "created"
    };

    /**
     * Also the fallback projection in getHistoryCount, where only the row count matters.
     */
    public static final String[] SUMMARY_COLUMNS = new String[]{
            "_id",
            "type",
            "lu",
            "dis",
    };

    public static final String[] CREATED_COLUMNS = new String[]{
            "created"
    };

    /**
     * Order is fixed: saveUser and loadUser read these by index (0 img, 1 gender, 2 name, 3 ls, 4
     * ut, 5 status, 6 nn, 7 pt, 8 c). Reordering breaks both.
     */
    private static final String[] USER_COLUMNS = new String[]{
            "img",
            "gender",
            "name",
            "ls",
            "ut",
            "status",
            "nn",
            "pt",
            "c"
    };

    /**
     * An SQL aggregate as the projection; getHistoryCount catches a provider that rejects it and
     * counts the rows instead.
     */
    private final static String[] COUNT_COLUMNS = {
            "count(*) AS count"
    };

    /**
     * Added to "created" on each summary insert and never reset while the process lives. Two
     * inserts at time 5000 with offsets 0 and 1 store 5000 and 5001.
     */
    private static int sequenceOffset = 0;

    public static void setCurrentChatId(String fromId) {
        // Read by ReportAbuseDialog through getCurrentChatId to choose the chat to report.
        currentChatId = fromId;
    }

    /**
     * Starts as an empty string, not null, until setCurrentChatId runs.
     */
    private static String currentChatId = "";

    /**
     * 0 means no VIP; set only through setVipExpire.
     */
    private static long vipExpireTime = 0;

    public static void setVipExpire(Context context, long timeInSeconds) {
        // The value is kept unchanged in memory and in prefs, and isVipValid compares it as-is
        // with the server time.
        vipExpireTime = timeInSeconds;

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // apply() writes asynchronously; the in-memory copy above is already current for readers
        // in this process.
        sp.edit().putLong("vipExpire", timeInSeconds).apply();
    }

    public static void showNoticeDialog(final Activity activity, String text) {

        // The dialog cannot be dismissed by back or outside touch, so the user must choose: OK
        // goes to AppSettingsClickListener and Cancel finishes the calling activity.
        new CustomAlertBuilder(activity, 0)
                .setTitle(R.string.notice)
                .setMessage(text)
                .setPositiveButton(R.string.ok, new AppSettingsClickListener(activity))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog,
                                              final int which) {
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public static Dialog createReportAbuseDialog(final Activity a_) {
        // Returned unshown; the caller must call show().
        return new ReportAbuseDialog(a_);
    }

    public static void showProgress(int msg, final Activity activity) {
        try {
            // ProgressDialog.show already displays the dialog; failures such as a bad window token
            // are printed and the reference keeps its previous value.
            progressDialog = ProgressDialog.show(activity,
                    activity.getString(msg), activity.getString(R.string.please_wait));
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showCancelableProgress(final Activity activity, int msg,
                                              final DialogInterface.OnCancelListener onCancelListener) {
        try {
            // Any earlier dialog is dismissed first, and errors from dismissing are ignored, so
            // the reference never points at two dialogs.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
        try {
            progressDialog = ProgressDialog.show(activity,
                    activity.getString(msg), activity.getString(R.string.please_wait));
            // Back cancels and runs the listener, but a touch outside does not.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(onCancelListener);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleAvatarResult(final Activity activity, Intent intent) {
        Intent cropIntent = new Intent(activity, CropImageActivity.class);
        Bitmap bitmap_ = null;
        try {
            // Restores the camera Uri that pickAvatar saved, for when the static was cleared
            // between the launch and this result.
            if (avatarUri == null) {
                final SharedPreferences sp = activity.getSharedPreferences(
                        "rxs", Context.MODE_PRIVATE);
                String savedUri = sp.getString("avatar", null);
                avatarUri = savedUri == null ? null : Uri.parse(savedUri);
            }

            // A null intent skips both branches and relies on the saved camera Uri in the fallback
            // below.
            if (intent != null) {
                if (intent.getExtras() != null) {
                    // Frees the previous avatar before decoding a new one.
                    if (avatarBitmap != null) {
                        try {
                            avatarBitmap.recycle();
                            avatarBitmap = null;
                        } catch (Exception ignored) {
                        }
                    }
                    // A picked image arrives as the intent data; without one, the camera's output
                    // Uri is used.
                    Uri tmpUri = intent.getData();
                    if (tmpUri == null) {
                        tmpUri = avatarUri;
                    }
                    if (tmpUri != null) {
                        final ContentResolver cr = activity.getContentResolver();

                        if (avatarBitmap != null) {
                            try {
                                avatarBitmap.recycle();
                                avatarBitmap = null;

                            } catch (Exception ignored) {
                            }
                        }

                        // Two-pass decode: the first pass reads only the dimensions into opts,
                        // then AppUtils.calculateInSampleSize picks a sample size for an 840x840
                        // target, and the second pass decodes at that size in RGB_565.
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        decodeUri(cr, tmpUri, opts);
                        int inSampleSize = AppUtils.calculateInSampleSize(opts, 840, 840);
                        opts.inJustDecodeBounds = false;
                        opts.inSampleSize = inSampleSize;
                        avatarBitmap = decodeUri(cr, tmpUri, opts);

                        // The image is turned upright by the rotation AppUtils reports. A new
                        // rotated bitmap replaces the original, which is recycled at once.
                        int rotation = AppUtils.getImageRotation(activity, tmpUri);
                        if (rotation > 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotation);

                            bitmap_ = Bitmap.createBitmap(avatarBitmap, 0, 0,
                                    avatarBitmap.getWidth(), avatarBitmap.getHeight(), matrix, true);
                            avatarBitmap.recycle();
                            avatarBitmap = bitmap_;
                        }
                    }
                } else {
                    // Branch for a result without extras: the same decode and rotation, but
                    // without the RGB_565 hint, so the default bitmap config applies.
                    Uri tmpUri = intent.getData();
                    if (tmpUri == null) {
                        tmpUri = avatarUri;
                    }
                    final ContentResolver cr = activity.getContentResolver();
                    if (avatarBitmap != null) {
                        try {
                            avatarBitmap.recycle();
                            avatarBitmap = null;
                        } catch (Exception ignored) {
                        }
                    }

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    decodeUri(cr, tmpUri, opts);
                    int inSampleSize = AppUtils.calculateInSampleSize(opts, 840, 840);
                    opts.inJustDecodeBounds = false;
                    opts.inSampleSize = inSampleSize;
                    avatarBitmap = decodeUri(cr, tmpUri, opts);

                    int rotation = AppUtils.getImageRotation(activity, tmpUri);
                    if (rotation > 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);

                        bitmap_ = Bitmap.createBitmap(avatarBitmap, 0, 0,
                                avatarBitmap.getWidth(), avatarBitmap.getHeight(), matrix, true);
                        avatarBitmap.recycle();
                        avatarBitmap = bitmap_;
                    }

                }
            }
            // Reached when no intent arrived or no bitmap was decoded from it; the saved avatarUri
            // is decoded the same way.
            if (avatarBitmap == null) {
                // load it from the saved avatar uri
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                decodeUri(activity.getContentResolver(), avatarUri, opts);
                int inSampleSize = AppUtils.calculateInSampleSize(opts, 840, 840);
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = inSampleSize;
                avatarBitmap = decodeUri(activity.getContentResolver(), avatarUri, opts);
                int rotation = AppUtils.getImageRotation(activity, avatarUri);
                if (rotation > 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);

                    bitmap_ = Bitmap.createBitmap(avatarBitmap, 0, 0,
                            avatarBitmap.getWidth(), avatarBitmap.getHeight(), matrix, true);
                    avatarBitmap.recycle();
                    avatarBitmap = bitmap_;
                }
            }

            // The app's external files dir gets a fresh avatar.jpg at quality 100 on every call;
            // the crop screen reads this file by path, not the in-memory bitmap.
            final File file = new File(activity.getExternalFilesDir(null), "avatar.jpg");
            OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
            avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
            final Uri src = Uri.fromFile(file);
            cropIntent.putExtra("image-path", src.getPath());
            cropIntent.putExtra("scale", true);

            // The optional "live.aha.dt7" int from the result is passed through to the crop screen
            // unchanged.
            if (intent != null && intent.hasExtra("live.aha.dt7")) {
                cropIntent.putExtra("live.aha.dt7", intent.getIntExtra("live.aha.dt7", 0));
            }

            // The bitmap is freed before the crop screen opens, since that screen works from the
            // file.
            if (avatarBitmap != null) {
                avatarBitmap.recycle();
                avatarBitmap = null;
            }

            // Request code 993 marks the crop result. Any exception earlier in this method skips
            // the launch; the failure is printed and nothing else happens.
            activity.startActivityForResult(cropIntent, 993);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a new stream for each call because a decode consumes its stream. With
     * inJustDecodeBounds set, the result is null and only opts' size fields are filled.
     */
    private static Bitmap decodeUri(ContentResolver cr, Uri uri, BitmapFactory.Options opts)
            throws IOException {
        InputStream is = cr.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, opts);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    public static void dismissProgress() {
        try {
            // Setting the field to null lets a later showCancelableProgress skip the dismiss step.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openBuyPoints(Activity activity) {
        activity.startActivity(new Intent(activity, BuyPointsActivity.class));
        // Applied after startActivity so the transition belongs to this launch.
        ActivityNavigator.applyBackTransition(activity);
    }

    static Uri getAvatarUri() {
        return avatarUri;
    }

    /**
     * The view is hidden immediately, and DelayedShowRunnable on AccountSession.executor is given the
     * animation.
     */
    public static void hideWithAnimation(Activity activity, View view) {
        final Animation hidingAnimation = AnimationUtils.loadAnimation(activity, R.anim.push_up_in);
        view.setVisibility(View.INVISIBLE);

        AccountSession.executor.execute(new DelayedShowRunnable(activity, view, hidingAnimation));
    }

    static String getCurrentChatId() {
        return currentChatId;
    }

    public static void pickAvatar(final Activity activity, boolean showCamera, PermissionManager permissionManager) {
        // Camera path: CAMERA permission is requested with code 105. The rationale text is empty,
        // and the denied text sends the user to settings.
        if (showCamera) {
            permissionManager.requestPermission("android.permission.CAMERA",
                    105, new PermissionManager.PermissionCallback() {
                        @Override
                        public final String getRationaleMessage() {
                            return "";
                        }

                        @Override
                        public final String getDeniedMessage() {
                            return activity.getString(R.string.permission_camera_set_in_settings);
                        }

                        @Override
                        public final void onResult(int requestCode) {
                            // The callback's argument is compared with PERMISSION_GRANTED; any
                            // other value does nothing.
                            if (requestCode == PackageManager.PERMISSION_GRANTED) {

                                // Front camera is requested. A null result (no output Uri or no
                                // camera app) is stored too, but only a non-null Uri is persisted.
                                final Uri src = captureAvatar(activity, "avatar.jpg", true);
                                ChatHelper.setAvatarUri(src);
                                if (getAvatarUri() != null) {
                                    final SharedPreferences sp = activity.getSharedPreferences("rxs", Context.MODE_PRIVATE);
                                    // Persisting lets handleAvatarResult recover the Uri even if
                                    // avatarUri is cleared before the camera returns.
                                    sp.edit().putString("avatar", getAvatarUri().toString()).apply();
                                }
                            }
                        }
                    });
        } else {
            Intent intent_ = new Intent(Intent.ACTION_PICK, null);
            intent_.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
            intent_.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent_, activity.getString(R.string.upload_avatar)), 991);
        }
    }

    static void setAvatarUri(Uri src) {
        avatarUri = src;
    }

    public static void pickImage(final Activity activity) {
        Intent intent_ = new Intent(Intent.ACTION_PICK, null);
        intent_.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , "vnd.android.cursor.dir/image");
        intent_.setType("image/*");
        // Clears AppUtils.pendingUri before the picker opens, so no earlier Uri is mixed into this
        // pick's result; code 1231 is shared with captureAvatar's rear-camera path.
        AppUtils.pendingUri = null;
        activity.startActivityForResult(Intent.createChooser(intent_, activity.getString(R.string.type_pic)), 1231);
    }

    static Uri captureAvatar(Activity activity, String fileName, boolean isFront) {
        Intent intent_ = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = null;
        // The output location comes from AppUtils; without one, the method shows the unsupported
        // toast and returns null.
        uri = AppUtils.getShareFileUri(activity, fileName);
        if (uri != null) {
            // Checks that some camera app handles the intent before launching, so an unhandled
            // intent never starts.
            List<ResolveInfo> ri = activity.getPackageManager().queryIntentActivities(intent_, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri.size() > 0) {
                intent_.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                try {
                    if (isFront) {
                        // Several extra keys are set because camera apps read different ones for
                        // the front lens; apps that ignore all of them use their default lens.
                        intent_.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        intent_.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                        intent_.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);

                        intent_.putExtra("camerasensortype", 2); // Use the front facing camera


                        intent_.putExtra("return-data", true);
                        // Front-camera captures return on 992. The rear path below grants read and
                        // write access on the Uri and returns on 1231, the same code pickImage
                        // uses.
                        activity.startActivityForResult(intent_, 992);
                    } else {
                        intent_.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        activity.startActivityForResult(intent_, 1231);
                    }
                    // The Uri is returned only when a launch succeeded. A launch exception falls
                    // through to the toast and a null return.
                    return uri;
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        AppUtils.showShortToast(R.string.error_feature_not_supported, activity);
        return null;
    }

    public static void openCrystal(Activity activity) {
        // Result code 996 marks the return from CrystalActivity.
        activity.startActivityForResult(new Intent(activity, CrystalActivity.class), 996);
        ActivityNavigator.applyBackTransition(activity);
    }

    private static ApiRequest createRequest(final Context c, final String uid, final String hino,
                                            final String message, final long created, final boolean replay, boolean _lang) {
        // The request class is chosen by MessageTextUtils' type code. Types not listed return
        // null, which loadMessageRequest passes on.
        int type = MessageTextUtils.getMessageType(message);

        switch (type) {
            // Layout: a digit at index 4, then text from index 5 up to the first '~' (a '~' right
            // at index 5 is kept). Example: "xxxx3hi~tail" gives msg "hi" and c1 3. Parse failures
            // keep the whole message or c1 0.
            case 1: {
                int c1 = 0;
                String msg = message;
                try {
                    msg = message.substring(5);
                    final int i = msg.indexOf('~');
                    if (i > 0) {
                        msg = msg.substring(0, i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    c1 = Integer.valueOf(message.substring(4, 5));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new SignedRequest(c, hino, msg, c1, created);
            }
            case 12: {
                // The text after the first four characters gets a fixed suffix appended; the
                // replay flag passes through.
                return new StampRequest(hino, uid, message.substring(4) + "_8efb080a92149c30b927931e46d2a7f81fda86b1",
                        created, replay);
            }
            case 3: {
                String msg = message;
                try {
                    // Text from index 4 onward goes to SendImagesRequest; if substring fails, the
                    // whole message is used.
                    msg = message.substring(4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new SendImagesRequest(c, hino, created, msg);
            }
            // These three types are sent as plain messages with the unmodified text.
            case 30:
            case 28:
            case 0:
                return new MessageRequest(c, hino, message, null, created);
            default:
                return null;
        }
    }

    /**
     * Starts SoloReceivingActivity with the user's id and call details as extras, and adds the
     * user to AccountSession.userCache.
     */
    public static void openSoloReceiving(final Context context, ProfileInfo profileInfo,
                                         String fromId, boolean _feed, int flags, Uri dataUri) {
        UserProfile user = profileInfo.getUser();
        // Extras: "live.aha.dt" the user id, "dt3" the sender id, "dt5" the flags, "dt6" the feed
        // flag, and "dt7" the data Uri only when one is given.
        final Intent intent = new Intent(context, SoloReceivingActivity.class);
        intent.putExtra("live.aha.dt", user.userId);
        intent.putExtra("live.aha.dt3", fromId);
        intent.putExtra("live.aha.dt5", flags);
        intent.putExtra("live.aha.dt6", _feed);
        if (dataUri != null) {
            intent.putExtra("live.aha.dt7", dataUri.toString());
        }
        // NEW_TASK is required because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final ConcurrentHashMap<String, UserProfile> users = AccountSession.userCache;
        if (!users.contains(user.userId)) {
            users.put(user.userId, user);
        }
        // The raw profile JSON travels along, so the receiving screen has the full profile data.
        intent.putExtra("live.aha.dt8", profileInfo.rawJson);

        context.startActivity(intent);
    }

    private static long collationKeyToLong(byte[] b) {
        // Big-endian packing of at most the first 5 bytes, treated as unsigned; 5 bytes use at
        // most 40 bits, so the result is never negative.
        int i = b.length;
        if (i > 5) {
            i = 5;
        }
        long result = 0;
        for (int s = 0; s < i; s++) {
            int c = (int) b[s];
            // Bytes are signed in Java: -1 becomes 255. Example: bytes {0x01, 0xFF} give (1 << 8)
            // + 255 = 511.
            if (c < 0) {
                c += 256;
            }
            // Keys shorter than five bytes are not padded, so {0x01} yields 1 while {0x01, 0x00}
            // yields 256.
            result = (result << 8) + c;
        }

        return result;
    }

    public static void sendRequest(final Activity activity, UserProfile user, final boolean isRandom) {
        if (user == null) {
            return;
        }

        // The listener receives the outcome of both the connectivity check and the ActionTask.
        final CallStartListener listener
                = new CallStartListener(activity, user, isRandom);
        // The task runs on AccountSession.executor only when the connectivity check passes; what
        // happens otherwise is left to checkConnectivity and the listener.
        if (RequestSession.checkConnectivity(activity, listener)) {
            AccountSession.executor.execute(new ActionTask(activity, user.userId, isRandom, listener));
        }
    }

    public static boolean insertTimedNote(final ContentResolver cr, final String chatId,
                                          final String message, final long created, final String timedMsg) {
        // Opened in the for initializer; every path returns, so the body runs once and finally
        // closes the cursor. Exceptions from query, insert or upsertHistory propagate after that
        // close.
        for (Cursor cur = cr.query(ChatContract.CONTENT_URI, NOTE_COLUMNS,
                "title=" + chatId.hashCode() + " AND created=" + created,
                null, "_id ASC"); ; ) {
            try {
                // A note with the same chat hash and created time counts as a duplicate: false,
                // nothing written.
                if (cur == null || cur.getCount() == 0) {
                    ContentValues values = new ContentValues();
                    values.put("title", chatId.hashCode());
                    values.put("note", message);
                    values.put("myself", Short.valueOf((short) 0));
                    values.put("created", created);
                    // The timed text goes into "tm", and "myself" starts at 0.
                    values.put("tm", timedMsg);
                    cr.insert(ChatContract.CONTENT_URI, values);

                    // Keeps the chat's BlockContract row at the newest time with the same status
                    // 0.
                    upsertHistory(cr, chatId, (short) 0, created);

                    return true;
                } else {
                    return false;
                }
            } finally {
                if (cur != null) {
                    try {
                        cur.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    public static void setMyselfStatus(ContentResolver cr, String mateHiNo, short status, long time) {
        final ContentValues values = new ContentValues();
        values.put("myself", status);
        // Every note of that chat at exactly that time gets the new status; no matching row means
        // no change.
        cr.update(ChatContract.CONTENT_URI, values,
                "title=" + mateHiNo.hashCode() + " AND created=" + time, null);
    }

    public static boolean insertNoteIfAbsent(final ContentResolver cr, final String mateHiNo,
                                             final String message, final short myself,
                                             final long created) {
        for (Cursor cur = cr.query(ChatContract.CONTENT_URI, NOTE_COLUMNS,
                "title=" + mateHiNo.hashCode() + " AND created=" + created,
                null, "_id ASC"); ; ) {
            try {
                // Same duplicate rule as insertTimedNote: an existing chat hash and created pair
                // returns false without writing.
                if (cur == null || cur.getCount() == 0) {
                    ContentValues values = new ContentValues();
                    values.put("title", mateHiNo.hashCode());
                    values.put("note", message);
                    values.put("myself", myself);
                    values.put("created", created);
                    cr.insert(ChatContract.CONTENT_URI, values);

                    // The history row receives the caller's myself value.
                    upsertHistory(cr, mateHiNo, myself, created);
                    return true;
                } else {
                    return false;
                }
            } finally {
                if (cur != null) {
                    try {
                        cur.close();
                    } catch (final Exception ignored) {
                    }
                }
            }
        }
    }

    public static void markReceived(ContentResolver cr, final int titleId) {
        final ContentValues values = new ContentValues();
        values.put("myself", (short) 2);
        // Raises every note of the chat whose status is below 2 (0 and 1 included) to 2; higher
        // values stay.
        cr.update(ChatContract.CONTENT_URI, values,
                "title=" + titleId + " AND myself<2", null);
    }

    public static Uri insertMessage(final ContentResolver cr, final String mateHiNo,
                                    final boolean isFromHistory, final int defaultImage,
                                    Comparable uri, Integer messageId) {
        // The for(;;) body runs once because every path returns; the finally block closes whatever
        // cursor was opened.
        for (Cursor cur = null; ; ) {
            try {
                final int mateTitle = mateHiNo.hashCode();

                if (defaultImage == 6 && uri instanceof Uri) {
                    Uri imageUri = (Uri) uri;
                    cur = cr.query(imageUri, NOTE_COLUMNS, null, null, null);
                    // A null cursor throws here, so the catch returns null and the note is left
                    // unchanged.
                    cur.moveToFirst();
                    ContentValues cv = new ContentValues();
                    cv.put("note", "c://" + defaultImage + "/" + (isFromHistory ? "0" : "1"));
                    cr.update(imageUri, cv, null, null);
                    return null;
                } else if (defaultImage == 3 || defaultImage == 6) {
                    long time_ = (Long) uri;

                    cur = cr.query(ChatContract.CONTENT_URI, NOTE_COLUMNS,
                            "title=" + mateTitle + " AND created=" + time_, null, "_id ASC");


                    if (cur == null || cur.getCount() == 0) {
                        ContentValues values = new ContentValues();
                        values.put("title", mateTitle);
                        values.put("note", "c://" + defaultImage + "/" + (isFromHistory ? "0" : "1"));
                        values.put("myself", Short.valueOf((short) 2));
                        values.put("created", time_);
                        Uri uri_ = cr.insert(ChatContract.CONTENT_URI, values);
                        upsertHistory(cr, mateHiNo, (short) 2, time_);
                        return uri_;
                    } else {
                        return null;
                    }
                } else if (defaultImage == 4 || defaultImage == 2) {
                    Uri targetUri = (Uri) uri;
                    final int id = messageId;
                    cur = cr.query(targetUri, NOTE_COLUMNS, null, null, null);
                    cur.moveToFirst();

                    ContentValues cv = new ContentValues();
                    cv.put("note", "c://" + defaultImage + "/" + (isFromHistory ? "0" : "1") + "/" + id);
                    cr.update(targetUri, cv, null, null);
                    return null;
                } else if (defaultImage == 1) {
                    long time_ = (Long) uri;

                    ContentValues values = new ContentValues();
                    values.put("title", mateTitle);
                    values.put("note", "c://" + defaultImage + "/" + (isFromHistory ? "0" : "1"));
                    values.put("myself", Short.valueOf((short) 6));
                    values.put("created", time_);
                    Uri li = cr.insert(ChatContract.CONTENT_URI, values);
                    upsertHistory(cr, mateHiNo, (short) 2, time_);
                    return li;
                } else if (defaultImage == 5 || defaultImage == 7 || defaultImage == 8) {
                    Uri targetUri = (Uri) uri;
                    cur = cr.query(targetUri, NOTE_COLUMNS, null, null, null);
                    cur.moveToFirst();

                    ContentValues cv2 = new ContentValues();
                    cv2.put("note", "c://" + defaultImage + "/" + (isFromHistory ? "0" : "1"));
                    cr.update(targetUri, cv2, null, null);
                    return null;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (cur != null) {
                    try {
                        cur.close();
                    } catch (final Exception ignored) {
                    }
                }
            }
        }
    }

    public static void markSent(ContentResolver cr, final int titleId) {
        ContentValues values = new ContentValues();
        // Only status 0 moves to 1; rows already at 1 or higher are left as they are.
        values.put("myself", (short) 1);
        cr.update(ChatContract.CONTENT_URI, values,
                "title=" + titleId + " AND myself=0", null);
    }

    public static void insertRecord(ContentResolver cr,
                                    final ProfileSnapshot r) {
        // Counts records only while counting is on (not -1).
        if (pendingCount != -1) {
            ++pendingCount;
        }

        ContentValues values = new ContentValues();
        values.put("hino", r.userId);
        values.put("name", r.displayName);
        values.put("created", r.capturedAt);
        // Field-to-column mapping: country goes to "title", flags to "gender", priority to "dur",
        // retries to "type"; "l" and "r" start false.
        values.put("title", r.country);
        values.put("l", false);
        values.put("img", r.avatarFile);
        values.put("gender", r.flags);
        values.put("r", false);
        values.put("dur", r.priority);
        values.put("type", r.retries);
        cr.insert(RecordContract.CONTENT_URI, values);
    }

    public static void markRetry(final ContentResolver cr, final String chatId, final long time) {
        ContentValues values = new ContentValues();
        values.put("myself", (short) 6);
        // Only notes at that exact time whose status is 4 or 5 become 6; all other statuses stay.
        cr.update(ChatContract.CONTENT_URI, values,
                "title=" + chatId.hashCode() + " AND created=" + time
                        + " AND myself>3 AND myself<6", null);
    }

    public static void bulkInsertNotes(final ContentResolver cr, final String chatId,
                                       List tips, final long time) {
        final int num = tips.size();
        ContentValues[] values = new ContentValues[num];
        for (int i = 0; i < values.length; i++) {
            ContentValues v = new ContentValues();
            v.put("title", chatId.hashCode());
            v.put("note", "o://" + (String) tips.get(i));
            v.put("myself", (short) 0);
            v.put("created", time + i);
            values[i] = v;
        }
        cr.bulkInsert(ChatContract.CONTENT_URI, values);

        // The history time is the last note's time, 102 in the example. An empty list inserts
        // nothing but still records time - 1.
        upsertHistory(cr, chatId, (short) 0, time + num - 1);
    }

    public static void clearUnread(final ContentResolver cr,
                                   final int titleId) {
        // Newest row first (_id DESC); the loop inspects only that row and always exits on its
        // first pass.
        for (Cursor cur = cr.query(ChatContract.CONTENT_URI, ChatActivity.HISTORY_PROJECTION,
                "title=" + titleId, null, "_id DESC"); ; ) {
            if (cur == null || cur.getCount() == 0) {
                if (cur != null) {
                    cur.close();
                }
                break;
            }
            cur.moveToFirst();
            // If column 2 of the newest row is already 0, nothing is written.
            if (cur.getShort(2) == 0) {
                cur.close();
                break;
            }

            ContentValues values = new ContentValues();
            values.put("_id", cur.getLong(0));
            values.put("myself", 0);
            // Only that single newest row is set to 0; older rows keep their values.
            cr.update(ChatContract.CONTENT_URI, values,
                    "_id=" + cur.getLong(0), null);

            cur.close();
            cur = null;
            return;
        }
    }

    public static void loadPluginBackground(final Activity activity,
                                            final TextView sentView, final String optsBgId) {

        // Same 10-character prefix rule as launchPlugin; a shorter id throws. The tail is also the
        // cache key and the file name.
        String pluginFilename = optsBgId.substring(10);
        int s = pluginFilename.indexOf('_');
        if (s > -1) {
            String subDir = pluginFilename.substring(0, s);
            final String pkg = "com.renlevik.plugin." + subDir;
            // Without the plugin package, the image comes from the cache, then from a file in
            // app-private storage, and finally from a download.
            if (!isPackageInstalled(activity, pkg)) {

                final HashMap<String, Drawable> drcache = ThemeHelper.drawableMap;

                // ThemeHelper.drawableMap is keyed by file name and filled here and by
                // ImageLoadTask, so each image is decoded at most once while it stays cached.
                if (drcache.containsKey(pluginFilename)) {
                    sentView.setBackground(drcache.get(pluginFilename));
                } else {
                    try {

                        FileInputStream fis = activity.openFileInput(pluginFilename);
                        Bitmap bm = BitmapFactory.decodeStream(fis);
                        fis.close();
                        // A null decode is turned into an exception so it takes the same download
                        // path as a missing file.
                        if (bm == null) {
                            throw new IllegalStateException("Image could not be decoded");
                        }
                        final BitmapDrawable bd = new BitmapDrawable(activity.getResources(), bm);
                        drcache.put(pluginFilename, bd);
                        sentView.setBackground(bd);

                    } catch (Exception e) {
                        e.printStackTrace();

                        try {

                            // The download runs on a new thread, and ImageLoadTask sets the
                            // background itself later. If the thread cannot start, the default
                            // drawable is used at once.
                            new Thread(new ImageLoadTask(activity, subDir, pluginFilename, sentView)).start();
                        } catch (final Exception e_) {
                            sentView.setBackgroundDrawable(
                                    activity.getDrawable(R.drawable.zwink));
                        }
                    }
                }
            } else {

                final HashMap<String, Drawable> drcache = ThemeHelper.drawableMap;

                InputStream is = null;
                if (drcache.containsKey(pluginFilename)) {
                    sentView.setBackground(drcache.get(pluginFilename));
                } else {
                    try {
                        // With the plugin installed, the image is read from that package's assets
                        // under "scale/" through a package context.
                        final Resources res_ = activity.createPackageContext(pkg,
                                Context.CONTEXT_IGNORE_SECURITY).getResources();
                        is = res_.getAssets().open("scale/" + pluginFilename);
                        Bitmap bm = BitmapFactory.decodeStream(is);
                        final BitmapDrawable bd = new BitmapDrawable(res_, bm);
                        drcache.put(pluginFilename, bd);

                        sentView.setBackground(bd);
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Any failure while loading from the plugin falls back to the default
                        // drawable.
                        sentView.setBackground(activity.getDrawable(R.drawable.zwink));
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }

            }

        }
    }

    public static void deleteChat(final Context c, final String chatID) {
        final ContentResolver cr = c.getContentResolver();

        if (chatID == null) {
            // A null id wipes all chat notes and all BlockContract rows.
            cr.delete(ChatContract.CONTENT_URI, null, null);
            cr.delete(BlockContract.CONTENT_URI, null, null);
        } else {
            // Notes are matched by the id's hash, while the BlockContract row is matched by the id
            // text itself.
            cr.delete(ChatContract.CONTENT_URI, "title="
                    + chatID.hashCode(), null);
            cr.delete(BlockContract.CONTENT_URI, "_id=?",
                    new String[]{chatID});
        }
    }

    @SuppressLint("NewApi")
    public static void copyToClipboard(Activity activity, CharSequence selectedText) {
        // The clip label is fixed as "Copy"; the toast confirms the copy.
        ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copy", selectedText);
        clipboard.setPrimaryClip(clip);
        AppUtils.showShortToast(R.string.text_copied, activity);
    }

    public static void deleteMessage(final ContentResolver cr, final String chatId, final long created) {
        // Deletes every note of that chat at exactly that time.
        cr.delete(ChatContract.CONTENT_URI, "title=" + chatId.hashCode() +
                " AND created=" + created, null);
    }

    public static void refreshIfAlive(Activity activity) {
        // Skipped for a finishing or destroyed activity; otherwise the progress dialog is
        // dismissed on the UI thread.
        if (!activity.isFinishing() && !activity.isDestroyed())
            activity.runOnUiThread(ChatHelper::dismissProgress);
    }

    public static void setDiamondIcon(final Context c,
                                      final boolean isVip, final int vipColor,
                                      TextView textView, final boolean useSystem) {
        // Non-VIP: the start drawable is kept and all other compound drawables are cleared, which
        // removes any diamond.
        if (!isVip) {
            Drawable[] drawables = textView.getCompoundDrawablesRelative();
            textView.setCompoundDrawablesRelative(drawables == null ? null : drawables[0], null, null, null);
        } else {
            // The system path sets the diamond on the left at its intrinsic size, replacing any
            // start drawable; vipColor 1 selects the normal diamond.
            if (useSystem) {
                if (vipColor == 1) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.z_diamond_normal, 0, 0, 0);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.z_diamond_1, 0, 0, 0);
                }
            } else {
                Drawable[] drawables = textView.getCompoundDrawablesRelative();

                BitmapDrawable bd;

                if (vipColor == 1) {
                    bd = new BitmapDrawable(c.getResources(),
                            BitmapFactory.decodeResource(c.getResources(),
                                    R.drawable.z_diamond_normal));
                } else {
                    bd = new BitmapDrawable(c.getResources(),
                            BitmapFactory.decodeResource(c.getResources(),
                                    R.drawable.z_diamond_1));
                }
                // Decoded size of the chosen diamond, used to keep its aspect ratio.
                final int w = bd.getBitmap().getWidth();
                final int h = bd.getBitmap().getHeight();

                // 20 dp wide, height 20*h/w dp with integer division. Example: a 40x30 bitmap
                // gives 20*30/40 = 15 dp.
                bd.setBounds(0, 0, AppUtils.dpToPx(c, 20), AppUtils.dpToPx(c, 20 * h / w));

                // Custom path: the start drawable is kept and the diamond goes in the end
                // position.
                textView.setCompoundDrawablesRelative(
                        drawables == null ? null : drawables[0],
                        null, bd, null);
            }
        }
    }

    public static int getHistoryCount(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    SummaryContract.CONTENT_URI, COUNT_COLUMNS, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Fallback for a provider that rejects the aggregate: the rows are fetched and
            // counted. A failure inside this catch is not caught and propagates.
            cursor = context.getContentResolver().query(
                    SummaryContract.CONTENT_URI, SUMMARY_COLUMNS, null, null, null);
            if (cursor != null) {
                return cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached when the cursor is null.
        return 0;
    }

    private static CallbackManager sdkInstance;

    public static CallbackManager getSdkInstance(Context context) {
        // Created once and reused; the SDK is initialized with the application context when an
        // activity is passed in.
        if (sdkInstance == null) {
            FacebookSdk.sdkInitialize(context instanceof Activity ?
                    context.getApplicationContext() : context);
            sdkInstance = CallbackManager.Factory.create();
        }
        return sdkInstance;
    }

    public static int countUnread(ContentResolver cr) {
        Cursor cur = null;
        try {
            // Counts notes with status 0 across all chats; returns 0 when there are none, the
            // cursor is null, or the query fails.
            cur = cr.query(ChatContract.CONTENT_URI, HISTORY_COLUMNS,
                    "myself=0", null, "_id ASC");
            if (cur != null && cur.getCount() != 0) {
                return cur.getCount();
            }
        } catch (final Exception e) {
            e.getMessage();
            e.printStackTrace();
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (final Exception ignored) {
                }
            }
        }
        return 0;
    }


    public static long getVipExpire() {
        return vipExpireTime;
    }

    public static String getVipExpireText() {
        return AppUtils.formatDate(vipExpireTime);
    }

    public static void openMarketPage(Activity activity) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the store page for this app's own package and then finishes the activity;
            // without a store app nothing happens and the activity stays open.
            intent.setData(Uri.parse("market://details?id=live.alohanow"));
            activity.startActivity(intent);
            activity.finish();
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static boolean handleConnectionError(int status, Activity activity) {
        // Two status codes map to toasts and return true, meaning handled; any other status
        // returns false for the caller to deal with.
        if (status == 103) {
            AppUtils.showShortToast(R.string.error_not_connected, activity);
            return true;
        } else if (status == 19235) {
            AppUtils.showShortToast(R.string.error_network_not_available, activity);
            return true;
        }
        return false;
    }

    public static boolean hasChatSummary(Context context, String hino) {
        // Ids that are not numeric return false without a query, matching the numeric _id that
        // saveChatSummary stores.
        if (!AppUtils.isNumeric(hino)) return false;

        Cursor cursor = null;

        try {

            cursor = context.getContentResolver().query(
                    SummaryContract.CONTENT_URI,
                    SUMMARY_COLUMNS,
                    "_id=?",
                    new String[]{hino},
                    null
            );

            return cursor != null && cursor.getCount() != 0;

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {}
            }

        }

        return false;
    }

    /**
     * Plain holder for one list row's views, so each row's views are looked up only once.
     */
    public static final class ItemViewHolder {

        public TextView nameText;
        public ImageView avatarView;
        public ImageView statusView;
        public TextView messageText;
        public ImageView badgeView;

    }
    /**
     * Report dialog: button1 sends a report on the chat named by getCurrentChatId, and button2
     * closes the dialog.
     */
    static final class ReportAbuseDialog extends Dialog implements View.OnClickListener {

        private final Activity activity;

        public ReportAbuseDialog(Activity activity) {
            super(activity, R.style.dialog);
            // Sizes the dialog to 65% of the screen width through AppUtils.
            AppUtils.setDialogWidth(this, 0.65f);

            this.activity = activity;

            setContentView(R.layout.z_dialog_report_abuse);

            findViewById(android.R.id.button1).setOnClickListener(this);
            findViewById(android.R.id.button2).setOnClickListener(this);

            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }

        @Override
        public final void onClick(View view) {
            switch (view.getId()) {

                case android.R.id.button1:
                    // The trimmed text only decides whether to continue; ReportRequest2 receives
                    // the chat id and the collected transcript.
                    final String additionalMsg = ((EditText) findViewById(R.id.et)).getText().toString().trim();
                    final String chatId = getCurrentChatId();
                    final Activity activity = this.activity;
                    if (additionalMsg != null && additionalMsg.length() > 0) {


                        String messages_ = "";
                        try {


                            ChatManager.getInstance();
                            // The report shows the masked name, or the raw chat id when no user is
                            // found.
                            UserProfile user = ChatManager.findUser(activity, chatId);

                            String name = user == null ? chatId : user.getMaskedName();
                            Cursor cur = activity.getContentResolver().query(
                                    ChatContract.CONTENT_URI,
                                    ChatActivity.HISTORY_PROJECTION, "title="
                                            + chatId.hashCode(), null,
                                    "_id ASC");

                            // Starts at most 20 rows before the end. Example: with 35 rows it
                            // starts at position 15 and reads 15 through 34.
                            if (cur.getCount() > 0) {
                                final int maxMessages = 20;
                                cur.moveToPosition(Math.max(0, cur.getCount() - maxMessages));

                                StringBuilder s = new StringBuilder();

                                final long now = System.currentTimeMillis();
                                while (!cur.isAfterLast()) {
                                    String message = cur.getString(1);

                                    // Text with a "?://" prefix (characters 1 to 3) and more than
                                    // five characters is stripped by MessageTextUtils first.
                                    if (message.length() > 5
                                            && message.charAt(1) == ':'
                                            && message.charAt(2) == '/'
                                            && message.charAt(3) == '/') {
                                        message = MessageTextUtils.stripPrefix(message);
                                    }
                                    // Every colon is removed from the message text before it is
                                    // added.
                                    message = message.replace(":", "");
                                    // A value above 2 in column 2 is labeled "Me"; any other value
                                    // gets the other user's name.
                                    final boolean fromMe = cur.getShort(2) > 2;
                                    // Today's messages show only the time; older ones show the
                                    // date.
                                    CharSequence when = DateUtils.formatSameDayTime(cur.getLong(3), now,
                                            DateFormat.SHORT, DateFormat.SHORT);

                                    if (fromMe) {
                                        s.append("Me: ");
                                    } else {

                                        s.append(name).append(": ");
                                    }
                                    s.append('[').append(when).append(']')
                                            .append('\n').append(message).append('\n')
                                            .append('\n');
                                    cur.moveToNext();
                                }
                                messages_ = s.toString();
                            }
                            cur.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Offline: the method returns silently and the dialog stays open.
                        if (!AppUtils.isNetworkConnected(activity)) {
                            return;
                        }
                        final String messages = messages_;

                        // The request runs on AccountSession.executor; its JSON result is not
                        // read.
                        AccountSession.executor.execute(
                                new Runnable() {
                                    @Override
                                    public final void run() {
                                        new ReportRequest2(getActivity(ReportAbuseDialog.this),
                                                chatId, messages).getJSONResult();
                                    }
                                });

                        // The dialog is dismissed without waiting for the request to finish. The
                        // confirmation message appears only when AccountSession reports a login.
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public final void run() {
                                        try {
                                            ChatManager.getInstance();
                                            boolean isLoggedIn = AccountSession.isLoggedIn();
                                            if (isLoggedIn) {
                                                AppUtils.showShortToast(R.string.abuse_submitted,
                                                        getActivity(ReportAbuseDialog.this));
                                            }
                                            // Dismissal goes through a helper that swallows
                                            // exceptions, for example when the window is already
                                            // gone.
                                            ReportAbuseDialog.dismissSafely(ReportAbuseDialog.this);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } else {
                        AppUtils.showShortToast(R.string.group_error_should_not_be_empty, activity);
                    }
                    break;

                case android.R.id.button2:
                    try {
                        dismiss();
                    } catch (Exception ignored) {
                    }
                    break;
            }
        }

        /**
         * Dismisses and ignores any exception, so callers on any path need no guard.
         */
        static void dismissSafely(final ReportAbuseDialog dialog) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }

        }

        /**
         * Static accessor used by the anonymous Runnables above to reach the dialog's activity.
         */
        static Activity getActivity(final ReportAbuseDialog dialog) {
            return dialog.activity;
        }


    }

}
