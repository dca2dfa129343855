/*
 * Shows the rows of one chat thread in pages of 100. onCreate resolves the target user and thread
 * key from the intent and adds a HistoryListFragment. The fragment builds its view through
 * createView, binds a ChatAdapter through bindTarget and calls loadPage. loadPage points a
 * HistoryViewModel's HistoryCursorLoader at the current offset and swaps each delivered cursor
 * into the adapter. The navigation buttons reach onClick, which moves the static offset and calls
 * loadPage again, while updatePageCount counts the thread's rows to set pageCount for the page
 * label.
 */
package com.velbetro.sayhi;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.ActivityNavigator;
import app.billing.PermissionManager;
import app.dialog2.MessageDetailsDialog;
import app.dialog2.MessageDialog;
import app.effect.UserProfile;
import com.velbetro.sayhi.lifecycle.CursorSource;
import provider.ChatContract;
import app.social.ui.ChatAdapter;
import app.theme.ThemeHelper;
import app.ui.ChatAdapterProvider;

import live.alohanow.MainPageController;
import live.alohanow.R;

public class HistoryActivity extends SwipeActionBarActivity implements View.OnClickListener, ChatAdapterProvider {

    /**
     * Row offset of the page on screen, always a multiple of 100 as onClick changes it. It is
     * static and so shared by every instance; onCreate resets it to 0.
     */
    private static int offset;
    private ChatAdapter adapter;
    private RecyclerView mListView;
    private TextView pageLabel;

    /**
     * Number of 100-row pages; 0 until updatePageCount has counted them, which onClick and
     * updatePageLabel treat as not yet known.
     */
    private int pageCount = 0;

    private ChatManager store;

    private UserProfile target;
    private HistoryListFragment listFragment;
    @Override
    public final ChatAdapter getChatAdapter() { return adapter; }

    private int threadId;
    private PermissionManager permissionHelper = null;

    /**
     * Counts the thread's rows on the calling thread and rounds up to whole pages, then posts the
     * label refresh to the main thread. The key rule matches loadPage: userId.hashCode() when
     * userId is non-empty, otherwise threadId.
     */
    public static void updatePageCount(HistoryActivity activity) {
        final Cursor cursor = activity.getContentResolver().query(ChatContract.CONTENT_URI,
                null,
                activity.target.userId.length()>0 ? ("title=" + activity.target.userId.hashCode())
                : ("title=" + activity.threadId), null,
                null
        );
        final int cursorCount = cursor.getCount();
        // Ceiling division: 250 rows gives 2, then the remainder of 50 bumps it to 3; 200 rows
        // gives exactly 2; 0 rows leaves 0.
        activity.pageCount = cursorCount / 100;
        if ((cursorCount % 100)!=0) {
            activity.pageCount++;
        }
        cursor.close();
        activity.runOnUiThread(new HistoryRefreshRunnable(activity));
    }

    /*---------------------------------------------------------------------------*/

    public static final class HistoryCursorLoader extends CursorSource {

        /**
         * Loads one 100-row page of the thread whose key is threadId; the offset starts at 0.
         */
        private int offset=0;
        private final long threadId;

        public HistoryCursorLoader(final Application application, final long threadId) {
            super(application);
            this.threadId = threadId;
        }

        @Override
        public final String[] getProjection() {
            return ChatActivity.HISTORY_PROJECTION;
        }

        @Override
        public final Uri getUri() {
            return ChatContract.CONTENT_URI;
        }

        @Override
        public final String getSelection() {
            // Matches rows whose title column equals the thread key, written straight into the
            // string because no selection arguments are used.
            return "title="+this.threadId;
        }

        @Override
        public final void prepare() {
        }

        @Override
        public final String getSortOrder() {
            // Paging rides on the sort order string: offset 200 yields "_id ASC limit 100 offset
            // 200", rows 201 to 300 in id order.
            return "_id ASC limit 100 offset " + this.offset;
        }
        /**
         * Reloads only on a real change, so a repeat call, including setOffset(0) on a fresh
         * loader, does nothing here.
         */
        public final void setOffset(final int offset) {
            if (this.offset == offset) {
                return;
            }
            this.offset=offset;
            reload(true);
        }
    }

    /*----------------------------------------------------------------------------*/
    
