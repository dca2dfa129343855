package live.aha.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ba;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrabex.chatroulette.common.ListItemDecoration;
import com.renlevik.adapter.ContactsAdapter;

import live.alohanow.MainActivity;
import live.alohanow.MainSession;
import live.alohanow.R;

/**
 * Shows contacts from a cursor whose ViewModel outlives this fragment's views.
 */
public final class ContactsFragment extends Fragment {
    ContactsAdapter adapter;

    RecyclerView recyclerView;
    private MainSession session;


    public static ContactsFragment newInstance() {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        fragment.f(args);
        return fragment;
    }

    @Override
    public final View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_hotlist, container, false);
        // The layout root itself must be the RecyclerView, or this cast throws.
        recyclerView = (RecyclerView)view;
        recyclerView.b(new ListItemDecoration(o()));
        recyclerView.a(new ba());
        final LinearLayoutManager layoutManager = MainSession.newLayoutManager();
        recyclerView.a(layoutManager);
        return view;
    }

    @Override
    public final void i(Bundle savedInstanceState) {
        super.i(savedInstanceState);
        // The session guard builds the adapter only once per fragment instance. The host must be a
        // MainActivity.
        if (session == null) {
            MainActivity activity = (MainActivity)o();
            session = activity.getSession();
            MainActivity activity1 = (MainActivity)o();

            adapter = new ContactsAdapter(activity1, activity1.getSession(),
                    new ContactsFragment$1(this, activity1));
            // recyclerView comes from onCreateView, so this must run after the view is created.
            recyclerView.a(adapter);
        }

        ContactsFragment$ContactsViewModule model = ViewModelProviders.of(this).get(ContactsFragment$ContactsViewModule.class);
        // The observer is registered with this fragment on every call and hands each new cursor to
        // the adapter.
        model.getCursorSource().a(this, cursor -> submitCursor(cursor));
    }

    private void submitCursor(Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    /**
     * Null until the adapter is built.
     */
    public final ContactsAdapter getAdapter() {
        return adapter;
    }
}
