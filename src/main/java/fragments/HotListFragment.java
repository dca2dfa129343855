package fragments;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.lifecycle.CursorSource;
import com.velbetro.sayhi.lifecycle.CursorViewModel;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.effect.UserProfile;
import app.social.ui.FriendListAdapter;
import app.ui.DividerDecoration;
import live.alohanow.MainActivity;
import live.alohanow.MainPageController;
import live.alohanow.R;
import provider.ContactContract;

/**
 * The hot list page of the main screen: the user's friends (contact rows), shown through
 * FriendListAdapter from a cursor whose ViewModel outlives this fragment's views.
 */
public final class HotListFragment extends Fragment {
    FriendListAdapter adapter;

    RecyclerView recyclerView;

    public static HotListFragment newInstance() {
        HotListFragment fragment = new HotListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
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
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        final LinearLayoutManager layoutManager = MainPageController.createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a MainActivity whose main page is built.
        MainActivity activity1 = (MainActivity)getActivity();
        adapter = new FriendListAdapter(activity1, activity1.getHomeController(),
                new RowClickListener(this, activity1));
        recyclerView.setAdapter(adapter);

        ContactsViewModel model = new ViewModelProvider(this).get(ContactsViewModel.class);
        // Each new cursor is handed to the adapter.
        model.getCursorSource().observe(getViewLifecycleOwner(), cursor -> adapter.swapCursor(cursor));
    }

    /**
     * Null until the adapter is built.
     */
    public final FriendListAdapter getAdapter() {
        return adapter;
    }

    /** A tap on a friend row. */
    static final class RowClickListener implements View.OnClickListener {
        final HotListFragment fragment;
        final MainActivity activity;

        RowClickListener(HotListFragment fragment, MainActivity activity) {
            this.fragment = fragment;
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            int p = fragment.recyclerView.getChildAdapterPosition(view);
            // A position of -1 is ignored.
            if (p == -1) return;

            // While the adapter is in a non-zero mode, a click only resets the mode and opens nothing.
            if (fragment.adapter.getEditMode() != 0) {
                fragment.adapter.setEditMode(0, 0);
                return;
            }
            UserProfile friend = fragment.adapter.getItem(p);
            if (friend == null) return;

            // Reserved ids open their chat screen. All others open the profile.
            if (AppUtils.isReservedId(friend.userId)) {
                ActivityNavigator.openChat(activity, friend);
            } else {
                ActivityNavigator.openProfileWithPosition(activity, friend, 4);
            }
        }
    }

    /** The contact rows (id, type, last update, dis). */
    public static final class ContactsCursorSource extends CursorSource {
        public ContactsCursorSource(Application application) {
            super(application);
        }

        @Override
        public Uri getUri() {
            return ContactContract.CONTENT_URI;
        }

        @Override
        public String[] getProjection() {
            return ChatHelper.SUMMARY_COLUMNS;
        }
    }

    public static class ContactsViewModel extends CursorViewModel<ContactsCursorSource> {
        public ContactsViewModel(Application application) {
            super(application);
        }

        public final ContactsCursorSource getCursorSource() {
            return source;
        }

        @Override
        protected final ContactsCursorSource createSource(Application application) {
            return new ContactsCursorSource(application);
        }
    }
}
