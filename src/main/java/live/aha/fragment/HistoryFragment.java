package live.aha.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlevik.adapter.HistoryAdapter;

import live.alohanow.MainActivity;
import live.alohanow.R;

/**
 * Shows match history in a grid fed by a cursor ViewModel.
 */
public final class HistoryFragment extends Fragment {
    private RecyclerView recyclerView;
    private View emptyView;
    private HistoryAdapter adapter;
    private View rootView;

    public static HistoryFragment newInstance() {
        final HistoryFragment fragment = new HistoryFragment();
        return fragment;
    }

    @Override
    public final void i(Bundle savedInstanceState) {
        super.i(savedInstanceState);
        try {
            final HistoryFragment$MatchHistoryViewModel viewModel = ViewModelProviders.of(this).get(HistoryFragment$MatchHistoryViewModel.class);
            // Errors while wiring the ViewModel are printed and leave the list unobserved.
            viewModel.getCursorSource().a(this, cursor -> submitCursor(cursor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitCursor(Cursor cursor) {
        // A null or empty cursor shows the empty view. The adapter still receives the cursor
        // either way.
        if (cursor != null && cursor.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            ((TextView)emptyView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.empty_history, 0, 0);
        }
        adapter.swapCursor(cursor);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        recyclerView = rootView.findViewById(R.id.list_history);
        // Grid built with a span of 3.
        final GridLayoutManager layoutManager = new GridLayoutManager(3);
        recyclerView.a(layoutManager);
        // The host must be a MainActivity.
        adapter = new HistoryAdapter(o(), ((MainActivity)o()).getSession());
        recyclerView.a(adapter);
        // adapter and emptyView are set here and used by submitCursor, so the view must exist
        // before cursors arrive.
        emptyView = rootView.findViewById(R.id.tv_empty);
        return rootView;
    }

    public final HistoryAdapter getAdapter() {
        return adapter;
    }


}
