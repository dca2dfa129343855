/*
 * Shows two pages of liked users, received and sent, each a list bound to an id list held by the
 * ChatManager singleton, with tab labels taken from counters in AccountSession. onCreate wires the
 * pager to the tabs, requests the first batch through ChatManager and sends the results to
 * CountListener. Each page's fragment builds its own adapter in onViewCreated and stores it on the
 * activity. Adapters share a two-state mode that a long press toggles; the back key or a page
 * swipe returns the visible page to mode 0 through exitSelectionMode. Removing a row updates the
 * local list and counter at once, while the removal request runs on AccountSession.executor.
 */
package live.alohanow;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.MyViewHolder;
import common.customview.SlidingTabStrip;
import common.customview.ZoomOutPageTransformer2;

import app.billing.ActivityNavigator;
import app.callbacks.TabAdapter;
import app.callbacks2.ChatRowBinder;
import app.chat.request.RemoveLikeRequest;
import app.chatutil.SessionPrefs;
import app.effect.UserProfile;
import app.theme.ThemeHelper;
import app.adapter.BlockItemHolder;
import app.ui.DividerDecoration;
import callback.ProfileCallback;
import callback.UpdateCallback;

import java.util.List;

public class LikesActivity extends SwipeActionBarActivity {

	/**
	 * Page indexes double as list kinds: position 0 is received and 1 is sent, matching the value
	 * each fragment stores in type.
	 */
	private static final int KIND_SENT = 1;
	public static final int KIND_RECEIVED = 0;
	private TabLayout tabLayout;
	private ViewPager2 viewPager;
	/**
	 * Set by LikesListFragment.onViewCreated, so it is null until that page's view exists.
	 */
	private ReceivedAdapter receivedAdapter;
	private SentAdapter sentAdapter;

