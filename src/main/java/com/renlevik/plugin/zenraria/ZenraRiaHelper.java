/*
 * Holds process-wide voice mate state and keeps the related settings in the "rxs"
 * SharedPreferences file. loadConfig runs first and is blocking. It builds or reloads the stored
 * config and fetches the mate list through TmpListRequest. It then checks the returned access
 * code, fills voiceMatesById and the limits, and resolves the current mate. Last, it publishes
 * config and mate together in configLiveData. requestSpeech, requestChat, getIconUrl, getIntroText
 * and refreshCurrent all read that published pair, so they depend on loadConfig having succeeded.
 * The selected mate is cached in currentZenraRia. pickZenraRia and saveSelectedId keep that cache
 * in step with the stored id.
 */
package com.renlevik.plugin.zenraria;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;

import app.billing.AppUtils;
import app.chatutil.SessionPrefs;

import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.points.VipDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import live.alohanow.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Pair2;

/**
 * Static state shared by the voice mate screens. Config, names and icons are stored per user under
 * SessionPrefs.getHiNo. Counts, speed and the selected id are stored under
 * ChatManager.getLocalUserName instead.
 */
public final class ZenraRiaHelper {

    /**
     * First is the user's config, second is the selected mate. In this code only loadConfig and
     * refreshCurrent write it, both via postValue. Because postValue applies later on the main
     * thread, getValue can still return the older pair right after those calls.
     */
    public final static androidx.lifecycle.MutableLiveData<Pair2<ZenraRiaConfig, ZenraRia>>
            configLiveData = new androidx.lifecycle.MutableLiveData<>();
    /**
     * The three limits keep these defaults until a successful loadConfig overwrites them from the
     * response keys l0, l1 and l2.
     */
    public static int lowLimit = 10;
    public static int midLimit = 15;
    public static int highLimit = 5;

    /**
     * Read only by requestChat. When false and the mode is 9, the n parameter is left out of the
     * request.
     */
    public static boolean showName;

    /**
     * Keyed by mate id and replaced wholesale on each successful list response. It stays null
     * until the first one, which the lookup methods check before use.
     */
    private static SparseArray<ZenraRia> voiceMatesById;
    /**
     * Cached selection. pickZenraRia clears it on refresh, and saveSelectedId sets it.
     */
    private static ZenraRia currentZenraRia;

