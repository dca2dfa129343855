/*
 * Builds a three-page GIF panel on ViewPager2, backed by view models scoped to the activity so all
 * pages share one set. Searches go through SearchViewModel, which hands the query to
 * TenorGifLoadTask on AccountSession.executor and filters each result against the current query.
 * Recent and favourite GIFs are stored as JSON arrays under "recent" and "fav". Every read and
 * write goes through the synchronized static list methods, and changes reach the pages through
 * GifManager's LiveData. The full-screen viewer's TenorGifViewModel downloads into a cache folder
 * named by URL hash. Work off the main thread reports back with postValue.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.bumptech.glide.Glide;
import com.melrabex.chatroulette.request.RemoteFileFetcher;
import com.velbetro.sayhi.AccountSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import app.billing.AppUtils;
import app.callbacks2.DispatchTask;
import app.callbacks2.TenorGifCancelClickListener;
import app.callbacks2.TenorGifDataObserver;
import app.callbacks2.TenorGifDeleteClickListener;
import app.callbacks2.TenorGifDismissClickListener;
import app.callbacks2.TenorGifLoadTask;
import app.callbacks2.TenorGifLongClickListener;
import app.callbacks2.TenorGifShareClickListener;
import app.callbacks2.ViewClickListener;
import app.social.ui.DispatchRunnable;
import live.alohanow.R;
import util.Pair2;

/**
 * The GIF area of the smiley panel (pages "HOT" with the search results, recent and favourites)
 * and the data behind the full-screen GIF viewer. GIFs come from the Tenor API; recent and
 * favourite GIFs are kept in the preferences "tenorGif".
 */
public final class TenorGifHelper {

    /**
     * pageSize is sent as the request limit, and maxRecent caps the recent list in
     * GifManager.onGifSelected.
     */
    public static final class Constants {
        /** GIFs asked for per request. */
        public static final int pageSize = 30;
        public static final String apiUrl = "https://g.tenor.com/v1/";
        public static final String apiKey = "TENOR_API_KEY_PLACEHOLDER";
        /** Most recent GIFs kept. */
        public static final int maxRecent = 50;
    }

    private TenorGifHelper() {
    }

    /** One GIF: its Tenor id (may be empty), the full GIF url and a small preview url. */
    public static final class GifItem {
        public final String id;
        public final String url;
        public final String preview;

        public GifItem(String id, String url, String preview) {
            this.id = id;
            this.url = url;
            // Both a null and an empty preview fall back to the full URL, so every item has
            // something to show in the grid.
            this.preview = TextUtils.isEmpty(preview) ? url : preview;
        }

        public GifItem(String url) {
            // Used as a lookup key: equals compares only url, so the empty id and copied preview
            // do not matter when matching stored items.
            this("", url, url);
        }

        @Override
        public boolean equals(Object o) {
            // Equality by URL alone is what lets list.remove, indexOf and adapter removal find a
            // stored GIF from a bare GifItem(url), whatever its id or preview.
            return o instanceof GifItem && TextUtils.equals(url, ((GifItem) o).url);
        }

        @Override
        public int hashCode() {
            return url == null ? 0 : url.hashCode();
        }

        JSONObject toJson() throws Exception {
            JSONObject o = new JSONObject();
            // The short keys i, u and p must stay in step with fromJson, or stored lists load with
            // empty fields.
            o.put("i", id);
            o.put("u", url);
            o.put("p", preview);
            return o;
        }

        static GifItem fromJson(JSONObject o) {
            // optString returns "" for a missing key, so an entry without "p" gets the full URL as
            // its preview through the constructor.
            return new GifItem(o.optString("i"), o.optString("u"), o.optString("p"));
        }
    }

    /** Favourite state of one GIF: its position in the favourites, or -1 when it is none. */
    public static final class FavoriteState {
        /**
         * Filled from favoriteId, which is an index in the stored "fav" list, so the value can
         * change when other favourites are added or removed.
         */
        public final long favoriteId;

        public FavoriteState(long favoriteId) {
            this.favoriteId = favoriteId;
        }
    }

    /** Result of one search: the query it answers and the GIFs found. */
    public static final class GifResult {
        public final String query;
        public final ArrayList<GifItem> items = new ArrayList<>();
        public final boolean failed;

