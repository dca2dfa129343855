/*
 * Fills caller-supplied collections with country codes and language names, from a bundled asset, a
 * cached JSON file or a download. loadLanguages reads the mobilecode asset into the list and code
 * map, then fills the names map from a file in ServerUrls.localDir named after the device's
 * two-letter language. When that file is absent it starts one background thread with
 * DispatchRunnable task 0, which calls downloadLanguageFile; that method writes the same file, so
 * later calls read it locally. The static downloading flag, set before the thread starts and
 * cleared when the download ends, stops a second download from starting meanwhile.
 */
package app.social.ui;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.SparseArray;

import callback.UpdateCallback;
import app.billing.AppUtils;
import app.chatutil.ServerUrls;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

// 国旗与语言数据的适配器
public final class FlagLanguageAdapter {

    public static final String flagBaseUrl = "http://cdn.example/flag/";
    /**
     * The request URL is this prefix followed directly by the language code, with no separator
     * added.
     */
    private static final String langBaseUrl = "http://cdn.example/lan/";
    public static final ArrayList<String> languageList = new ArrayList();
    public static final HashMap<String, String> flagNames = new HashMap();
    public static final HashMap<String, String> localizedNames = new HashMap();
    // 是否正在下载语言文件
    private static boolean downloading = false;

    /**
     * Runs on the background thread: fetches the language JSON, copies each key and value into
     * names and caches the raw body under localDir with the language as file name. Only the first
     * line of the body is read, so the JSON object must sit on one line.
     */
    public static void downloadLanguageFile(String lang, HashMap names,
            UpdateCallback callback) {
        try {
            URL url = new URL(langBaseUrl + lang);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(10000);
            int resp = conn.getResponseCode();
            // Any status other than 200 skips parsing and caching but still reaches the success
            // callback below.
            if (resp == 200) {
                conn.getResponseMessage();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = br.readLine();
                JSONObject data = new JSONObject(line);
                Iterator<?> keys = data.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Each value is cast to String; a non-string value throws, leaving names
                    // partly filled and the flag reset in the catch.
                    names.put(key, (String) data.get(key));
                }
                // Cached only once it has been read, so a bad body is fetched again next time.
                File f = new File(ServerUrls.localDir, lang);
                FileOutputStream fos = new FileOutputStream(f);
                byte[] bytes = line.getBytes();
                fos.write(bytes);
                fos.close();
                br.close();
            }
            conn.disconnect();
            downloading = false;
            if (callback != null) {
                callback.onUpdate(0, null);
            }
        } catch (Exception e) {
            // On failure the callback is not called, so the caller is never notified of this
            // download.
            downloading = false;
            e.printStackTrace();
        }
    }

    // 加载所有国旗与语言信息
    public static void loadLanguages(Activity activity, final ArrayList<String> languages,
            final HashMap<String, String> correctedCodes,
            final HashMap<String, String> languageNames,
            final UpdateCallback callback) {
        // Each table is loaded only while its collection is empty, so repeated calls reuse what is
        // filled. The callback fires at once when names are already present or read from the
        // cache, and otherwise later from the download thread.
        try {
            if (languages.size() == 0) {
                AssetManager assets = activity.getAssets();
                InputStream is = assets.open("mobilecode");
                InputStreamReader stream = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(stream);
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Each asset line must hold a code and a value separated by one space, e.g.
                    // "xx yy" adds xx to languages and maps it to yy; a line without a space
                    // throws and stops loading.
                    String[] parts = line.split(" ");
                    String key = parts[0];
                    String value = parts[1];
                    languages.add(key);
                    correctedCodes.put(key, value);
                }
            }
            if (languageNames.size() == 0) {
                Locale locale = Locale.getDefault();
                // Takes the first two letters of the default locale's language, e.g. "en"; the
                // cache file and the download share this name.
                String substr = locale.getLanguage().substring(0, 2);
                // 本地文件
                File file = new File(ServerUrls.localDir, substr);
                if (file.exists()) {
                    byte[] buffer = AppUtils.readFileFully(file);
                    String json = new String(buffer, "UTF-8");
                    JSONObject obj = new JSONObject(json);
                    Iterator<?> keys = obj.keys();
                    while (keys.hasNext()) {
                        String name = (String) keys.next();
                        languageNames.put(name, (String) obj.get(name));
                    }
                    callback.onUpdate(0, null);
                    return;
                }
                // If a download is already running, this call returns with no callback; that
                // thread fills languageNames and calls back the callback it was started with, not
                // this one.
                if (!downloading) {
                    downloading = true;
                    Thread thread = new Thread(
                            new DispatchRunnable(substr, languageNames, callback, 0));
                    thread.start();
                }
                return;
            }
            callback.onUpdate(0, null);
        } catch (Exception t) {
            t.getMessage();
            t.printStackTrace();
        }
    }

    static {
        new SparseArray<>();
        String serverBase = ServerUrls.tempDir;
    }

}
