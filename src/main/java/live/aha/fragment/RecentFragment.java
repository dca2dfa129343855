package live.aha.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ba;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrabex.chatroulette.common.ListItemDecoration;
import com.renlevik.adapter.RecentAdapter;

import live.alohanow.MainActivity;
import live.alohanow.MainSession;
import live.alohanow.R;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Recent chats list fed by a cursor ViewModel. An empty list shows a placeholder.
 */
public final class RecentFragment extends Fragment {
    private RecyclerView recyclerView;
    private View emptyView;
    private RecentAdapter adapter;


    private MainSession session;

    public static final String[] PROJECTION = {"_id", "myself", "created"};

    public static RecentFragment newInstance() {
        RecentFragment fragment = new RecentFragment();
        Bundle args = new Bundle();
        fragment.f(args);
        return fragment;
    }

    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }

    @Override
    public final void i(Bundle savedInstanceState) {
        super.i(savedInstanceState);
        // Any exception outside the badge call ends setup without a trace.
        try {
            // The session guard builds the adapter and resets the badge once per fragment
            // instance. The host must be a MainActivity.
            if (session == null) {
                MainActivity activity = (MainActivity)o();
                session = activity.getSession();
                adapter = new RecentAdapter(activity, session);
                recyclerView.a(adapter);
                // A badge failure is swallowed here so the cursor observer below is still
                // registered.
                try {
                    // clear the launcher badge count
                    ShortcutBadger.a(activity.getApplicationContext(), 0);
                } catch (Exception ignored) {
                }
            }
            final RecentFragment$RecentListViewModule viewModel = ViewModelProviders.of(this).get(RecentFragment$RecentListViewModule.class);
            viewModel.getCursorSource().a(this, cursor -> submitCursor(cursor));
        } catch (Exception ignored) {
        }
    }

    /**
     * A null or empty cursor shows the empty view with the chats drawable. The adapter gets the
     * cursor either way.
     */
    private void submitCursor(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            ((TextView)emptyView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.empty_chats, 0, 0);
        }
        adapter.swapCursor(cursor);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chats, container, false);

        RecyclerView rv = view.findViewById(R.id.list_recent);
        rv.a(MainSession.newLayoutManager());
        rv.b(new ListItemDecoration(o()));
        rv.a(new ba());
        // recyclerView and emptyView must be set here before the cursor callbacks use them.
        recyclerView = rv;
        emptyView = view.findViewById(R.id.tv_empty);
        return view;
    }

    public final RecentAdapter getAdapter() {
        return adapter;
    }
}