        public GifResult(String query, JSONObject json) {
            this.query = query;
            this.failed = false;
            // A reply without "results" gives an empty list that still counts as a success.
            JSONArray results = json.optJSONArray("results");
            if (results == null) {
                return;
            }
            for (int i = 0; i < results.length(); i++) {
                JSONObject r = results.optJSONObject(i);
                if (r == null) {
                    continue;
                }
                JSONArray media = r.optJSONArray("media");
                // Only the first media entry is read; its "gif" URL is the full GIF and its
                // "tinygif" URL the preview.
                JSONObject m = media == null ? null : media.optJSONObject(0);
                if (m == null) {
                    continue;
                }
                JSONObject gif = m.optJSONObject("gif");
                JSONObject tiny = m.optJSONObject("tinygif");
                String url = gif == null ? null : gif.optString("url");
                // Entries with no full GIF URL are skipped, so items can hold fewer GIFs than the
                // page size.
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                // A tinygif object with no URL yields "", which the constructor turns into the
                // full URL.
                items.add(new GifItem(r.optString("id"), url, tiny == null ? url : tiny.optString("url")));
            }
        }

        /** A failed search. */
        public GifResult(String query) {
            this.query = query;
            // A failed result has no items; SearchViewModel.search uses the flag to allow the same
            // query to be sent again.
            this.failed = true;
        }
    }

    /** Told when a GIF of a page is picked. */
    public interface GifPickListener {
        void onPicked(GifItem gif);
    }

    /** Told when a GIF is chosen to be sent; addRecent puts it first in the recent GIFs. */
    public interface GifPanelHost {
        void onGifSelected(GifItem gif, boolean addRecent);
    }

    /**
     * The page showing a GIF the user acts on. removeGif is called when the delete question is
     * answered (removed tells whether the GIF was deleted), hideGif when the preview closes (saved
     * tells whether it was added to the favourites).
     */
    public interface GifActionHandler {
        void removeGif(GifItem gif, boolean removed);

        void hideGif(GifItem gif, boolean saved);
    }

    public interface GifSlotListener {
    }

    public interface GifLoadListener {
    }

    // ---------------------------------------------------------------- stored lists

    private static SharedPreferences prefs(Context c) {
        // The application context ensures that every caller reaches the same preferences file.
        return c.getApplicationContext().getSharedPreferences("tenorGif", Context.MODE_PRIVATE);
    }

