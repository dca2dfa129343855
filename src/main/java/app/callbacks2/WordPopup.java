/*
 * Shows a horizontal strip of animated stamps next to an EditText when its whole text matches a
 * trigger word. onTextChanged feeds WordCache.setQuery. Until a keyword map has been stored,
 * setQuery starts a PluginLoadTask on AccountSession.executor, and WordCacheCallback stores the
 * map. The cache then publishes the stamp keys for the query as LiveData, and the constructor's
 * observer passes each list to showPopup. showPopup builds the popup lazily and fills WordAdapter,
 * which requests each stamp's animation on first bind and merges it back through AdapterUpdater.
 * Tapping a stamp sends it through the InputBridge word source and clears the text.
 */
package app.callbacks2;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chatutil.ServerUrls;
import util.Pair2;

import com.melrabex.chatroulette.request.RemoteFileFetcher;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.viewhelper.PairHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public final class WordPopup {

    /**
     * Maps each trigger word to its stamp keys and is shared by every WordPopup in the process.
     * loadWords sets it once, to an empty map if no file loads, and never reloads it.
     */
    private static HashMap<String, List<String>> wordMap;


    /**
     * The list background is read only when the popup is first built, and selectedBackground is
     * read for each new item view. setBackgrounds must therefore run before the first showPopup to
     * affect both.
     */
    private Drawable background = null;
    private Drawable selectedBackground = null;


    /**
     * Stops loadWords from starting again on this instance while it is still reading. It is
     * separate from WordCache.loading.
     */
    private boolean loading = false;

    private PopupWindow popup;
    private final Activity activity;
    private final View anchorView;
    private final EditText editText;
    private final WordSource wordSource;

    private final WordCache wordCache;


    private WordAdapter adapter;


    public interface WordSource {
    }

    public WordPopup(Activity activity, View view, EditText editText, WordSource wordSource) {
        this.activity = activity;
        this.anchorView = view;
        this.editText = editText;
        this.wordSource = wordSource;
        // The holder carries this popup as its first value, which setQuery casts back to start a
        // load.
        wordCache = new WordCache(new PairHolder(this, wordSource));
        // Keyword lists published by the cache are shown through showPopup. The activity must be
        // a LifecycleOwner, or the cast throws.
        wordCache.observe((LifecycleOwner) activity, words -> showPopup(this, (List<String>) words));
    }

    public interface WordCallback {
        void onResult(Object object);
    }

    /**
     * Holds the current query and, once loaded, the word map. It posts the stamp keys for the
     * query, or an empty list when the word has none, which makes showPopup close the popup.
     */
    public static final class WordCache extends LiveData<List<String>> {

        public interface WordCacheListener {

        }

        private String query = null;

        private final WordCacheListener source;
        private Map<String, List<String>> words = null;
        /**
         * Set while a load is in flight, so repeated setQuery calls start at most one
         * PluginLoadTask. onWordsLoaded clears it whatever the outcome.
         */
        private final AtomicBoolean loading = new AtomicBoolean(false);


        public WordCache(PairHolder source) {
            this.source = source;
        }

        /**
         * A null map leaves words null, so the next new query starts another load.
         */
        public static void onWordsLoaded(WordCache wd, Object words) {
            if (words != null) {
                wd.words = (Map<String, List<String>>) words;
                // This uses the latest query, which may have changed during the load. Nothing is
                // posted if that query has no entry.
                if (!TextUtils.isEmpty(wd.query) && wd.words.containsKey(wd.query)) {
                    wd.postValue(wd.words.get(wd.query));
                }
            }
            wd.loading.set(false);
        }

        /**
         * An empty query, or a repeat of the current one, does nothing. For example, typing "hi"
         * twice posts only once.
         */
        public final void setQuery(String query) {
            if (!TextUtils.isEmpty(query) && !query.equals(this.query)) {
                this.query = query;
                if (words == null) {
                    // Only the first caller starts a load. Queries that arrive meanwhile only
                    // update query, which onWordsLoaded then uses.
                    if (loading.compareAndSet(false, true)) {
                        final WordCacheCallback callback = new WordCacheCallback(this);
                        final PairHolder holder = (PairHolder) source;
                        final WordPopup popup = (WordPopup) holder.first;
                        AccountSession.executor.execute(new PluginLoadTask(popup, callback));
                    }
                } else {
                    if (words.containsKey(query)) {
                        this.postValue(words.get(query));
                    } else {
                        // An empty list is posted rather than nothing, so showPopup dismisses a
                        // popup left over from an earlier match.
                        this.postValue(new ArrayList<>(0));
                    }
                }
            }
        }
    }

    public final void setBackgrounds(Drawable background, Drawable drawable) {
        this.background = background;
        this.selectedBackground = drawable;
    }

    /**
     * Converts dp to pixels at the screen density and truncates the result: 100 dp at density 2.0
     * gives 200.
     */
    public static int dpToPx(Activity activity, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    /**
     * Runs on the main thread as the LiveData observer. Null or empty words only close a popup
     * that is showing, and a destroyed or finishing activity gets nothing at all.
     */
    public static void showPopup(WordPopup wordPopup, List<String> words) {
        if (words != null && words.size() > 0) {
            if (!wordPopup.activity.isDestroyed() && !wordPopup.activity.isFinishing()) {
                final int padding = dpToPx(wordPopup.activity, 100);
                final int[] location = new int[2];
                wordPopup.editText.getLocationOnScreen(location);
                // The popup, list view, adapter and layout listener are created once per WordPopup
                // and reused for every later list.
                if (wordPopup.popup == null) {
                    final RecyclerView recyclerView = new RecyclerView(wordPopup.activity, null);
                    recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(wordPopup.activity, 80)));
                    recyclerView.setBackground(wordPopup.background);
                    // The popup is not focusable, so the EditText keeps focus while the popup
                    // shows.
                    wordPopup.popup = new PopupWindow(recyclerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    recyclerView.setLayoutManager(new LinearLayoutManager(wordPopup.activity, LinearLayoutManager.HORIZONTAL, false));
                    wordPopup.popup.setBackgroundDrawable(new ColorDrawable(0));
                    wordPopup.popup.setOutsideTouchable(true);
                    wordPopup.adapter = wordPopup.new WordAdapter();
                    recyclerView.setAdapter(wordPopup.adapter);
                    if (wordPopup.anchorView != null) {
                        // Both branches dismiss, so any layout pass of the anchor's tree while the
                        // popup is showing closes it.
                        wordPopup.anchorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                            if (wordPopup.popup != null && wordPopup.popup.isShowing()) {
                                final int heightDiff = wordPopup.anchorView.getRootView().getHeight() - wordPopup.anchorView.getHeight();
                                if (heightDiff - wordPopup.activity.getWindow().findViewById(android.R.id.content).getTop() > dpToPx(wordPopup.activity, 200)) {
                                    try {
                                        wordPopup.popup.dismiss();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                } else {
                                    // hide
                                    try {
                                        wordPopup.popup.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
                // Items are 80 dp wide, so three or more exceed 220 dp and the strip scrolls:
                // three items need 240 dp. Fewer items wrap to their own width.
                if (words.size() >= 3) {
                    wordPopup.popup.setWidth(dpToPx(wordPopup.activity, 220));
                } else {
                    wordPopup.popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // The popup is anchored to the top and to the end-side edge, which is right in
                // left-to-right layouts and left in right-to-left ones. It is then moved 20 dp in
                // from that edge.
                int gravity = Gravity.TOP;
                final int direction = wordPopup.activity.getResources().getConfiguration().getLayoutDirection();
                if (direction != View.LAYOUT_DIRECTION_RTL) {
                    gravity |= Gravity.RIGHT;
                } else {
                    gravity |= Gravity.LEFT;
                }
                try {
                    // A showing popup ignores a new show, so it is closed first to take the new
                    // width and position.
                    if (wordPopup.popup.isShowing()) {
                        wordPopup.popup.dismiss();
                    }
                    // With TOP gravity, y counts from the top of the window. An EditText top of
                    // 1500 px at density 2.0 gives 1500 - 200 = 1300.
                    wordPopup.popup.showAtLocation(wordPopup.editText, gravity, dpToPx(wordPopup.activity, 20), location[1] - padding);
                    // setWords resets every item to unloaded, so each stamp is requested again
                    // when it is bound.
                    wordPopup.adapter.setWords(words);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (wordPopup.popup != null && wordPopup.popup.isShowing()) {
                wordPopup.popup.dismiss();
            }
        }
    }

    /**
     * Sends the tapped stamp. A non-null wordSource must be an InputBridge, or the cast throws.
     */
    static void selectWord(WordPopup wordPopup, String url) {
        if (wordPopup.wordSource != null) {
            ((InputBridge) wordPopup.wordSource).chatActivity.onSendText(url);
        }
    }

    static WordSource getWordSource(WordPopup wordPopup) {
        return wordPopup.wordSource;
    }

    /**
     * Each item is a Pair2 of stamp key and animation. A null animation means not yet requested,
     * loadingDrawable means requested and pending, and any other value is the loaded animation.
     */
    final class WordAdapter extends RecyclerView.Adapter {

        private ArrayList items = new ArrayList<>();

        /**
         * It is never displayed and serves only as a marker, compared by identity in
         * onBindViewHolder.
         */
        private final AnimationDrawable loadingDrawable = new AnimationDrawable();


        ArrayList getItems() {
            return items;
        }


        public WordAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            final ImageView imageView = new ImageView(activity);
            final int padding = dpToPx(activity, 5);
            imageView.setPadding(padding, padding, padding, padding);
            final int width = dpToPx(activity, 80);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
            imageView.setBackground(WordPopup.this.selectedBackground);
            final WordViewHolder vh = new WordViewHolder(imageView);
            // The listener is bound once per holder, not per position, because holders are reused
            // for other items.
            vh.itemView.setOnClickListener(new PanelClickListener(this, vh));
            return vh;
        }

        /**
         * A holder that is no longer bound reports position -1, so the range check skips sending.
         * The popup is dismissed either way.
         */
        public static void onItemClicked(WordAdapter adapter, WordViewHolder vh) {
            try {
                final int position = vh.getAdapterPosition();
                final WordPopup wordPopup = adapter.getWordPopup();
                if (position >= 0 && position < adapter.items.size()) {
                    final Pair2 item = (Pair2) adapter.items.get(position);
                    selectWord(wordPopup, "W://STAMP_" + (String) item.first);
                    ((EditText) wordPopup.editText).setText("");
                }
                wordPopup.popup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * requestWords runs the loader on AccountSession.executor, so results are moved to the UI
         * thread before they touch the items or views.
         */
        final WordCallback callback = new WordCallback() {
            @Override
            public final void onResult(Object object) {
                activity.runOnUiThread(new AdapterUpdater(WordAdapter.this, object));
            }
        };

        @Override
        public final int getItemCount() {
            return this.items.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            final WordViewHolder vh = (WordViewHolder) viewHolder;
            final Pair2 item = (Pair2) items.get(position);
            final AnimationDrawable drawable = (AnimationDrawable) item.second;
            // The first bind marks the item pending before requesting it, so rebinding during the
            // load does not start a second request.
            if (drawable == null) {
                items.set(position, new Pair2<>(item.first, loadingDrawable));
                requestWords(WordPopup.this, (String) item.first, callback);
                vh.imageView.setImageDrawable(null);
            } else {
                if (drawable == loadingDrawable) {
                    vh.imageView.setImageDrawable(null);
                } else {
                    vh.imageView.setImageDrawable(drawable);
                    if (!drawable.isRunning()) {
                        vh.imageView.post(new ViewActionRunnable(drawable, 0));
                    }
                }
            }
        }
        /**
         * This replaces the whole list. AdapterUpdater matches on the key, so results for keys
         * still present are still merged.
         */
        public final void setWords(List<String> words) {
            items.clear();
            for (String word : words) {
                items.add(new Pair2<String, AnimationDrawable>(word, null));
            }
            notifyDataSetChanged();
        }

        private WordPopup getWordPopup() {
            return WordPopup.this;
        }
    }

    static final class WordViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        private WordViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    /**
     * Loads one stamp's animation off the UI thread. The result goes to listener on whatever
     * thread the loader uses.
     */
    static void requestWords(WordPopup wordPopup, String keyword, WordCallback listener) {
        AccountSession.executor.execute(new PluginDrawableLoader(wordPopup, keyword, listener));
    }

    /**
     * Loads the keyword map once and hands it to the listener.
     */
    public static void loadWords(WordPopup wordPopup, WordCallback listener) {
        // Runs on the calling thread and may download a file. A call made while this popup is
        // already loading returns without calling the listener.
        if (!wordPopup.loading) {
            if (wordMap == null) {
                wordPopup.loading = true;
                // The device language is tried first, then US English. If neither loads, an empty
                // map is kept, so later calls return at once without retrying.
                HashMap<String, List<String>> map = wordPopup.loadWordMap(Locale.getDefault());
                if (map == null) {
                    map = wordPopup.loadWordMap(Locale.US);
                }
                if (map != null) {
                    wordMap = map;
                } else {
                    wordMap = new HashMap<>();
                }
                wordPopup.loading = false;
            }
            listener.onResult(wordMap);
        }
    }

    /**
     * Picks the word file for the locale, downloads it into ServerUrls.localDir if it is absent,
     * and inverts its JSON into trigger word to stamp keys. It returns null for an unsupported
     * language or any failure.
     */
    private HashMap<String, List<String>> loadWordMap(Locale locale) {
        //load word json
        final String[] supported = new String[]{"zh-rCN", "zh", "ar", "pt", "ko", "ja", "en"};
        final String language = locale.getLanguage();
        final String country = locale.getCountry();
        String lang = null;
        // "zh-rCN" comes before "zh", so zh_CN gets words_zh-rCN_v0, zh_TW falls through to
        // words_zh_v0, and fr finds nothing and gets null.
        for (final String s : supported) {
            if (s.substring(0, 2).equals(language)) {
                if (s.length() <= 2) {
                    lang = "words_" + language + "_v0";
                    break;
                } else {
                    final String c2 = s.substring(s.length() - 2, s.length());
                    if (c2.equals(country)) {
                        lang = "words_" + s + "_v0";
                        break;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(lang)) {
            return null;
        }
        try {
            final String path = "0WORD/" + lang + ".zip";
            // The cached copy is looked up under the bare name, without ".zip". If it is there, no
            // download happens.
            File file = new File(ServerUrls.localDir, lang);
            if (!file.exists() || !file.isFile()) {
                try {
                    final String url = "https://cdn.example/" + path;
                    RemoteFileFetcher.downloadToFile(ServerUrls.localDir, lang, url);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // A failed download gives null for this locale, and loadWords then tries US
                    // English.
                    file = null;
                }
            }
            if (file == null || !file.exists()) {
                return null;
            }
            final ZipFile zipFile = new ZipFile(file);
            try {
            final ZipEntry entry = zipFile.getEntry(lang + ".json");
            if (entry != null) {
                final BufferedReader er = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
                final StringBuilder sb = new StringBuilder();
                String ll;
                while ((ll = er.readLine()) != null) {
                    sb.append(ll);
                }
                er.close();
                zipFile.close();
                final JSONObject json = new JSONObject(sb.toString());
                final HashMap<String, List<String>> map = new HashMap<>();
                // Each JSON key is a stamp key whose array lists its trigger words, and the loop
                // turns this inside out. {"wave":["hi"],"smile":["hi"]} gives hi mapped to both
                // keys, in key iteration order.
                final Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    final String key = iterator.next();
                    final JSONArray values = json.optJSONArray(key);
                    if (values != null) {
                        for (int i = 0; i < values.length(); i++) {
                            final String word = values.getString(i);
                            if (!map.containsKey(word)) {
                                map.put(word, new ArrayList<>());
                            }
                            map.get(word).add(key);
                        }
                    }
                }
                return map;
            }
            } finally {
                // The zip is closed whether the entry was missing or parsing threw. A thrown error
                // reaches the outer catch, and the method returns null.
                zipFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empty text is ignored and the last query is kept. Any other text is lowercased in the
     * default locale and used whole as the lookup key, so only an exact match of the full text
     * shows stamps.
     */
    public final void onTextChanged(CharSequence s1) {
        if (s1.length() > 0) {
            final String s = s1.toString().toLowerCase();
            this.wordCache.setQuery(s);
        }
    }
}
