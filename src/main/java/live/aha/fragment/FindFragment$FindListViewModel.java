package live.aha.fragment;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.w;

import com.melrabex.chatroulette.data.loader.FindListLoader;
import com.melrabex.chatroulette.structs.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the find results. refresh(true) reuses cached loader results when present, and
 * refresh(false) always asks the loader.
 */
public class FindFragment$FindListViewModel extends AndroidViewModel {
    private final w<List<UserInfo>> results = new w<>();
    private boolean loading = false;

    public FindFragment$FindListViewModel(Application application) {
        super(application);
    }

    public final LiveData<List<UserInfo>> getResults() {
        return results;
    }

    private void fetchList() {
        // Only one fetch runs at a time. A call made while one is pending returns without
        // fetching.
        synchronized (this) {
            if (loading) {
                return;
            } else {
                loading = true;
            }
        }
        FindListLoader.load(getApplication(), (code, o) -> {
            synchronized (this) {
                // The flag clears before results are published, so a new fetch may start right
                // away.
                loading = false;
            }
            // With no cached results, an empty list is published rather than nothing.
            if (FindListLoader.lastResults == null) {
                results.a(Collections.emptyList());
                return;
            }

            // A new list instance is published each time rather than FindListLoader.lastResults
            // itself.
            List<UserInfo> newList = new ArrayList<>(FindListLoader.lastResults.size() + 1);
            for (int i = 0; i < FindListLoader.lastResults.size(); ++i) {
                newList.add(FindListLoader.lastResults.get(i));
            }
            results.a(newList);
        });
    }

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
