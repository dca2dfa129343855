/*
 * Shows match records in a three-column grid. onCreateView builds the RecyclerView and a
 * HistoryAdapter bound to the hosting MainActivity and its home controller. onViewCreated runs
 * after that, so adapter and emptyView already exist when it obtains MatchHistoryViewModel and
 * observes its MatchHistorySource. Each emitted cursor goes through submitCursor to the adapter,
 * while the ViewModel closes the source's cursor when it is cleared. Edit mode lives in the
 * adapter and drives the main page's edit bar and the activity's floating action button.
 */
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velbetro.sayhi.lifecycle.CursorSource;
import com.velbetro.sayhi.lifecycle.CursorViewModel;

import adapters.ClickTarget;
import app.adapter.BlockItemHolder;
import app.billing.ActivityNavigator;
import app.callbacks2.ChatRowBinder;
import app.effect.UserProfile;
import app.theme.ThemeHelper;
import callback.UpdateCallback;
import common.customview.MyViewHolder;
import live.alohanow.MainActivity;
import live.alohanow.MainPageController;
import live.alohanow.R;
import provider.RecordContract;

/**
 * The history page of the main screen: match history in a grid fed by a cursor ViewModel.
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
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If wiring the ViewModel fails, the error is printed and the grid stays empty, because
        // the adapter reports zero items without a cursor.
        try {
            // A provider scoped to the fragment returns the same ViewModel, and so the same cursor
            // source, across configuration changes. Observing with the view lifecycle owner stops
            // delivery when the view is destroyed and delivers the latest cursor to a new view.
            final MatchHistoryViewModel viewModel = new ViewModelProvider(this).get(MatchHistoryViewModel.class);
            viewModel.getCursorSource().observe(getViewLifecycleOwner(), cursor -> submitCursor(cursor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for each cursor the source emits. A null or zero-row cursor shows the empty view with
     * the empty-history drawable above its text. The adapter gets the cursor in every case, so a
     * null cursor clears the grid.
     */
    private void submitCursor(Cursor cursor) {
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
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // The host must be a MainActivity whose main page is built.
        final MainActivity activity = (MainActivity) getActivity();
        adapter = new HistoryAdapter(activity, activity.getHomeController());
        recyclerView.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.tv_empty);
        return rootView;
    }

    public final HistoryAdapter getAdapter() {
        return adapter;
    }

    /** The match records, newest first. */
    public static final class MatchHistorySource extends CursorSource {
        /**
         * HistoryAdapter reads these columns by index: 0 is the row id used for deletion, 1, 2 and
         * 4 build the UserProfile, and 3 is the avatar file. Index 5 is not read by the adapter
         * but names the column used for sorting.
         */
        static final String[] PROJECTION = {"_id", "hino", "name", "img", "gender", "created"};

        public MatchHistorySource(Application application) {
            super(application);
        }

        @Override
        public Uri getUri() {
            return RecordContract.CONTENT_URI;
        }

        @Override
        public String[] getProjection() {
            return PROJECTION;
        }

        @Override
        public String getSortOrder() {
            return "created DESC";
        }
    }

    public static class MatchHistoryViewModel extends CursorViewModel<MatchHistorySource> {
        public MatchHistoryViewModel(Application application) {
            super(application);
        }

        public final MatchHistorySource getCursorSource() {
            return source;
        }

        /**
         * Runs inside the CursorViewModel constructor, before this subclass's own fields are set
         * up. It uses getApplication(), which the AndroidViewModel super call has already set.
         */
        @Override
        protected final MatchHistorySource createSource(Application application) {
            return new MatchHistorySource(getApplication());
        }
    }

    /**
     * One cell per match record: the partner's avatar and name. A tap opens the partner's
     * profile; a long press toggles the edit mode, in which a cell's remove button deletes that
     * record.
     */
    public static final class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener, View.OnLongClickListener, ClickTarget, UpdateCallback {
        private final MainActivity activity;
        private final MainPageController controller;
        private final LayoutInflater inflater;
        /** Columns as in MatchHistorySource.PROJECTION. */
        private Cursor cursor;
        /**
         * 0 means normal browsing and any other value means edit mode. The value is passed to
         * ChatRowBinder on every bind, so changing it needs a full rebind.
         */
        private int selectionMode = 0;

        public HistoryAdapter(MainActivity activity, MainPageController controller) {
            this.activity = activity;
            this.controller = controller;
            this.inflater = activity.getLayoutInflater();
        }

        /**
         * The identity check means that re-emitting the same cursor causes no redraw. The previous
         * cursor is not closed here.
         */
        public void swapCursor(Cursor cursor) {
            if (cursor == this.cursor)
                return;
            this.cursor = cursor;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A cursor closed elsewhere, for example by the ViewModel's onCleared, is dropped, so
            // the grid reports zero items instead of reading a closed cursor.
            if (cursor != null && cursor.isClosed()) {
                cursor = null;
            }
            return cursor == null ? 0 : cursor.getCount();
        }

        /**
         * Moves the shared cursor, so callers must not rely on its earlier position. The avatar
         * file is set only when column 3 is non-null; otherwise the profile keeps whatever
         * UserProfile sets.
         */
        private UserProfile getItem(int position) {
            cursor.moveToPosition(position);
            final UserProfile profile = new UserProfile(cursor.getString(1), cursor.getString(2), cursor.getInt(4));
            final String img = cursor.getString(3);
            if (img != null) {
                profile.avatarFile = img;
            }
            return profile;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell and its remove button share this adapter as listener; onClick tells them
            // apart by view id. Cells also get this adapter as long-click listener.
            View view = inflater.inflate(R.layout.sub_select_child, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            BlockItemHolder bh = ChatRowBinder.createRowHolder((ViewGroup) view, false);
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
            ChatRowBinder.bindChatRow(activity, getItem(position), bh, ChatRowBinder.MODE_HIDDEN, selectionMode, this);
            // The tag is reset on every bind, so a recycled remove button reports the position it
            // is showing now.
            bh.removeButton.setTag(position);
        }

        @Override
        public final void onClick(View v) {
            if (v.getId() == R.id.bt_remove) {
                // the remove button carries its row position as tag
                final int position = ((Integer) v.getTag()).intValue();
                // edit mode: delete this record
                cursor.moveToPosition(position);
                // Deletes by the _id read from column 0. Nothing is redrawn here; the adapter
                // changes only through swapCursor, a mode change or onUpdate.
                activity.getContentResolver().delete(RecordContract.CONTENT_URI, "_id=?",
                        new String[]{String.valueOf(cursor.getLong(0))});
                return;
            }
            // While in edit mode, a tap only leaves it.
            if (selectionMode != 0) {
                setEditMode(0, 0);
                return;
            }
            // The position comes from the parent RecyclerView. NO_POSITION is returned while a
            // layout change is pending, and the tap is then ignored.
            final int position = ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
            if (position == RecyclerView.NO_POSITION) return;
            ActivityNavigator.openUserProfile(activity, 155, getItem(position).userId);
        }

        @Override
        public final boolean onLongClick(View v) {
            // The pattern waits 100 ms and then vibrates for 80 ms, and -1 means no repeat.
            // Returning true consumes the long press, so no click follows it. Each long press
            // flips between 0 and 1.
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
         * Mode 0 hides edit bar 0 and any other mode shows it. Every cell is then rebound so the
         * selection state redraws.
         */
        @Override
        public final void setEditMode(int mode, int extra) {
            selectionMode = mode;
            // Expects the activity layout to contain R.id.fab. The button is hidden while editing
            // and shown again when leaving edit mode.
            FloatingActionButton fab = activity.findViewById(R.id.fab);
            if (mode == 0) {
                controller.toggleEditBar(0, false);
                fab.show();
            } else {
                controller.toggleEditBar(0, true);
                fab.hide();
            }
            notifyDataSetChanged();
        }

        /** An avatar download finished: redraw on success. */
        @Override
        public void onUpdate(int code, Object data) {
            if (code == 0) {
                // The redraw is posted with runOnUiThread, so the callback can arrive on any
                // thread.
                activity.runOnUiThread(this::notifyDataSetChanged);
            }
        }
    }
}
