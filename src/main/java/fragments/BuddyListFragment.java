package fragments;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.lifecycle.CursorSource;
import com.velbetro.sayhi.lifecycle.CursorViewModel;

import adapters.ClickTarget;
import app.adapter.BlockItemHolder;
import app.billing.ActivityNavigator;
import app.callbacks2.ChatRowBinder;
import app.effect.UserProfile;
import app.theme.ThemeHelper;
import app.ui.DividerDecoration;
import callback.UpdateCallback;
import common.customview.MyViewHolder;
import live.alohanow.MainActivity;
import live.alohanow.MainPageController;
import live.alohanow.R;
import me.leolin.shortcutbadger.ShortcutBadger;
import provider.SummaryContract;

/**
 * The buddy page of the main screen: recent chats (summary rows) fed by a cursor ViewModel. An
 * empty list shows a placeholder.
 */
public final class BuddyListFragment extends Fragment {
    private RecyclerView recyclerView;
    private View emptyView;
    private ChatListAdapter adapter;

    public static BuddyListFragment newInstance() {
        BuddyListFragment fragment = new BuddyListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any exception outside the badge call ends setup without a trace.
        try {
            // The host must be a MainActivity whose main page is built.
            MainActivity activity = (MainActivity)getActivity();
            adapter = new ChatListAdapter(activity, activity.getHomeController());
            recyclerView.setAdapter(adapter);
            // A badge failure is swallowed here so the cursor observer below is still
            // registered.
            try {
                // clear the launcher badge count
                ShortcutBadger.applyCount(activity.getApplicationContext(), 0);
            } catch (Exception ignored) {
            }
            final RecentListViewModel viewModel = new ViewModelProvider(this).get(RecentListViewModel.class);
            viewModel.getCursorSource().observe(getViewLifecycleOwner(), cursor -> submitCursor(cursor));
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
        rv.setLayoutManager(MainPageController.createLayoutManager());
        rv.addItemDecoration(new DividerDecoration(getActivity()));
        rv.setItemAnimator(new DefaultItemAnimator());
        // recyclerView and emptyView must be set here before the cursor callbacks use them.
        recyclerView = rv;
        emptyView = view.findViewById(R.id.tv_empty);
        return view;
    }

    public final ChatListAdapter getAdapter() {
        return adapter;
    }

    /** The summary rows (chat id, type, last update, dis), latest chat first. */
    public static final class RecentCursorSource extends CursorSource {
        public RecentCursorSource(Application application) {
            super(application);
        }

        @Override
        public Uri getUri() {
            return SummaryContract.CONTENT_URI;
        }

        @Override
        public String[] getProjection() {
            return ChatHelper.SUMMARY_COLUMNS;
        }

        @Override
        public String getSortOrder() {
            return "created DESC";
        }
    }

    public static class RecentListViewModel extends CursorViewModel<RecentCursorSource> {
        public RecentListViewModel(Application application) {
            super(application);
        }

        public final RecentCursorSource getCursorSource() {
            return source;
        }

        @Override
        protected final RecentCursorSource createSource(Application application) {
            return new RecentCursorSource(application);
        }
    }

    /**
     * Recent chats, one row per summary row: the partner's avatar, name and newest message. A tap
     * opens the chat; a long press toggles the edit mode, in which a row's remove button deletes
     * that chat from the list.
     */
    public static final class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener, View.OnLongClickListener, ClickTarget, UpdateCallback {
        private final MainActivity activity;
        private final MainPageController controller;
        private final LayoutInflater inflater;
        /** Column 0 holds the chat partner's id, read as a long. */
        private Cursor cursor;
        private int selectionMode = 0;

        public ChatListAdapter(MainActivity activity, MainPageController controller) {
            this.activity = activity;
            this.controller = controller;
            this.inflater = activity.getLayoutInflater();
        }

        public void swapCursor(Cursor cursor) {
            if (cursor == this.cursor)
                return;
            this.cursor = cursor;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A closed cursor is dropped here, so the list reports 0 items instead of reading it.
            if (cursor != null && cursor.isClosed()) {
                cursor = null;
            }
            return cursor == null ? 0 : cursor.getCount();
        }

        private String getUserId(int position) {
            cursor.moveToPosition(position);
            return String.valueOf(cursor.getLong(0));
        }

        private UserProfile getItem(int position) {
            final String userId = getUserId(position);
            final UserProfile profile = ChatManager.findUser(activity, userId);
            return profile != null ? profile : new UserProfile(userId, "", 1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.sub_select_child, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            BlockItemHolder bh = ChatRowBinder.createRowHolder((ViewGroup) view, true);
            bh.removeButton.setOnClickListener(this);
            holder.vh = bh;
            view.setBackgroundResource(R.drawable.bkg_lv_selected);
            ThemeHelper.tintView(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BlockItemHolder bh = (BlockItemHolder) ((MyViewHolder) holder).vh;
            final String userId = getUserId(position);
            UserProfile profile = ChatManager.findUser(activity, userId);
            if (profile == null) {
                // unknown partner: bind by id and ask for the profile; the answer redraws the list
                ChatManager.getInstance().registerListener(activity, userId, (code, user) -> onUpdate(code, user));
                profile = new UserProfile(userId, "", 1);
            }
            // mode 0 shows the newest stored message of the chat
            ChatRowBinder.bindChatRow(activity, profile, bh, 0, selectionMode, this);
            bh.removeButton.setTag(position);
        }

        @Override
        public final void onClick(View v) {
            if (v.getId() == R.id.bt_remove) {
                // the remove button carries its row position as tag
                final int position = ((Integer) v.getTag()).intValue();
                // edit mode: drop this chat from the list
                ChatHelper.deleteHistory(activity, getUserId(position));
                return;
            }
            // While in edit mode, a tap only leaves it.
            if (selectionMode != 0) {
                setEditMode(0, 0);
                return;
            }
            final int position = ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
            if (position == RecyclerView.NO_POSITION) return;
            ActivityNavigator.openChat(activity, getItem(position));
        }

        @Override
        public final boolean onLongClick(View v) {
            Vibrator vibrator = (Vibrator) activity.getSystemService("vibrator");
            vibrator.vibrate(new long[] { 100L, 80L }, -1);
            setEditMode(selectionMode == 0 ? 1 : 0, 0);
            return true;
        }

        @Override
        public final int getEditMode() {
            return selectionMode;
        }

        /**
         * Mode 0 hides edit bar 1 and any other mode shows it. Every row is then rebound so the
         * selection state redraws.
         */
        @Override
        public final void setEditMode(int mode, int extra) {
            selectionMode = mode;
            FloatingActionButton fab = activity.findViewById(R.id.fab);
            if (mode == 0) {
                controller.toggleEditBar(1, false);
                fab.show();
            } else {
                controller.toggleEditBar(1, true);
                fab.hide();
            }
            notifyDataSetChanged();
        }

        /** An avatar download or a profile lookup finished: redraw on success. */
        @Override
        public void onUpdate(int code, Object data) {
            if (code == 0) {
                activity.runOnUiThread(this::notifyDataSetChanged);
            }
        }
    }
}