	private LikesPagerAdapter pagerAdapter;



	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		setContentView(R.layout.activity_likes);
		setSupportActionBar(findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		final View iconView = findViewById(R.id.iv_floating_logo);

		viewPager = findViewById(R.id.viewpager);
		pagerAdapter = new LikesPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		tabLayout = findViewById(R.id.sliding_tabs);
		tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.tv_color_disable), ContextCompat.getColor(this, android.R.color.white));
		tabLayout.setSelectedTabIndicatorColor(SlidingTabStrip.DEFAULT_SELECTED_INDICATOR_COLOR);
		tabLayout.removeAllTabs();
		// attach creates one tab per pager item, two here. refreshTabCounts below reads tabs 0 and
		// 1, so it must run after this.
		final TabLayoutMediator tlm = new TabLayoutMediator(tabLayout, viewPager, true, new TabAdapter(4));
		tlm.attach();
		viewPager.setPageTransformer(new ZoomOutPageTransformer2());

		refreshTabCounts();


		viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
				// Any scroll movement, even part of a swipe, ends selection mode on the visible
				// page.
				MainPageController.centerTabView(viewPager, position, positionOffset, iconView);
				exitSelectionMode();
			}

			@Override
			public void onPageSelected(final int position) {
			getSupportActionBar().setTitle(position == 0?R.string.likes_received:R.string.likes_sent);

			}
		});



		final ChatManager cm = ChatManager.getInstance();
		// First load. Its results reach updateListener, which acts only on result 0; the scroll
		// listener in LikesListFragment asks for later batches.
		cm.fetchList(this, 2, 0, updateListener);


		final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted under this id.
		nm.cancel(79799);
		final String[] prefKeys = SessionPrefs.languages;
		final SharedPreferences prefs = getSharedPreferences("rxs", MODE_PRIVATE);
		// Deletes one key from the private "rxs" preferences; apply writes the change in the
		// background.
		prefs.edit().remove("lZu").apply();
	}

	/**
	 * Handed to ChatManager.registerListener for rows whose profile is not yet known or is a
	 * system account.
	 */
	private ProfileCallback pageListener = new DataListener(this);

	final static class DataListener implements ProfileCallback {
		final LikesActivity this$0;

		DataListener(final LikesActivity outer) {
			this$0 = outer;
		}

		@Override
		public final void onResult(final int rt, final UserProfile data) {
			// Only result 0 posts UiTaskRunner to the main thread; other results are dropped.
			if (rt == 0) {
				this$0.runOnUiThread(new UiTaskRunner(this, 0));
			}
		}
	}

	/**
	 * Static accessors for helper classes; each returns null until its page's fragment has created
	 * the adapter.
	 */
	static ReceivedAdapter getReceivedAdapter(final LikesActivity a) {
		return a.receivedAdapter;
	}

	static SentAdapter getSentAdapter(final LikesActivity a) {
		return a.sentAdapter;
	}

	/**
	 * The received tab shows AccountSession.zoneCount and the sent tab shows zoneSlots; the remove
	 * handlers decrement these and then call here.
	 */
	private void refreshTabCounts(){
		tabLayout.getTabAt(KIND_RECEIVED).setText(String.valueOf(AccountSession.zoneCount));
		tabLayout.getTabAt(KIND_SENT).setText(String.valueOf(AccountSession.zoneSlots));
	}


	private final UpdateCallback updateListener = new CountListener(this);

	final static class CountListener implements UpdateCallback {
		final LikesActivity this$0;

		CountListener(final LikesActivity outer) {
			this$0 = outer;
		}

		@Override
		public final void onUpdate(final int result, final Object data) {
			// On any nonzero result nothing is posted to the UI thread.
			if (result != 0) {
				return;
			}
			this$0.runOnUiThread(new DispatchRunner(0, this, data));
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back first leaves selection mode. Only when the visible page was not in mode 1 does it
		// reach the default handling.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			if (exitSelectionMode()){
				return true;
			}
		}
		return super.onKeyDown(keyCode,event);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				ActivityNavigator.finishWithTransition(this, false);
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Finds the fragment whose type equals the current page; fragments still at -1 have no adapter
	 * yet and never match. Returns true only if it moved that page's adapter from mode 1 to 0, so
	 * callers know the event was used. Any exception, such as a failed cast, gives false.
	 */
	public final boolean exitSelectionMode(){
		 try {
			 final List<Fragment> fragments=getSupportFragmentManager().getFragments();
			 LikesListFragment fragment=null;
			 for (Fragment f:fragments){
				 if (!(f instanceof LikesListFragment))continue;
				 if (viewPager.getCurrentItem() == ((LikesListFragment)f).type){
					 fragment = (LikesListFragment)f;
					 break;
				 }
			 }
			 if (fragment==null)return false;
			 if (((LikesListFragment)fragment).type == 0){
				 final ReceivedAdapter adapter = (ReceivedAdapter) ((LikesListFragment)fragment).adapter;
				 if (adapter.mode==1) {
					 adapter.setMode(0);
					 return true;
				 }
			 }else if (((LikesListFragment)fragment).type == 1){
				 final SentAdapter adapter = (SentAdapter) ((LikesListFragment)fragment).adapter;
				 if (adapter.mode==1) {
					 adapter.setMode(0);
					 return true;
				 }
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
			 return false;
		 }
		return false;
	}

	/**
	 * Builds a new LikesListFragment for each page with its position in the arguments; that
	 * position becomes the fragment's type.
	 */
	public static final class LikesPagerAdapter extends FragmentStateAdapter {

		public LikesPagerAdapter(final FragmentActivity acivity) {
			super(acivity);
		}

		@NonNull
		@Override
		public final Fragment createFragment(final int position) {
			final Fragment frag = new LikesListFragment();
			final Bundle args = new Bundle();
			args.putInt("live.aha.dt", position);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public final int getItemCount() {
			// Fixed at two pages, received then sent.
			return 2;
		}
	}

	public static class LikesListFragment extends Fragment {
		RecyclerView.Adapter adapter;
		RecyclerView recyclerView;
		/**
		 * Stays -1 until onViewCreated assigns the real kind; the scroll listener and
		 * exitSelectionMode skip fragments still at -1.
		 */
		int type=-1;

		@Override
		public final View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
									   final Bundle savedInstanceState) {
			// Inflate the layout for this fragment
			recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_more, container, false);
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {
					if (type == -1) return;
					final LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
					final int firstVisibleItem = llm.getChildCount();
					final int visibleItemCount = llm.getItemCount();
					final int lastVisibleItem = llm.findLastCompletelyVisibleItemPosition();
					// Loads more when scrolling stops, the layout has at least one child and the
					// last fully visible item is the last one. For 20 items with position 19 fully
					// visible, 19 >= 19 holds and the request passes 20 as the count argument.
					if ((firstVisibleItem > 0) && (newState == RecyclerView.SCROLL_STATE_IDLE) && (lastVisibleItem >= (visibleItemCount - 1))) {
						ChatManager.getInstance().fetchList(getActivity(), type, adapter.getItemCount(), ((LikesActivity) getActivity()).updateListener);
					}
				}
			});
			return recyclerView;
		}

		@Override
		public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
			super.onViewCreated(view, savedInstanceState);
			// Defaults to KIND_RECEIVED when the argument is absent.
			final int type = getArguments().getInt("live.aha.dt", KIND_RECEIVED);

			if (type==KIND_RECEIVED) {
				// Stored on the activity so its static accessors can return it.
				adapter = new ReceivedAdapter((LikesActivity) getActivity());
				((LikesActivity)getActivity()).receivedAdapter=(ReceivedAdapter) adapter;
			}else{
				adapter = new SentAdapter((LikesActivity) getActivity());
				((LikesActivity)getActivity()).sentAdapter=(SentAdapter) adapter;
			}
			recyclerView.setAdapter(adapter);
			// Set last, so fetching on scroll and exitSelectionMode only see this fragment once an
			// adapter is attached.
			this.type=type;

		}

	}

	/**
	 * Lists ChatManager.offlineIds. Mode 0 is normal browsing and mode 1 is selection, in which
	 * remove buttons get their row position.
	 */
	final static class ReceivedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements View.OnClickListener, View.OnLongClickListener {

		private final LikesActivity activity;
		private final LayoutInflater inflater;
		private int mode=0;

		ReceivedAdapter(final LikesActivity aty){
			activity  =  aty;
			inflater = activity.getLayoutInflater();
		}

		@Override
		public final int getItemCount() {
			// A null id list shows as zero rows.
			return ChatManager.getInstance().offlineIds == null ?  0:ChatManager.getInstance().offlineIds.size();
		}


		final void setMode(final int mode){
			this.mode=mode;
			notifyDataSetChanged();
		}
		@Override
		public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
			final MyViewHolder mvh=(MyViewHolder)holder;
			final BlockItemHolder vh=(BlockItemHolder) mvh.vh;
			// The row position is kept as the tag so onClick can look up the id.
			mvh.itemView.setTag(position);
			final String uid = ChatManager.getInstance().offlineIds.get(position);
			final ChatManager cm=ChatManager.getInstance();
			final UserProfile up = cm.findUser(activity, uid);
			// For unknown or system-account users, pageListener is registered so their later
			// result reaches DataListener.
			if ( (up == null)  || up.isSystemAccount()) {
				ChatManager.getInstance().registerListener(activity, uid, activity.pageListener);
			}
			// The remove button gets the position tag only in mode 1.
			if (mode==1){
				vh.removeButton.setTag(position);
			}

			if (up !=null){
				ChatRowBinder.bindChatRow(activity, up, vh, ChatRowBinder.MODE_NO_CURSOR, mode, updateListener);
			}else{
				// Without a profile, a placeholder UserProfile built from the id is bound instead.
				ChatRowBinder.bindChatRow(activity, new UserProfile(uid, "", 1), vh, ChatRowBinder.MODE_NO_CURSOR,mode,  updateListener);
			}
		}


		/**
		 * Passed to bindChatRow; a result of 0 posts NotifyRunnable on the main thread.
		 */
		private UpdateCallback updateListener = new RefreshCallback(this);

		final static class RefreshCallback implements UpdateCallback {
			final ReceivedAdapter outer;

			RefreshCallback(final ReceivedAdapter outer) {
				this.outer = outer;
			}

			@Override
			public void onUpdate(int rt, Object data) {
				if (rt != 0) return;
				outer.activity.runOnUiThread(new NotifyRunnable(this, 1));
			}
		}

		@Override
		public final void onClick(@NonNull final View v) {
			// The row and its remove button share this listener and both carry the position tag;
			// the view id tells them apart.
			final int position = (Integer) v.getTag();
			final int vid = v.getId();
			if (vid == R.id.bt_remove) {
				// The id is read before the list removal, because removal shifts later rows down
				// one place. Example: removing position 2 of 5 sends the request for that id,
				// leaves 4 rows and drops zoneCount from 3 to 2 before the tab text is rewritten.
				final String uid = ChatManager.getInstance().offlineIds.get(position);
				AccountSession.executor.execute(new RemoveLikeRequest(1 , activity, uid));
				ChatManager.getInstance().offlineIds.remove(position);
				notifyItemRemoved(position);
				notifyDataSetChanged();
				// Floored at zero so the tab never shows a negative count.
				if (AccountSession.zoneCount > 0 ) {
					AccountSession.zoneCount--;
				}
				activity.refreshTabCounts();
				return;
			}else if (mode==1){
				this.setMode(0);
				return;
			}
			ActivityNavigator.openUserProfile(activity,1, ChatManager.getInstance().offlineIds.get(position));
		}

		@Override
		public final boolean onLongClick(final View v) {
			final Vibrator vi = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
			// Waits 100 ms, then vibrates for 80 ms; the repeat index -1 plays it once.
			final long[] pattern = {100, 80};
			vi.vibrate(pattern, -1);
			// Toggles between modes 0 and 1; setMode already rebinds all rows.
			if (mode==0){
				setMode(1);
			}else{
				setMode(0);
			}
			notifyDataSetChanged();
			return true;
		}

		@NonNull
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
			final View v=inflater.inflate(R.layout.sub_select_child, parent, false);
			final MyViewHolder vh=new MyViewHolder(v);
			final BlockItemHolder vhh = ChatRowBinder.createRowHolder((ViewGroup) v, true);
			vhh.removeButton.setOnClickListener(this);
			vh.vh=vhh;
			v.setOnLongClickListener(this);

			v.setBackgroundResource(R.drawable.bkg_lv_selected);

			v.setOnClickListener(this);
			return vh;
		}
	}


	/**
	 * Lists ChatManager.onlineIds, with the same mode rules as ReceivedAdapter. A row tap here
	 * opens the profile even in mode 1.
	 */
	static final class SentAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

		private final LikesActivity activity;
		private final LayoutInflater inflater;
		SentAdapter(final LikesActivity aty){

			this.activity  =  aty;
			inflater = activity.getLayoutInflater();
		}


		@Override
		public final int getItemCount() {
			return ChatManager.getInstance().onlineIds == null ?  0:ChatManager.getInstance().onlineIds.size();
		}

		private int mode =0;
		final void setMode(final int mode){
			this.mode=mode;
			notifyDataSetChanged();
		}

		@Override
		public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
			final MyViewHolder mvh=(MyViewHolder)holder;
			final BlockItemHolder vh=(BlockItemHolder) mvh.vh;
			mvh.itemView.setTag(position);
			final String uid = ChatManager.getInstance().onlineIds.get(position);
			final ChatManager cm=ChatManager.getInstance();
			final UserProfile up = cm.findUser(activity, uid);
			if (mode==1){
				vh.removeButton.setTag(position);
			}

			if ( (up == null)  || up.isSystemAccount()) {
				ChatManager.getInstance().registerListener(activity, uid, activity.pageListener);
			}
			if (up !=null){
				ChatRowBinder.bindChatRow(activity, up, vh, ChatRowBinder.MODE_NO_CURSOR,mode, updateListener);
			}else{
				ChatRowBinder.bindChatRow(activity, new UserProfile(uid, "", 1), vh, ChatRowBinder.MODE_NO_CURSOR,mode, updateListener);
			}
		}
		private UpdateCallback updateListener = new RefreshCallback(this);

		final static class RefreshCallback implements UpdateCallback {
			final SentAdapter outer;

			RefreshCallback(final SentAdapter outer) {
				this.outer = outer;
			}

			@Override
			public void onUpdate(int rt, Object data) {
				if (rt != 0) return;
				outer.activity.runOnUiThread(new DispatchRunnable(this, 2));
			}
		}

		@Override
		public final void onClick(@NonNull final View v) {
			final int position = (Integer) v.getTag();
			final int vid = v.getId();
			if (vid == R.id.bt_remove) {
				final String uid = ChatManager.getInstance().onlineIds.get(position);
				// Same removal path as ReceivedAdapter, but against onlineIds, passing 0 rather
				// than 1 to RemoveLikeRequest and decrementing zoneSlots.
				AccountSession.executor.execute(new RemoveLikeRequest(0, activity, uid));
				ChatManager.getInstance().onlineIds.remove(position);
				notifyItemRemoved(position);
				notifyDataSetChanged();
				// Floored at zero like zoneCount.
				if ( AccountSession.zoneSlots > 0 )AccountSession.zoneSlots--;
				activity.refreshTabCounts();
				return;
			}
			// Reached for any tap that is not on the remove button.
			ActivityNavigator.openUserProfile(activity,1, ChatManager.getInstance().onlineIds.get( position ));
		}

		@Override
		public final boolean onLongClick(final View v) {
			final Vibrator vi = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
			final long[] pattern = {100, 80};
			vi.vibrate(pattern, -1);
			if (mode==0){
				setMode(1);
			}else{
				setMode(0);
			}
			notifyDataSetChanged();
			return true;
		}

		@NonNull
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
			final View v=inflater.inflate(R.layout.sub_select_child, parent, false);
			final MyViewHolder vh=new MyViewHolder(v);

			final BlockItemHolder vhh = ChatRowBinder.createRowHolder((ViewGroup) v, true);
			vh.vh=vhh;
			v.setOnLongClickListener(this);
			vhh.removeButton.setOnClickListener(this);
			v.setBackgroundResource(R.drawable.bkg_lv_selected);
			// Unlike ReceivedAdapter, rows here also pass through ThemeHelper.tintView.
			ThemeHelper.tintView(v);
			v.setOnClickListener(this);
			return vh;
		}
	}







}
