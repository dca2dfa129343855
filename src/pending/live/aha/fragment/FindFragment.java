/*
 * Shows a list of users from FindListLoader, fed through FindListViewModel's results. In d(), the
 * fragment sets up the list, its adapter and a scroll listener, observes the results, and either
 * refreshes at once or waits until AppUtils is ready. refresh(true) reuses
 * FindListLoader.lastResults when it has rows and fetches otherwise, while refresh(false) always
 * fetches. The ViewModel's loading flag keeps fetches from overlapping. maskValue is a standalone
 * helper that hides the end of a value unless its key is exempt.
 */
package live.aha.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrabex.chatroulette.common.ListItemDecoration;
import com.melrabex.chatroulette.structs.IdLists;

import app.billing.AppUtils;
import common.utils.IntentUtils;

import java.util.List;

import live.alohanow.R;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.w;
import com.melrabex.chatroulette.data.loader.FindListLoader;
import com.melrabex.chatroulette.structs.UserInfo;
import java.util.ArrayList;
import java.util.Collections;

public final class FindFragment extends Fragment {


    public static FindFragment newInstance() {
        FindFragment fragment = new FindFragment();
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find, container, false);
    }

    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        RecyclerView recyclerView = A().findViewById(android.R.id.list);
        recyclerView.b(new ListItemDecoration(o()));
        final LinearLayoutManager layoutManager = new LinearLayoutManager();
        recyclerView.a(layoutManager);
        FindListAdapter adapter = new FindListAdapter(o(), str -> showToast(str));
        recyclerView.a(adapter);
        final FindListViewModel model = ViewModelProviders.of(this).get(FindListViewModel.class);
        // Observers tied to this fragment are removed first, so repeated calls to d() do not stack
        // observers on the same results.
        model.getResults().removeObservers(this);
        model.getResults().observe(this, list -> submitList(adapter, list));
        recyclerView.b(new ScrollLoader(this, recyclerView, model));

        final View emptyView = A().findViewById(android.R.id.empty);
        // When not ready, the empty view shows only if the adapter has no items, and the clean
        // refresh waits until runWhenReady calls back.
        if (AppUtils.isReady()) {
            emptyView.setVisibility(View.GONE);
            if (adapter.a() == 0) {
                model.refresh(true);
            }
        } else {
            emptyView.setVisibility(adapter.a() == 0 ? View.VISIBLE : View.GONE);
            AppUtils.runWhenReady(() -> refreshList(model));
        }

        // Tapping the empty view works as a retry: it hides itself and asks for a clean refresh.
        emptyView.setOnClickListener(v -> {
            emptyView.setVisibility(View.GONE);
            model.refresh(true);
        });
    }


    private void showToast(String message) {
        IntentUtils.openById(o(), message, 0);
    }

    private static void submitList(FindListAdapter adapter, List list) {
        adapter.setItems(list);
    }

    private void refreshList(FindListViewModel model) {
        // The refresh is posted through runOnUiThread on o()'s result and is skipped when that
        // result is null.
        if (o() != null) {
            o().runOnUiThread(()
                    -> requestRefresh(model));
        }
    }

    private static void requestRefresh(FindListViewModel model) {
        model.refresh(true);
    }

    // hides the last characters of the value unless the key is exempt
    public static String maskValue(String key, String value) {

        // Empty keys, keys AppUtils treats as reserved, the key 10003 and keys in
        // IdLists.unmaskedIds all return the value unchanged.
        if (TextUtils.isEmpty(key) || AppUtils.isReservedId(key) || key.equals("10003")) {
            return value;
        }
        if (IdLists.unmaskedIds.contains(key)) {
            return value;
        }
        final int len = value.length();
        if (len == 0) {
            return value;
        }
        // Values longer than two characters lose their last two: 'abcdef' gives 'abcd**'. A
        // two-character value keeps its first: 'ab' gives 'a*'. A single character is returned as
        // is.
        if (len > 2) {
            return value.substring(0, len - 2) + "**";
        }
        return len == 2 ? value.substring(0, 1) + "*" : value;
    }

    /**
     * Calls refresh(false) on each onScrolled event whose end check holds. Repeated calls rely on
     * the ViewModel's loading flag to avoid duplicate fetches.
     */
    static final class ScrollLoader extends RecyclerView.OnScrollListener {
        final FindFragment owner;
        final RecyclerView recycler;
        final FindListViewModel listModel;

        ScrollLoader(FindFragment fragment, RecyclerView view, FindListViewModel model) {
            this.owner = fragment;
            this.recycler = view;
            this.listModel = model;
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager llm = (LinearLayoutManager) recycler.f();
            int p = llm.v();
            int count = llm.F();
            // load more when the end of the list is visible
            if (p + llm.l() >= count) {
                listModel.refresh(false);
            }
        }
    }

    /**
     * Results are held in a w, which getResults hands out as LiveData. The loading flag is checked
     * and set under this ViewModel's monitor, so a second fetch request returns while one is
     * running.
     */
    public static class FindListViewModel extends AndroidViewModel {
        private final w<List<UserInfo>> results = new w<>();
        private boolean loading = false;

        public FindListViewModel(Application application) {
            super(application);
        }

        public final LiveData<List<UserInfo>> getResults() {
            return results;
        }

        /**
         * The flag is cleared as soon as the loader calls back, before results.a runs. A null
         * lastResults passes an empty list; otherwise a new copy is passed, so observers get a
         * different list object than the loader's.
         */
        private void fetchList() {
            synchronized (this) {
                if (loading) {
                    return;
                } else {
                    loading = true;
                }
            }
            FindListLoader.load(getApplication(), (code, o) -> {
                synchronized (this) {
                    loading = false;
                }
                if (FindListLoader.lastResults == null) {
                    results.a(Collections.emptyList());
                    return;
                }

                List<UserInfo> newList = new ArrayList<>(FindListLoader.lastResults.size() + 1);
                for (int i = 0; i < FindListLoader.lastResults.size(); ++i) {
                    newList.add(FindListLoader.lastResults.get(i));
                }
                results.a(newList);
            });
        }

        /**
         * Example: after a load of 20 users, refresh(true) passes a copy of those 20 without
         * fetching, while refresh(false) asks the loader again. A clean refresh with no cached
         * rows also fetches.
         */
        public final void refresh(boolean clean) {
            if (clean) {
                if (FindListLoader.lastResults != null && FindListLoader.lastResults.size() > 0) {
                    List<UserInfo> newList = new ArrayList<>(FindListLoader.lastResults.size() + 1);
                    for (int i = 0; i < FindListLoader.lastResults.size(); ++i) {
                        newList.add(FindListLoader.lastResults.get(i));
                    }
                    results.a(newList);
                } else {
                    fetchList();
                }
            } else {
                fetchList();
            }
        }
    }
}