    /**
     * Blocking call. The outcome goes to result: an empty string on success, or a localized
     * message on any refusal or failure. On success configLiveData is posted just before result.
     */
    public static void loadConfig(final Context context, final androidx.lifecycle.MutableLiveData<String> result) {
        final String loginId = SessionPrefs.getHiNo(context);
        ZenraRiaHelper.ZenraRiaConfig config;
        // Without a login id the defaults are used and nothing is stored.
        if (TextUtils.isEmpty(loginId)) {
            config = new ZenraRiaHelper.ZenraRiaConfig(context);
        } else {
            final SharedPreferences preferences = context.getSharedPreferences("rxs", 0);
            String jsonString = preferences.getString("vmCfg" + loginId, "");
            // First run for this user: the defaults are stored so the next load reads them back.
            if (TextUtils.isEmpty(jsonString)) {
                config = new ZenraRiaHelper.ZenraRiaConfig(context);
                ZenraRiaHelper.saveConfig(context, config);
            } else {
                try {
                    JSONObject jBody = new JSONObject(jsonString);
                    // Parsing starts from the defaults, so a missing "lan", "d" or "k" keeps the
                    // default value. A non-empty stored array replaces the whole default array,
                    // whatever its length.
                    config = new ZenraRiaHelper.ZenraRiaConfig(context);
                    config.language = jBody.optString("lan", config.language);
                    JSONArray jdArray = jBody.optJSONArray("d");
                    if (jdArray != null && jdArray.length() > 0) {
                        config.messages = new String[jdArray.length()];
                        for (int i = 0; i < jdArray.length(); i++) {
                            config.messages[i] = jdArray.getString(i);
                        }
                    }
                    jdArray = jBody.optJSONArray("k");
                    if (jdArray != null && jdArray.length() > 0) {
                        config.introMessages = new String[jdArray.length()];
                        for (int i = 0; i < jdArray.length(); i++) {
                            config.introMessages[i] = jdArray.getString(i);
                        }
                    }
                } catch (final JSONException e) {
                    // Stored JSON that cannot be parsed is discarded, and the defaults are written
                    // over it.
                    e.printStackTrace();
                    config = new ZenraRiaHelper.ZenraRiaConfig(context);
                    ZenraRiaHelper.saveConfig(context, config);
                }
            }
        }


        final TmpListRequest vmlr = new TmpListRequest(config, context);
        // Only a result of 0 counts as success. Any other result posts error_try_later.
        if ((vmlr.getJSONResult(15000)) == 0) {
            // A missing "can" counts as 1, which means open access. 3 and 2 need an active VIP,
            // refusing with svip_only or vip_only respectively. 0 is a server refusal, and any
            // other value asks for an update. For example, can=2 with VIP active breaks out and
            // continues to parse the list.
            final int code = vmlr.response.optInt("can", 1);
            switch (code) {
                case 3:
                    if (!ChatHelper.isVipActive(context)) {
                        result.postValue(context.getString(R.string.svip_only));
                        return;
                    }
                    break;
                case 2:
                    if (!ChatHelper.isVipActive(context)) {
                        result.postValue(context.getString(R.string.vip_only));
                        return;
                    }
                    break;
                case 0:
                    result.postValue(context.getString(R.string.error_try_later));
                    return;
                case 1:
                    break;
                default:
                    result.postValue(context.getString(R.string.please_update_to_latest_version));
                    return;
            }
            try {
                // The limits are reset on every successful load. A missing key restores the
                // default rather than keeping the previous value.
                ZenraRiaHelper.lowLimit = vmlr.response.optInt("l0", 10);
                ZenraRiaHelper.midLimit = vmlr.response.optInt("l1", 15);
                ZenraRiaHelper.highLimit = vmlr.response.optInt("l2", 5);

                // A missing "d" throws here and ends in error_try_later. The map is replaced
                // before the items are parsed, so a failing item leaves it partly filled. A
                // duplicate id keeps the later item.
                final JSONArray jsonArray = vmlr.response.getJSONArray("d");
                final int count = jsonArray.length();
                ZenraRiaHelper.voiceMatesById = new SparseArray<>(count);
                for (int i = 0; i < count; i++) {
                    final ZenraRiaHelper.ZenraRia item = ZenraRiaHelper.ZenraRia.fromJson(jsonArray.getJSONObject(i));
                    ZenraRiaHelper.voiceMatesById.put(item.id, item);
                }
                // refresh=true drops the cached mate, so the selection is resolved again against
                // the new list.
                final ZenraRiaHelper.ZenraRia mate = ZenraRiaHelper.pickZenraRia(context, true);
                if (mate != null) {
                    ZenraRiaHelper.configLiveData.postValue(new Pair2<>(config, mate));
                    result.postValue("");
                    return;
                } else {
                    result.postValue(context.getString(R.string.error_try_later));
                }

            } catch (final Exception ex) {
                ex.printStackTrace();
                result.postValue(context.getString(R.string.error_try_later));
            }
        } else {
            result.postValue(context.getString(R.string.error_try_later));
        }
    }


    /**
     * Maps gender 1 to 0 and every other value to 1. requestSpeech and requestChat inline the same
     * mapping for their g parameter.
     */
    @SuppressWarnings("unused")
    static int genderCode() {
        return AccountSession.gender == 1 ? 0 : 1;
    }