    public static final class HistoryViewModel extends AndroidViewModel {

        /**
         * The loader is created once per model, so it and its cursor live as long as the model,
         * with threadId fixed at construction.
         */
        public HistoryViewModel(final Application application, final long threadId) {
            super(application);
            loader = new HistoryCursorLoader(application, threadId);
        }

        /**
         * Closes the last cursor the loader delivered; getValue is null if nothing was ever
         * loaded.
         */
        @Override
        protected final void onCleared() {
            final Cursor cursor = this.loader.getValue();
            if (cursor != null) {
                cursor.close();
            }
        }
        /**
         * NewInstanceFactory can only call no-argument constructors, so this factory carries the
         * application and threadId into the model.
         */
        public static final class HistoryViewModelFactory extends ViewModelProvider.NewInstanceFactory {
            private final Application application;
            private final long threadId;

            public HistoryViewModelFactory(final Application application, final long threadId) {
                this.application = application;
                this.threadId = threadId;
            }

            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public final <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // Ignores modelClass and always builds a HistoryViewModel; the cast holds while
                // callers ask for that class, as loadPage does.
                return (T) new HistoryViewModel(application, this.threadId);
            }
        }
        protected final HistoryCursorLoader loader;
    }

    /*----------------------------------------------------------------------------*/
    
    public static class HistoryListFragment extends Fragment {


        /**
         * Set in onActivityCreated; loadPage reads the target, threadId and adapter through it, so
         * loadPage needs that to have run.
         */
        private HistoryActivity activity;
        public HistoryListFragment(){}
        public final void loadPage(final int newOffset) {
            final UserProfile target = activity.target;
            // Same key rule as updatePageCount: a non-empty userId's hashCode, widened to long,
            // otherwise the activity's threadId.
            final long threadId = target.userId.length()>0 ? target.userId.hashCode() : activity.threadId;
            final ViewModelProvider.NewInstanceFactory factory = new HistoryViewModel.HistoryViewModelFactory(getActivity().getApplication(), threadId);
            // The provider is scoped to this fragment, so later calls get the model made on the
            // first call, and the factory's threadId matters only then.
            final HistoryViewModel vm = new ViewModelProvider(this, factory).get(HistoryViewModel.class);

            final Observer<Cursor> observer = cursor ->{
                activity.adapter.swapCursor(cursor);
                updatePageLabel(activity);
            };
            vm.loader.observe(getViewLifecycleOwner(), observer);
            // Changing the offset triggers the reload, and the observer above then receives the
            // new page and relabels it.
            vm.loader.setOffset(newOffset);
        }

        /**
         * Runs after onCreateView, so createView has already set mListView and pageLabel, which
         * bindTarget and the observer use.
         */
        @Override
		public final void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            activity = (HistoryActivity) getActivity();

            // Must precede loadPage because the observer swaps cursors into the adapter that
            // bindTarget creates.
            bindTarget(activity, activity.target);

            loadPage(offset);
        }

        @Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup
				, Bundle savedInstanceState) {
			return createView((HistoryActivity) getActivity());
		}  	
    }


    /*----------------------------------------------------------------------------*/

    static View createView(HistoryActivity activity) {
        // Inflates the themed layout, routes four buttons to the activity's onClick and stacks the
        // list from the end so a page fills from the bottom.
        final View view = ThemeHelper.inflateThemedView(activity, R.layout.chat_history, false);

        view.findViewById(android.R.id.custom).setOnClickListener(activity);
        view.findViewById(android.R.id.message).setOnClickListener(activity);
        activity.pageLabel = view.findViewById(android.R.id.secondaryProgress);
        new Thread(new DispatchRunnable(activity, 1)).start();


        view.findViewById(android.R.id.candidatesArea).setOnClickListener(activity);
        view.findViewById(android.R.id.selectAll).setOnClickListener(activity);
        activity.mListView = view.findViewById(android.R.id.list);
        final LinearLayoutManager llm = MainPageController.createLayoutManager();
        llm.setStackFromEnd(true);
        activity.mListView.setLayoutManager(llm);
        return view;
    }

    /**
     * Shows a 1-based page over the total: offset 200 with pageCount 5 reads "3/5", and with
     * pageCount still 0 it reads "3/...".
     */
    static void updatePageLabel(HistoryActivity activity) {
        activity.pageLabel.setText(String.valueOf((offset / 100) + 1) + '/' + (activity.pageCount == 0 ? "..." : activity.pageCount));
    }

    /**
     * Needs mListView to exist already. It also records the user as AccountSession.currentUser,
     * inserts the user row when absent and shows the masked name as the subtitle.
     */
    static void bindTarget(HistoryActivity activity, UserProfile u) {
        activity.adapter = new ChatAdapter(activity, u, activity.mListView);
        activity.mListView.setAdapter(activity.adapter);

        AccountSession.currentUser = u;
        ChatHelper.insertUserIfAbsent(activity.getContentResolver(), u);

        activity.getSupportActionBar().setSubtitle(u.getMaskedName());
    }

    @Override
    public final void onClick(View v) {
        // Moves the offset by whole pages and reloads; listFragment is null only when the content
        // frame held some other fragment.
        switch (v.getId()){
            // Next page. With pageCount still 0 it always advances; otherwise only before the last
            // page: with 3 pages, offsets 0 and 100 advance and 200 stays.
            case android.R.id.message:
                if (pageCount==0) {
                    offset+=100;
                } else if (offset < (pageCount-1)*100){
                    offset+=100;
                } else {
                    break;
                }
                if (listFragment != null) {
                    listFragment.loadPage(offset);
                }
                break;
            // Previous page; at offset 0 it stops without reloading.
            case android.R.id.custom:
                if (offset >0){
                    offset-=100;
                } else {
                    break;
                }
                if (listFragment != null) {
                    listFragment.loadPage(offset);
                }
                break;
            case android.R.id.candidatesArea:
                offset=0;
                if (listFragment != null) {
                    listFragment.loadPage(offset);
                }
                break;
            // Last page: 3 pages gives offset 200, and pageCount 0 gives 0.
            case android.R.id.selectAll:
                offset=Math.max(pageCount-1, 0) *100;
                if (listFragment != null) {
                    listFragment.loadPage(offset);
                }
                break;
            // Any other view reloads the current page.
            default:
                if (listFragment != null) {
                    listFragment.loadPage(offset);
                }
                break;
        }
    }

    /**
     * Delegates to the two-argument form with no arguments bundle.
     */
    @Override
    protected final Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }

    /**
     * Invoke when we need to create dialog
     */
    @Override
    protected final Dialog onCreateDialog(int id, Bundle args) {
        // Ids not listed fall through to null.
        switch (id) {
            case 1189:
                return new MessageDialog(this, target, permissionHelper);

            case 1204:
                ChatHelper.setCurrentChatId(target.userId);
                return new ChatHelper.ReportAbuseDialog(this);

            case 1194:
                return new MessageDetailsDialog(this);
        }
        return null;
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final void onPause() {
        super.onPause();
    }

    @Override
    protected final void onResume() {
        super.onResume();
    }
    // mListView is null by default, we create it in createView
    @Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        // Cleared because offset is static; otherwise a new screen would open on the page an
        // earlier one left.
        offset = 0;
		store = ChatManager.getInstance();
        Intent i = getIntent();

        String userId = i.getStringExtra("live.aha.dt");
        this.target = ChatManager.findUser(this, userId);
        // An explicit thread extra wins; otherwise the key is userId.hashCode(), the same value
        // loadPage and updatePageCount use for a non-empty userId.
        if (i.hasExtra("live.aha.dt3")) {
            threadId = i.getIntExtra("live.aha.dt3", 0);
        } else {
            threadId = userId.hashCode();
        }
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(android.R.id.content);
        // Only adds the fragment when none exists. After a restore the manager re-adds it and
        // listFragment is taken from the one it restored.
        if (fragment == null) {
            listFragment = new HistoryListFragment();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(android.R.id.content, listFragment);
            ft.commit();
        } else if (fragment instanceof HistoryListFragment) {
            listFragment = (HistoryListFragment) fragment;
        }
        permissionHelper = new PermissionManager(this);
    }

    @Override
	public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The PermissionManager handles results first; the framework default runs when it returns
        // false or no manager exists.
        if (permissionHelper != null) {
            if (!permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
	public final boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items.
        return true;
    }

    @Override
	public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The up button leaves through ActivityNavigator; other items get the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityNavigator.finishWithTransition(this, false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
