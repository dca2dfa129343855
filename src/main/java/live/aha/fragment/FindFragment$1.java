package live.aha.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

final class FindFragment$1 extends RecyclerView.OnScrollListener {
    final FindFragment owner;
    final RecyclerView recycler;
    final FindFragment$FindListViewModel listModel;

    FindFragment$1(FindFragment fragment, RecyclerView view, FindFragment$FindListViewModel model) {
        this.owner = fragment;
        this.recycler = view;
        this.listModel = model;
    }

    /**
     * Fires on every scroll step, so repeated calls rely on the ViewModel's loading flag to drop
     * duplicates.
     */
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