    /**
     * Blocking GET that returns {k, n} when the body's r is 0. It returns null when there is no
     * context or no published config, on any checked network or JSON error, and when r is anything
     * else.
     */
    public static String[] requestSpeech(final Context context, final String msg) {
        if (context == null || ZenraRiaHelper.configLiveData.getValue() == null) {
            return null;
        }

        final String styleName = ZenraRiaHelper.configLiveData.getValue().second.style;
        final String language = ZenraRiaHelper.configLiveData.getValue().first.language;
        // An empty channel is sent as "US".
        final String cl = TextUtils.isEmpty(AccountSession.channel) ? "US" : AccountSession.channel;

        final int g = AccountSession.gender == 1 ? 0 : 1;

        final int timeOut = 58000;
        try {
            // Only msg is URL-encoded. Language, channel and style are inserted as they are.
            final String encoded = URLEncoder.encode(msg, "UTF-8");
            final String url = "https://api.zenraria.example/g/speech?s=" + RequestSession.sSessionId +
                    "&lan=" + language + "&c=" + cl + "&g=" + g + "&d=" + encoded + "&n=" + styleName;

            final HttpURLConnection conn = (HttpURLConnection) (new URL(url).openConnection());
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setRequestProperty("User-Agent", "v8");
            conn.setReadTimeout(timeOut);
            conn.setConnectTimeout(timeOut);

            // readLine strips line endings, so the body is rebuilt without separators before JSON
            // parsing.
            final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            final StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            try {
                reader.close();
            } catch (final Exception ignored) {
            }

            try {
                conn.disconnect();
            } catch (final Exception ignored) {
            }
            String responseBody = sb.toString();


            // A use is recorded as soon as a body has been read, before r is checked. So a
            // non-zero r still counts, while an exception before this line does not.
            recordFreeUse(context);

            final JSONObject body = new JSONObject(responseBody);
            // A body without r gives -1 and falls through to return null.
            final int code = body.optInt("r", -1);
            if (code == 0) {
                return new String[]{body.optString("k"), body.optString("n")};

            }

        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (final ProtocolException e) {
            e.printStackTrace();
        } catch (final MalformedURLException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Blocking network call. It dereferences configLiveData.getValue() outside any try, so loadConfig
     * must have succeeded first. Returns {d, k, n}, where n falls back to the argument.
     */
    public static String[] requestChat(final Context context, final ArrayList<Pair2<String, String>> messages, final int mode, final String n) {
        // The history goes out as the JSON POST body. The other parameters are encrypted into the
        // URL's ed value.
        final String language;
        final int id;
        {
            // Each pair becomes {"role": first, "content": second}, in list order, under the body
            // key "d".
            final JSONArray jsonArray = new JSONArray();
            try {
                for (Pair2<String, String> chat : messages) {
                    JSONObject item = new JSONObject();
                    item.put("role", chat.first);
                    item.put("content", chat.second);
                    jsonArray.put(item);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            final JSONObject json = new JSONObject();
            try {
                json.put("d", jsonArray);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }


            // Both values come from the published pair. The display name sent as tn comes from the
            // cached mate instead, through pickZenraRia with refresh off.
            language = ZenraRiaHelper.configLiveData.getValue().first.language;

            id = ZenraRiaHelper.configLiveData.getValue().second.id;

            try {
                // gt packs the mate id and the mode into one number. For id 3 and mode 1 that is
                // 3<<7 + 1<<2 = 384 + 4 = 388. While mode is below 32, mode<<2 stays under 128, so
                // the two parts do not overlap. mg carries the raw AccountSession.gender,
                // unmapped, and is added only for modes 1 and 2.
                final String content = "lan" + "=" + language + "&" +
                        "c" + "=" + (TextUtils.isEmpty(AccountSession.channel) ? "US" : AccountSession.channel) + "&" +
                        "g" + "=" + (AccountSession.gender == 1 ? 0 : 1) +
                        "&" + "vn" + "=" + AppUtils.getVersionCode(context) +
                        "&" + "vts" + "=" + ChatManager.getServerTimeMillis() +
                        "&" + "ts" + "=" + System.currentTimeMillis() +
                        "&gt=" + ((id << 7) + (mode << 2)) +
                        "&" + "tn" + "=" + URLEncoder.encode(ZenraRiaHelper.pickZenraRia(context, false) == null ? "" : ZenraRiaHelper.pickZenraRia(context, false).getDisplayName(context), "UTF-8") +
                        ((mode == 9 && !ZenraRiaHelper.showName) ? "" : ("&n=" + n)) +
                        ((mode == 1 || mode == 2) ? "&mg=" + AccountSession.gender : "") +
                        "&type=0" + "&" + "f=" + "l";

                final String url = "https://api.zenraria.example/g/gptspeech?s=" + RequestSession.sSessionId
                        + "&ed=" + EncryptedRequest.encryptParam(content);
                final HttpURLConnection conn = (HttpURLConnection) (new URL(url).openConnection());
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setRequestProperty("User-Agent", "v8");
                conn.setReadTimeout(58000);
                conn.setConnectTimeout(58000);


                // The body is written and the stream closed before getInputStream. Reading the
                // input is what completes the exchange and gets the response.
                PrintWriter printWriter = new PrintWriter(conn.getOutputStream());

                printWriter.write(json.toString());
                printWriter.flush();
                printWriter.close();

                final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                final StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                try {
                    reader.close();
                } catch (final Exception ignored) {
                }

                try {
                    conn.disconnect();
                } catch (final Exception ignored) {
                }

                String responseBody = sb.toString();

                final JSONObject body = new JSONObject(responseBody);
                final int code = body.optInt("r", -1);
                if (code == 0) {
                    return new String[]{body.optString("d"), body.optString("k"), body.optString("n", n)};

                }

            } catch (JSONException ex) {
                // Every exception, including I/O failures, is logged and leads to null.
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            return null;
        }
    }

    /**
     * Returns the first mate matching both gender and mode. SparseArray iterates by ascending id,
     * so the lowest matching id wins. Returns null when the list is not loaded or nothing matches.
     */
    public static ZenraRiaHelper.ZenraRia findZenraRia(final int gender, final int mode) {
        if (ZenraRiaHelper.voiceMatesById == null) {
            return null;
        }
        final int count = ZenraRiaHelper.voiceMatesById.size();
        for (int i = 0; i < count; i++) {
            final ZenraRiaHelper.ZenraRia vmlr = ZenraRiaHelper.voiceMatesById.valueAt(i);
            if (vmlr.gender == gender && vmlr.mode == mode) {
                return vmlr;
            }
        }
        return null;
    }

    /**
     * Turns a server path into a full URL. An empty path gives "". A value starting with "http" is
     * kept as is. A path with a slash goes under the CDN root, so "img/a.jpg" becomes root +
     * "img/a.jpg". A bare name goes under the gptspeech folder, so "a.jpg" becomes root +
     * "gptspeech/a.jpg".
     */
    public static String toFullUrl(final String path) {
        if (TextUtils.isEmpty(path)) return "";
        if (path.startsWith("http")) {
            return path;
        }
        if (path.contains("/")) {
            return "https://cdn.zenraria.example/".concat(path);
        }
        return "https://cdn.zenraria.example/gptspeech/".concat(path);
    }

    /**
     * Stores under mateId + "mateN" + login id, so mate 4 for login L uses "4mateNL". Nothing is
     * stored without a login.
     */
    @SuppressLint("ApplySharedPref")
    public static void saveMateName(final int mateId, final FragmentActivity mainActivity, String newName) {
        // A name equal to the default is stored empty, so the default name shows again.
        if (ZenraRiaHelper.voiceMatesById.get(mateId) != null) {
            if(TextUtils.equals(newName,ZenraRiaHelper.voiceMatesById.get(mateId).defaultName)){
                newName = "";
            }
        }
        final String loginId = SessionPrefs.getHiNo(mainActivity);
        if (TextUtils.isEmpty(loginId)) {
            return;
        }
        final SharedPreferences preferences = mainActivity.getSharedPreferences("rxs", 0);
        preferences.edit().putString(mateId + "mateN" + loginId, newName).apply();
    }

    /**
     * Returns "" without a login or a saved name. getDisplayName and getIntroText treat "" as no
     * custom name.
     */
    public static String getSavedMateName(final Context context, final int mateId) {
        final String loginId = SessionPrefs.getHiNo(context);
        if (TextUtils.isEmpty(loginId)) {
            return "";
        }
        final SharedPreferences preferences = context.getSharedPreferences("rxs", 0);
        return preferences.getString(mateId + "mateN" + loginId, "");
    }

    /**
     * "dc" followed by the server time formatted as yyyyMMdd. The day therefore follows the server
     * clock in the device's default time zone.
     */
    private static String todayKey() {
        return "dc" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(ChatManager.getServerTimeMillis());
    }

    /**
     * Reads the stored JSON for this mode and position and returns today's entry. Returns 0 when
     * there is no login, nothing stored, a previous day's object, or unparsable JSON.
     */
    @SuppressWarnings("SameParameterValue")
    public static int getTodayCount(final Context context, final int mode, final int position) {
        final String loginId = ChatManager.getLocalUserName();
        if (TextUtils.isEmpty(loginId)) {
            return 0;
        }
        final SharedPreferences preferences = context.getSharedPreferences("rxs", 0);
        String jsonString = preferences.getString(loginId + "vmDC" + mode + "p" + position, "");
        if (TextUtils.isEmpty(jsonString)) {
            return 0;
        }
        try {
            final JSONObject jBody = new JSONObject(jsonString);
            return jBody.optInt(ZenraRiaHelper.todayKey(), 0);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * VIP users are never counted. Free uses go under mode 10, position 0, which is key login +
     * "vmDC10p0".
     */
    @SuppressWarnings("SameParameterValue")
    private static void recordFreeUse(final Context context) {
        if (ChatHelper.isVipActive(context)) {
            return;
        }
        ZenraRiaHelper.saveTodayCount(context, 10, 0);
    }

    /**
     * Read, add one, write. The stored object is rebuilt with today's key only, so earlier days
     * are dropped. For example, 3 stored today becomes 4, while a previous day's object restarts
     * at 1.
     */
    @SuppressLint("ApplySharedPref")
    public static void saveTodayCount(final Context context, final int mode, final int position) {
        final String loginId = ChatManager.getLocalUserName();
        if (TextUtils.isEmpty(loginId)) {
            return;
        }
        final JSONObject json = new JSONObject();
        try {
            json.put(ZenraRiaHelper.todayKey(), ZenraRiaHelper.getTodayCount(context, mode, position) + 1);
            final SharedPreferences preferences = context.getSharedPreferences("rxs", 0);
            preferences.edit()
                    .putString(loginId + "vmDC" + mode + "p" + position, json.toString())
                    .apply();

        } catch (final JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Speed is kept per mate and per login. getSpeed returns 1.0 when either is missing.
     */
    @SuppressLint("ApplySharedPref")
    public static void saveSpeed(final Context context, final int mateId, final float newValue) {
        final String loginId = ChatManager.getLocalUserName();
        if (TextUtils.isEmpty(loginId)) {
            return;
        }
        final SharedPreferences preferences = context.getSharedPreferences("rxs", 0);
        preferences.edit()
                .putFloat(mateId + "vmSpeed" + loginId, newValue)
                .apply();

    }

    public static float getSpeed(final Context context, final int mateId) {
        final String loginId = ChatManager.getLocalUserName();
        if (TextUtils.isEmpty(loginId)) {
            return 1.0F;
        }
        final SharedPreferences preferences = context.getSharedPreferences("rxs", 0);
        return preferences.getFloat(mateId + "vmSpeed" + loginId, 1.0F);
    }

    /**
     * Device-wide rather than per user, and on by default.
     */
    public static boolean isSoundEnabled(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("rxs", 0);
        return preferences.getBoolean("vmSnd", true);
    }

    /**
     * apply writes asynchronously. The in-memory preferences already show the new value for the
     * next isSoundEnabled call.
     */
    @SuppressLint("ApplySharedPref")
    public static void setSoundEnabled(final Context context, final boolean newValue) {
        final SharedPreferences preferences = context.getSharedPreferences("rxs", 0);
        preferences.edit()
                .putBoolean("vmSnd", newValue)
                .apply();
    }

    /**
     * Whether the first playback has happened yet; a device-wide flag like the sound flag.
     */
    public static boolean isPlayHintShown(final Context context) {
        // Defaults to false, so the hint counts as not yet shown until setPlayHintShown stores
        // true.
        return context.getSharedPreferences("rxs", 0).getBoolean("vmPlayHint", false);
    }

    public static void setPlayHintShown(final Context context, final boolean newValue) {
        context.getSharedPreferences("rxs", 0).edit().putBoolean("vmPlayHint", newValue).apply();
    }

    /**
     * Share types 1 to 8 map to array index type - 1, so the resource array must hold at least
     * eight names. Any other type uses "voice_mate". For example, type 3 gives shares[2] + "_" +
     * server millis + ".mp3".
     */
    public static String getShareFileName(final FragmentActivity context, final int shareType) {
        final int pos;
        switch (shareType) {
            case 1:
                pos = 0;
                break;
            case 2:
                pos = 1;
                break;
            case 3:
                pos = 2;
                break;
            case 4:
                pos = 3;
                break;
            case 5:
                pos = 4;
                break;
            case 6:
                pos = 5;
                break;
            case 7:
                pos = 6;
                break;
            case 8:
                pos = 7;
                break;
            default:
                pos = -1;
                break;
        }
        final String sz;
        if (pos < 0) {
            sz = "voice_mate";
        } else {
            final String[] shares = context.getResources().getStringArray(live.alohanow.zenraria.R.array.file_voice_mate_share);
            sz = shares[pos];
        }
        return sz + "_" + ChatManager.getServerTimeMillis() + ".mp3";
    }

    /**
     * With refresh off, a cached mate is returned as is. Otherwise the saved id is tried first,
     * then the default mate with gender 1 and mode 1. Returns null if the list is not loaded, is
     * empty, or has no such default.
     */
    private static ZenraRiaHelper.ZenraRia pickZenraRia(final Context context, final boolean refresh) {

        if (refresh) {
            ZenraRiaHelper.currentZenraRia = null;
        } else {
            if (ZenraRiaHelper.currentZenraRia != null) {
                return ZenraRiaHelper.currentZenraRia;
            }
        }
        if (ZenraRiaHelper.voiceMatesById == null || ZenraRiaHelper.voiceMatesById.size() == 0) {
            return null;
        }

        final int saveId = ZenraRiaHelper.getSavedZenraRiaId(context);
        // A saved id missing from the current list falls through to the default mate.
        if (saveId != -1 && ZenraRiaHelper.voiceMatesById.get(saveId) != null) {
            ZenraRiaHelper.currentZenraRia = ZenraRiaHelper.voiceMatesById.get(saveId);
        } else {
            //Pick default voice mate
            ZenraRiaHelper.currentZenraRia = ZenraRiaHelper.findZenraRia(1, 1);
            if (ZenraRiaHelper.currentZenraRia != null) {
                // Storing the default id also sets the cache again, through saveSelectedId.
                saveSelectedId(context, ZenraRiaHelper.currentZenraRia.id);
            }
        }
        return ZenraRiaHelper.currentZenraRia;

    }

    /**
     * Returns early without a login or for an id not in the loaded list. In both cases the cache
     * and the stored id stay unchanged.
     */
    @SuppressWarnings("SameParameterValue")
    @SuppressLint("ApplySharedPref")
    public static void saveSelectedId(final Context context, final int newId) {
        final String loginId = ChatManager.getLocalUserName();
        if (TextUtils.isEmpty(loginId)) {
            return;
        }
        if (ZenraRiaHelper.voiceMatesById == null || ZenraRiaHelper.voiceMatesById.get(newId) == null) {
            return;
        }
        ZenraRiaHelper.currentZenraRia = ZenraRiaHelper.voiceMatesById.get(newId);
        final SharedPreferences preferences = context.getSharedPreferences("rxs", 0);
        preferences.edit()
                .putInt("vmDid" + loginId, newId)
                .apply();

    }

    /**
     * -1 means no login or no saved choice. pickZenraRia reads it as "use the default mate".
     */
    public static int getSavedZenraRiaId(Context context) {
        final String loginId = ChatManager.getLocalUserName();
        if (TextUtils.isEmpty(loginId)) {
            return -1;
        }
        final SharedPreferences preferences = context.getSharedPreferences("rxs", 0);
        return preferences.getInt("vmDid" + loginId, -1);
    }

    /**
     * Before any config is published, the placeholder icon depends on the user's gender: 1 gives
     * the male image, anything else the female one. After that, the selected mate's icon is used.
     */
    public static String getIconUrl(Context context) {
        if (ZenraRiaHelper.configLiveData.getValue() == null) {
            if (AccountSession.gender == 1) {
                return "http://img.zenraria.example/img/icon_voice_mate_male.jpg";
            } else {
                return "http://img.zenraria.example/img/icon_voice_mate_female.jpg";
            }
        }
        final ZenraRia item = ZenraRiaHelper.configLiveData.getValue().second;
        return item.getIconPath(context);
    }

    /**
     * Opens the VIP dialog. ClickActionListener calls it after refusing a non-VIP copy.
     */
    public static void showPointsDialog(FragmentActivity activity) {
        VipDialog.showVipDialog(activity.getSupportFragmentManager());
    }

    @SuppressWarnings("unused")
    public static void resetConfig(final Context context) {
        // Writes fresh defaults to storage only. configLiveData keeps its current pair until the
        // next loadConfig.
        final ZenraRiaHelper.ZenraRiaConfig config = new ZenraRiaHelper.ZenraRiaConfig(context);
        ZenraRiaHelper.saveConfig(context, config);
    }

    /**
     * Posts the existing config again, paired with the current mate. After saveSelectedId has
     * updated the cache, this lets observers see the new selection. Nothing is posted before the
     * first load or when no mate resolves.
     */
    public static void refreshCurrent(final Context context) {
        final Pair2<ZenraRiaHelper.ZenraRiaConfig, ZenraRiaHelper.ZenraRia> oldConfig = ZenraRiaHelper.configLiveData.getValue();
        if (oldConfig != null) {
            final ZenraRiaHelper.ZenraRia mate = ZenraRiaHelper.pickZenraRia(context, false);
            if (mate != null) {
                ZenraRiaHelper.configLiveData.postValue(new Pair2<>(oldConfig.first, mate));
            }
        }
    }

    /**
     * Writes "lan", "d" and "k" in the layout loadConfig reads back. Nothing is stored without a
     * login.
     */
    private static void saveConfig(final Context context, final ZenraRiaHelper.ZenraRiaConfig config) {
        final String loginId = SessionPrefs.getHiNo(context);
        if (TextUtils.isEmpty(loginId)) {
            return;
        }
        try {
            final JSONObject json = new JSONObject();
            json.put("lan", config.language);
            final JSONArray d = new JSONArray();
            for (final String msg : config.messages) {
                d.put(msg);
            }
            json.put("d", d);
            final JSONArray k = new JSONArray();
            for (final String kk : config.introMessages) {
                k.put(kk);
            }
            json.put("k", k);

            final SharedPreferences preferences = context.getSharedPreferences("rxs", 0);

            preferences.edit()
                    .putString("vmCfg" + loginId, json.toString())
                    .apply();
        } catch (final JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * One entry from the mate list. fromJson fills every field, and the id is also the key in
     * voiceMatesById.
     */
    @SuppressWarnings("unused")
    static final class ZenraRia {
        String iconPath;
        int mode;
        int gender;
        String defaultName; // default mate name
        String sampleUrl;
        String style;
        int id;

        /**
         * A saved custom name wins; otherwise the server's default name is used.
         */
        public String getDisplayName(final Context context) {
            final String savedName = ZenraRiaHelper.getSavedMateName(context, id);
            return TextUtils.isEmpty(savedName) ? defaultName : savedName;
        }

        // Prefers a locally saved icon file if it still exists
        public String getIconPath(final Context context) {
            // The saved icon is looked up under id + "vmIcon" + login id. It is used only if it
            // names an existing regular file; otherwise the remote iconPath is returned.
            final String loginId = SessionPrefs.getHiNo(context);
            String savedPath = "";
            if (!TextUtils.isEmpty(loginId)) {
                final String path = context.getSharedPreferences("rxs", 0).getString(id + "vmIcon" + loginId, "");
                if (!TextUtils.isEmpty(path)) {
                    final File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        savedPath = path;
                    }
                }
            }
            return TextUtils.isEmpty(savedPath) ? iconPath : savedPath;
        }

        /**
         * The indices follow the introMessages layout built by ZenraRiaConfig. This requires
         * configLiveData to hold a value. A saved name replaces every occurrence of the default
         * name in the text.
         */
        public String getIntroText(final Context context) {
            // Gender 0 takes index 2. Any other gender takes index 0 for mode 0 and index 1 for
            // other modes, so gender 1 with mode 1 reads introMessages[1].
            final String intro;
            if (gender == 0) {
                intro = ZenraRiaHelper.configLiveData.getValue().first.introMessages[2];
            } else {
                if (mode == 0) {
                    intro = ZenraRiaHelper.configLiveData.getValue().first.introMessages[0];
                } else {
                    intro = ZenraRiaHelper.configLiveData.getValue().first.introMessages[1];
                }

            }
            final String savedName = ZenraRiaHelper.getSavedMateName(context, id);
            return TextUtils.isEmpty(savedName) ? intro : intro.replace(ZenraRiaHelper.ZenraRia.this.defaultName, savedName);
        }

        /**
         * Key map: img to iconPath, gt to mode, g to gender, n to defaultName, k to sampleUrl, y
         * to style, plus id. Any missing key throws JSONException, which loadConfig catches and
         * reports as error_try_later.
         */
        public static ZenraRiaHelper.ZenraRia fromJson(final JSONObject jBody) throws JSONException {
            final String img = ZenraRiaHelper.toFullUrl(jBody.getString("img"));
            final String intro = jBody.getString("n");
            final ZenraRiaHelper.ZenraRia v = new ZenraRiaHelper.ZenraRia();
            v.iconPath = img;
            v.mode = jBody.getInt("gt");
            v.gender = jBody.getInt("g");
            v.defaultName = intro; // default mate name
            v.sampleUrl = ZenraRiaHelper.toFullUrl(jBody.getString("k"));
            v.style = jBody.getString("y");
            v.id = jBody.getInt("id");
            return v;
        }

    }

    /**
     * Per-user chat settings: a language code, eight preset prompts and three intro texts.
     * loadConfig may replace any of them with stored values.
     */
    public static final class ZenraRiaConfig {
        public String language;

        public String[] messages;
        public String[] introMessages;

        public ZenraRiaConfig(final Context context) {
            // The default language comes from AppUtils.getLanguageCode, and stored "lan" overrides
            // it.
            language = AppUtils.getLanguageCode();
            final int[] ids = new int[]{
                    live.alohanow.zenraria.R.string.msg_voice_mate_praise_me,
                    live.alohanow.zenraria.R.string.msg_voice_mate_love_letter,
                    live.alohanow.zenraria.R.string.msg_voice_mate_cold_facts,
                    live.alohanow.zenraria.R.string.msg_voice_mate_jokes,

                    live.alohanow.zenraria.R.string.msg_voice_mate_recommendation,
                    live.alohanow.zenraria.R.string.msg_voice_mate_friend_challenge,
                    live.alohanow.zenraria.R.string.msg_voice_mate_tell_story,
                    live.alohanow.zenraria.R.string.msg_voice_mate_truth_or_dare,
            };
            messages = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                messages[i] = context.getString(ids[i]);
            }
            // The order is female, second female, then male. getIntroText indexes this layout
            // directly.
            introMessages = new String[3];
            introMessages[0] = context.getString(live.alohanow.zenraria.R.string.voice_mate_intro_female);
            introMessages[1] = context.getString(live.alohanow.zenraria.R.string.voice_mate_intro_female_2);
            introMessages[2] = context.getString(live.alohanow.zenraria.R.string.voice_mate_intro_male);

        }
    }

}