    /** Reads the stored list "recent" or "fav". Runs off the main thread. */
    static synchronized ArrayList<GifItem> loadList(Context c, String key) {
        // A missing key reads as "[]" and gives an empty list; if one entry is broken, the entries
        // read before it are kept and the rest are dropped.
        ArrayList<GifItem> list = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(prefs(c).getString(key, "[]"));
            for (int i = 0; i < a.length(); i++) {
                list.add(GifItem.fromJson(a.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    static synchronized void saveList(Context c, String key, ArrayList<GifItem> list) {
        try {
            JSONArray a = new JSONArray();
            for (GifItem item : list) {
                a.put(item.toJson());
            }
            // apply updates the in-memory preferences at once and writes the file later, so the
            // next loadList already sees the new list.
            prefs(c).edit().putString(key, a.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Adds (first) or removes gif in the stored list key and returns the new list. */
    static synchronized ArrayList<GifItem> updateList(Context c, String key, GifItem gif, boolean add, int max) {
        // Static synchronized methods share one class lock and can re-enter it, so the whole load,
        // change and save cannot interleave with another change on a different thread.
        ArrayList<GifItem> list = loadList(c, key);
        // Removing first keeps each URL only once; adding a GIF that is already stored moves it to
        // the front.
        list.remove(gif);
        if (add) {
            list.add(0, gif);
            // With max 50 and a full list of 50 that lacked the GIF, the insert makes 51 and the
            // oldest, last entry is dropped.
            while (list.size() > max) {
                list.remove(list.size() - 1);
            }
        }
        saveList(c, key, list);
        return list;
    }

    static long favoriteId(Context c, String url) {
        // Reads the whole stored list on each call and returns -1 when the URL is not a favourite.
        return loadList(c, "fav").indexOf(new GifItem(url));
    }

    // ---------------------------------------------------------------- network

    /**
     * Fetches one page of GIFs: trending for an empty query, else the search results. Returns null
     * on failure. Runs off the main thread.
     */
    public static JSONObject fetchGifJson(String query, String pos) {
        try {
            StringBuilder url = new StringBuilder(Constants.apiUrl);
            // An empty or null query asks for trending GIFs instead of a search.
            if (TextUtils.isEmpty(query)) {
                url.append("trending?");
            } else {
                // URLEncoder encodes a space as '+', so "cat dog" is sent as q=cat+dog.
                url.append("search?q=").append(URLEncoder.encode(query, "UTF-8")).append('&');
            }
            url.append("key=").append(Constants.apiKey)
                    .append("&limit=").append(Constants.pageSize)
                    .append("&media_filter=minimal&contentfilter=medium");
            if (!TextUtils.isEmpty(pos)) {
                // pos is the paging token of an earlier reply; when it is empty, the first page is
                // fetched.
                url.append("&pos=").append(URLEncoder.encode(pos, "UTF-8"));
            }
            byte[] body = RemoteFileFetcher.fetchUrlBytes(url.toString());
            // An empty body is treated like a failed request.
            if (body == null || body.length == 0) {
                return null;
            }
            return new JSONObject(new String(body, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File cacheFile(Context c, String url) {
        // mkdirs runs on every call and does nothing when the folder exists.
        File dir = new File(c.getCacheDir(), "gif");
        dir.mkdirs();
        // The file name is the MD5 hex of the URL, so the same URL always maps to the same cache
        // file.
        return new File(dir, AppUtils.md5Hex(url));
    }

    /** Downloads url into the GIF cache unless it is there; returns the file or null. */
    static File fetchToCache(Context c, String url) {
        File f = cacheFile(c, url);
        // A zero-length file counts as missing and is downloaded again.
        if (f.exists() && f.length() > 0) {
            return f;
        }
        try {
            RemoteFileFetcher.downloadToFile(f.getParent(), f.getName(), url);
            // Success is judged only by whether the file exists after the download.
            return f.exists() ? f : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Set when a GifManager is created; until then loadPreview does nothing.
     */
    private static Application app;

    /**
     * Loads the GIF at url into the cache, so the sent GIF shows at once in the chat. The search
     * term it was found with is not needed for that. Runs off the main thread.
     */
    public static void loadPreview(String url, String searchTerm) {
        // Empty URLs are skipped; searchTerm is not read.
        if (app != null && !TextUtils.isEmpty(url)) {
            fetchToCache(app, url);
        }
    }

    // ---------------------------------------------------------------- actions on one GIF

    /** Adds gif to the favourites, then closes the preview dialog. */
    public static void saveGif(Activity activity, GifActionHandler handler, GifItem gif, AlertDialog dialog) {
        // The application context is what the background job keeps, not the activity.
        final Context c = activity.getApplicationContext();
        AccountSession.executor.execute(() -> {
            ArrayList<GifItem> favs = updateList(c, "fav", gif, true, Integer.MAX_VALUE);
            // The list is written on the executor, while the toast, the dismiss and hideGif below
            // run at once, before the write finishes.
            if (activity instanceof FragmentActivity) {
                GifManager.getInstance((FragmentActivity) activity).favourites.postValue(favs);
            }
        });
        AppUtils.showShortToast(R.string.saved, activity);
        dialog.dismiss();
        handler.hideGif(gif, true);
    }

    /** Deletes gif from the list of the page that shows it (recent or favourites). */
    public static void deleteGif(Activity activity, GifActionHandler handler, GifItem gif) {
        final Context c = activity.getApplicationContext();
        // Only the favourites page (GifFragment of type 2) deletes from "fav"; any other handler,
        // including the HOT page, deletes from "recent".
        final String key = handler instanceof GifFragment && ((GifFragment) handler).type == 2 ? "fav" : "recent";
        AccountSession.executor.execute(() -> {
            ArrayList<GifItem> list = updateList(c, key, gif, false, Integer.MAX_VALUE);
            if (activity instanceof FragmentActivity) {
                GifManager m = GifManager.getInstance((FragmentActivity) activity);
                ("fav".equals(key) ? m.favourites : m.recent).postValue(list);
            }
        });
        // Called right away with true, so the adapter drops the item before the stored list has
        // changed.
        handler.removeGif(gif, true);
    }

    // ---------------------------------------------------------------- view models

    /** The GIF picked in the panel; the smiley panel sends it. Scoped to the activity. */
    public static final class GifPickViewModel extends ViewModel {
        public final MutableLiveData<String> pickedGif = new MutableLiveData<>();
    }

    /** The recent and favourite GIFs, loaded once from the preferences. */
    public static final class GifManager extends AndroidViewModel implements GifPanelHost {
        public final MutableLiveData<ArrayList<GifItem>> recent = new MutableLiveData<>();
        public final MutableLiveData<ArrayList<GifItem>> favourites = new MutableLiveData<>();

        public GifManager(Application application) {
            super(application);
            // Stores the application in the static app field that loadPreview reads.
            app = application;
            AccountSession.executor.execute(new DispatchTask(this, application, 1));
        }

        public static GifManager getInstance(FragmentActivity activity) {
            // The AndroidViewModelFactory supplies the Application constructor argument; with the
            // activity as owner, every page and helper of that activity gets the same instance.
            return new ViewModelProvider(activity, ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()))
                    .get(GifManager.class);
        }

        public static void init(GifManager manager, Application application) {
            // postValue makes this safe to call from the executor thread.
            manager.recent.postValue(loadList(application, "recent"));
            manager.favourites.postValue(loadList(application, "fav"));
        }

        @Override
        public void onGifSelected(GifItem gif, boolean addRecent) {
            // When addRecent is false the recent list is left unchanged.
            if (!addRecent) {
                return;
            }
            final Application a = getApplication();
            // Moves the GIF to the front of the recent list, keeping at most 50 entries, and posts
            // the new list.
            AccountSession.executor.execute(() -> recent.postValue(updateList(a, "recent", gif, true, Constants.maxRecent)));
        }
    }

    /** The search query (query, position) and the GIFs found for it. Scoped to the activity. */
    public static final class SearchViewModel extends ViewModel {
        public final MutableLiveData<String[]> query = new MutableLiveData<>();
        public final MutableLiveData<GifResult> result = new MutableLiveData<>();

        public static SearchViewModel getInstance(FragmentActivity activity) {
            return new ViewModelProvider(activity).get(SearchViewModel.class);
        }

        public void search(String q) {
            // Null becomes "", which fetchGifJson treats as trending, and surrounding spaces are
            // dropped.
            final String text = q == null ? "" : q.trim();
            final String[] current = query.getValue();
            // Returns early only when the same text already has a result that did not fail:
            // search(" cat ") after a successful "cat" fetches nothing, while after a failed one
            // it fetches again.
            if (current != null && result.getValue() != null && !result.getValue().failed
                    && TextUtils.equals(current[0], text)) {
                return;
            }
            // The query is set before the load starts, with an empty position for the first page,
            // so getItems accepts the result when it arrives.
            final String[] pair = new String[]{text, ""};
            query.setValue(pair);
            AccountSession.executor.execute(new TenorGifLoadTask(1, pair, result));
        }

        /** Only the result that answers the current query, or an empty list. */
        public LiveData<ArrayList> getItems() {
            // Each call builds a new mapped LiveData; it reads the current query when a result
            // arrives, so a late reply to an earlier search shows as an empty list.
            return Transformations.map(result, (kotlin.jvm.functions.Function1<GifResult, ArrayList>) r -> {
                final String[] q = query.getValue();
                if (r == null || q == null || !TextUtils.equals(q[0], r.query)) {
                    return new ArrayList();
                }
                return r.items;
            });
        }
    }

    /**
     * The GIF shown full screen: the cached file and its favourite state. The file is fetched
     * when the model is made.
     */
    public static final class TenorGifViewModel extends AndroidViewModel {
        private final MutableLiveData<Pair2<File, FavoriteState>> gifState = new MutableLiveData<>();
        private final String url;

        public TenorGifViewModel(Application application, String url) {
            super(application);
            this.url = url;
            // The file download and favourite lookup are queued as soon as the model is created.
            AccountSession.executor.execute(new DispatchRunnable(this, application, url));
        }

        public LiveData<Pair2<File, FavoriteState>> getGifState() {
            return gifState;
        }

        public static void startLoad(TenorGifViewModel vm, Application application, String url) {
            // f is null when the download fails, and the state is posted anyway.
            File f = fetchToCache(application, url);
            vm.gifState.postValue(new Pair2<>(f, new FavoriteState(favoriteId(application, url))));
        }

        /** Adds the GIF to the favourites or removes it, then posts the new state. */
        public void setFavorite(FavoriteState current, boolean add) {
            final Application a = getApplication();
            AccountSession.executor.execute(() -> {
                // current is not read; the favourite index is looked up again after the change, so
                // the state matches the stored list.
                updateList(a, "fav", new GifItem(url), add, Integer.MAX_VALUE);
                Pair2<File, FavoriteState> old = gifState.getValue();
                // Keeps the file already loaded and changes only the favourite state.
                gifState.postValue(new Pair2<>(old == null ? null : old.first, new FavoriteState(favoriteId(a, url))));
            });
        }

        public static final class ViewModelFactory implements ViewModelProvider.Factory {
            private final Application application;
            private final String url;

            public ViewModelFactory(Application application, String url) {
                this.application = application;
                this.url = url;
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(Class<T> modelClass) {
                // Needed because the model takes a URL argument that the default factory cannot
                // supply.
                return (T) new TenorGifViewModel(application, url);
            }
        }
    }

    // ---------------------------------------------------------------- pages

    /** The three GIF pages: 0 "HOT" (trending or search results), 1 recent, 2 favourites. */
    public static final class GifPagerAdapter extends FragmentStateAdapter {
        public GifPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
            super(fm, lifecycle);
        }

        @Override
        public Fragment createFragment(int position) {
            // Position 0 is the HOT page; the others get a GifFragment with their position as "t",
            // 1 for recent and 2 for favourites.
            if (position == 0) {
                return new GifFragmentHost();
            }
            Fragment f = new GifFragment();
            Bundle b = new Bundle();
            b.putInt("t", position);
            f.setArguments(b);
            return f;
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }

    /** A grid of GIFs with an empty text above it. */
    static View createPage(Context c, GifAdapter adapter) {
        FrameLayout root = new FrameLayout(c);
        RecyclerView rv = new RecyclerView(c);
        // The standard list and empty IDs let the data observer find the empty text in the page.
        rv.setId(android.R.id.list);
        // Three columns match the adapter's cell size of one third of the screen width.
        rv.setLayoutManager(new GridLayoutManager(c, 3));
        rv.setAdapter(adapter);
        root.addView(rv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView empty = new TextView(c);
        empty.setId(android.R.id.empty);
        empty.setGravity(Gravity.CENTER);
        empty.setVisibility(View.GONE);
        root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /** Page 0: trending GIFs, or the results for the text in the GIF search box. */
    public static final class GifFragmentHost extends Fragment implements GifActionHandler {
        private GifAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final FragmentActivity act = requireActivity();
            final SearchViewModel search = SearchViewModel.getInstance(act);
            // The search box is found in the activity's layout, not in this page's view.
            final EditText input = act.findViewById(R.id.et_gif_search);
            adapter = new GifAdapter(act, new GifSendCallback(this, input, GifManager.getInstance(act), search.query), this);
            return createPage(act, adapter);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final SearchViewModel search = SearchViewModel.getInstance(requireActivity());
            search.getItems().observe(getViewLifecycleOwner(), new TenorGifDataObserver(adapter, view.findViewById(android.R.id.empty)));
            final String[] q = search.query.getValue();
            // Repeats the last query, or "" for trending; search skips the request when that query
            // already has a good result, so a recreated page does not fetch again.
            search.search(q == null ? "" : q[0]);
        }

        @Override
        public void removeGif(GifItem gif, boolean removed) {
        }

        @Override
        public void hideGif(GifItem gif, boolean saved) {
        }
    }

    /** Pages 1 (recent) and 2 (favourites). */
    public static final class GifFragment extends Fragment implements GifActionHandler {
        int type;
        private GifAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Without an argument the page shows the recent list.
            type = getArguments() == null ? 1 : getArguments().getInt("t", 1);
            final FragmentActivity act = requireActivity();
            adapter = new GifAdapter(act, new GifSelectCallback(this, GifManager.getInstance(act)), this);
            return createPage(act, adapter);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Each page observes only its own list from the shared GifManager.
            final GifManager m = GifManager.getInstance(requireActivity());
            (type == 2 ? m.favourites : m.recent).observe(getViewLifecycleOwner(),
                    new TenorGifDataObserver(adapter, view.findViewById(android.R.id.empty)));
        }

        @Override
        public void removeGif(GifItem gif, boolean removed) {
            // Removes the tile only when the delete went ahead.
            if (removed) {
                adapter.remove(gif);
            }
        }

        @Override
        public void hideGif(GifItem gif, boolean saved) {
        }
    }

    public static final class GifViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public GifViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    public static final class GifAdapter extends RecyclerView.Adapter<GifViewHolder> {
        private final FragmentActivity activity;
        private final GifPickListener listener;
        private final GifActionHandler handler;
        private ArrayList<GifItem> items = new ArrayList<>();
        private final int itemSize;

        public GifAdapter(FragmentActivity activity, GifPickListener listener, GifActionHandler handler) {
            this.activity = activity;
            this.listener = listener;
            this.handler = handler;
            // Cells are square, one third of the screen width each.
            this.itemSize = AppUtils.getScreenWidth(activity) / 3;
        }

        public void updateData(ArrayList data) {
            // The list is replaced wholesale, so every visible cell is bound again.
            items = data;
            notifyDataSetChanged();
        }

        void remove(GifItem gif) {
            // Matched by URL; a GIF that is not shown does nothing.
            final int i = items.indexOf(gif);
            if (i >= 0) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView iv = new ImageView(activity);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
            return new GifViewHolder(iv);
        }

        @Override
        public void onBindViewHolder(GifViewHolder holder, int position) {
            final GifItem item = items.get(position);
            // The grid loads the small preview; the long-press dialog loads the full URL.
            Glide.with(activity).load(item.preview).into(holder.image);
            // Listeners are created on each bind so they hold the item currently in this cell.
            holder.image.setOnClickListener(new ViewClickListener(0, this, item));
            holder.image.setOnLongClickListener(new TenorGifLongClickListener(this, item));
        }

        public static void onGifClick(GifAdapter adapter, GifItem item) {
            adapter.listener.onPicked(item);
        }

        /**
         * On the HOT page a long press shows the GIF with a button that adds it to the favourites;
         * on the recent and favourite pages it asks whether to delete it there.
         */
        public static void onGifLongClick(GifAdapter adapter, GifItem item) {
            final FragmentActivity act = adapter.activity;
            // The recent and favourite pages are GifFragments and get the delete question; the HOT
            // page is a GifFragmentHost and gets the preview with a save button.
            if (adapter.handler instanceof GifFragment) {
                new AlertDialog.Builder(act)
                        .setMessage(R.string.delete)
                        .setPositiveButton(android.R.string.ok, new TenorGifDeleteClickListener(act, adapter.handler, item))
                        .setNegativeButton(android.R.string.cancel, new TenorGifCancelClickListener(adapter.handler, item))
                        .show();
                return;
            }
            LinearLayout layout = new LinearLayout(act);
            layout.setOrientation(LinearLayout.VERTICAL);
            ImageView iv = new ImageView(act);
            // The preview is half the screen width tall and spans the dialog width.
            final int size = AppUtils.getScreenWidth(act) / 2;
            layout.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            Glide.with(act).load(item.url).into(iv);
            Button save = new Button(act);
            save.setText(R.string.save);
            layout.addView(save);
            Button close = new Button(act);
            close.setText(android.R.string.cancel);
            layout.addView(close);
            // The dialog is shown first because the button listeners need the dialog object to
            // close it.
            final AlertDialog dialog = new AlertDialog.Builder(act).setView(layout).show();
            save.setOnClickListener(new TenorGifShareClickListener(act, adapter.handler, item, dialog));
            close.setOnClickListener(new TenorGifDismissClickListener(adapter.handler, item, dialog));
        }
    }
}
