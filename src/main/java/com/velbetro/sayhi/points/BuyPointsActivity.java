/*
 * Shows a two-page purchase screen: a ViewPager2 linked to tabs holds a list of point packs with a
 * VIP row, and an offer wall of apps fetched from the server. The activity owns the BillingManager
 * that the points list uses for purchases. It keeps the action bar subtitle showing the current
 * point balance and listens for the app's broadcasts while started. The points page updates from
 * EventBus IntValue events. The offer wall loads offers on a background executor into the shared
 * static OfferWall.offers list and redraws through runnables posted to the UI thread.
 */
package com.velbetro.sayhi.points;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.melrabex.chatroulette.request.BonusTask;
import com.melrabex.chatroulette.request.RequestSession;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.CustomAlertBuilderNew;
import common.customview.SlidingTabStrip;
import common.customview.ZoomOutPageTransformer2;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.billing.BillingManager;
import app.billing.IntValue;
import app.theme.ThemeHelper;
import app.effect.AvatarCache;
import app.chatutil.ServerUrls;
import dialogactions.DialogDismissListener;

import app.ui.DividerDecoration;
import callback.UpdateCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import live.alohanow.DailyBonusActivity;
import live.alohanow.R;
import live.alohanow.MainPageController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class BuyPointsActivity extends SwipeActionBarActivity {

	public static final int NONE = 0;

	/**
	 * Passes the result to the chat SDK first and ignores any failure there. It then redraws the
	 * subtitle with the balance, so the balance is current after a launched activity returns, such
	 * as the daily bonus screen started with request code 157.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			ChatHelper.getSdkInstance(this).onActivityResult(requestCode,resultCode,intent);
		} catch (Exception ignore) {}
		try {
			ChatManager.getInstance();
			getSupportActionBar().setSubtitle(getString(R.string.you_have_points_now, String.valueOf(AccountSession.getPoints())));
		}catch (Exception e){
			e.printStackTrace();
		}
	}



	private ViewPager2 pager;
	private TabLayout tabs;

	public PagerAdapter pagerAdapter;

	/**
	 * Set in onCreate and read by PointsFragment through getPointsManager when it builds its
	 * adapter, so it must exist before the fragments create their views.
	 */
	private BillingManager pointsManager;

	static BillingManager getPointsManager(BuyPointsActivity activity) {
		return activity.pointsManager;
	}

	/**
	 * Lets the page-scroll callback hand the pager to MainPageController.
	 */
	static ViewPager2 getPager(BuyPointsActivity activity) {
		return activity.pager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be inflated into this activity before any of the findViewById lookups
		// below.
		ThemeHelper.inflateThemedView(this, R.layout.buy_points,true);
		pointsManager = BillingManager.getInstance(this);
				// Set up the ViewPager with the sections adapter.
		pager = (ViewPager2) findViewById(R.id.viewpager);

		pagerAdapter = new PagerAdapter(this);

		pager.setAdapter(pagerAdapter);

		tabs = (TabLayout) findViewById(R.id.sliding_tabs);
		tabs.setTabTextColors(ContextCompat.getColor(this, R.color.tv_color_disable), ContextCompat.getColor(this, android.R.color.white));
		tabs.setSelectedTabIndicatorColor(SlidingTabStrip.DEFAULT_SELECTED_INDICATOR_COLOR);
		// Links tab titles to pages, with BuyPointsTabConfigurator filling each tab. The true flag
		// makes the mediator rebuild the tabs when the adapter's data changes.
		new TabLayoutMediator(tabs, pager, true, new BuyPointsTabConfigurator(this)).attach();
		pager.setPageTransformer(new ZoomOutPageTransformer2());

		View floatingLogo = findViewById(R.id.iv_floating_logo);
		// Selecting a page rebuilds the options menu. Scrolling passes the live position and
		// offset to MainPageController, which places the floating logo.
		pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

			@Override
			public void onPageSelected(int arg0) {
				invalidateOptionsMenu();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				MainPageController.centerTabView(getPager(BuyPointsActivity.this), position, positionOffset,floatingLogo);
			}
		});
	}

	/**
	 * Has two fixed pages. Page 0 is the points list, given argument live.aha.dt = 0; any other
	 * position, here only 1, is the offer wall.
	 */
	public static final class PagerAdapter extends FragmentStateAdapter {

		public PagerAdapter(FragmentActivity activity) {
			super(activity);
		}

		@Override
		public Fragment createFragment(int position) {
			if (position==0){
				PointsFragment fragment = new BuyPointsActivity.PointsFragment();
				Bundle args = new Bundle();
				args.putInt("live.aha.dt", 0);
				fragment.setArguments(args);
				return fragment;
			}
			return new OfferWallFragment();
		}

		@Override
		public int getItemCount() {
			return 2;
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home finishes the activity with the app's transition. action_lucky is consumed here with no
	 * further action, and anything else goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			ActivityNavigator.finishWithTransition(this, false);
			return true;
		}else if (itemId == R.id.action_lucky) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Cleared in onPause and set before super.onResume, so pointsReceiver ignores error broadcasts
	 * that arrive while the screen is started but not in front.
	 */
	boolean isResumed = true;

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
	}

	/**
	 * Unlike onStart, this sets the subtitle even when the balance is negative.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		ChatManager.getInstance();
		getSupportActionBar().setSubtitle(getString(R.string.you_have_points_now, String.valueOf(AccountSession.getPoints())));

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onResume() {
		isResumed = true;
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop, so the two calls must stay paired.
		// With RECEIVER_NOT_EXPORTED, only broadcasts from this app are delivered.
		ContextCompat.registerReceiver(this, pointsReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		ChatManager.getInstance();
		int result = AccountSession.getPoints();
		// A negative balance leaves the subtitle as it was. For example -1 skips the update, while
		// 0 shows zero points.
		if (result > -1) {
			getSupportActionBar().setSubtitle(getString(R.string.you_have_points_now, String.valueOf(result)));
		}

	}


	/**
	 * Acts only on live.aha.emsg while the activity is resumed. A dt extra of 127 refreshes via
	 * ChatHelper.refreshIfAlive and shows an error toast; any other value, including the default
	 * -1, does nothing. Any exception, such as a null action failing equals, also triggers the
	 * refresh.
	 */
	private final BroadcastReceiver pointsReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			final BuyPointsActivity me = BuyPointsActivity.this;

			try {
				final String action = intent.getAction();


                if (action.equals("live.aha.emsg")) {
                    if (!me.isResumed) {
                        return;
                    }
                    final int dt = intent.getIntExtra("live.aha.dt", -1);

                    if (dt == 127) {
                        ChatHelper.refreshIfAlive(me);
						AppUtils.showLongToast(R.string.error_try_later, me);
                    }
                }
            }catch(Exception e ) {
            	ChatHelper.refreshIfAlive(me);
				e.printStackTrace();
			}
		}
	};
	/**
	 * Built in the instance initializer below, which runs during construction, so it exists before
	 * onStart registers the receiver.
	 */
	private final IntentFilter filter;

	{
		filter = new IntentFilter();
		filter.addAction("live.aha.emsg");
	}


	/**
	 * Unregisters the receiver that onStart registered, then calls ChatHelper.refreshIfAlive.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(pointsReceiver);
		ChatHelper.refreshIfAlive(BuyPointsActivity.this);
	}



	/**
	 * Lists a daily-bonus entry followed by the offers in the static OfferWall.offers list. Offers
	 * load once when the activity is created; pull-to-refresh only hides the spinner.
	 */
	public static class OfferWallFragment extends androidx.fragment.app.Fragment implements SwipeRefreshLayout.OnRefreshListener {

		private SwipeRefreshLayout refreshLayout;

		private OfferAdapter adapter;

		public static final int NONE = 0;

		/**
		 * Static accessors that give UpdateRunnable the private adapter and refresh layout.
		 */
		static OfferAdapter getAdapter(OfferWallFragment fragment) {
			return fragment.adapter;
		}

		static SwipeRefreshLayout getRefreshLayout(OfferWallFragment fragment) {
			return fragment.refreshLayout;
		}


		/**
		 * Creating an instance starts the fetch. If RequestSession.checkConnectivity passes, a
		 * BonusTask with code 0 runs on AccountSession.executor and reports to an
		 * ActivityUpdateListener bound to this loader. The offers field holds only the items kept
		 * by this load.
		 */
		final class OfferLoader {
			private ArrayList<OfferWall.Offer> offers = null;

			OfferLoader(){
				final FragmentActivity context = getActivity();
				ActivityUpdateListener stateListener = new ActivityUpdateListener(this, context);
				if (RequestSession.checkConnectivity(context, stateListener)) {
					AccountSession.executor.execute(new BonusTask(0, context, stateListener));
				}
			}

			/**
			 * Handles only result 0. It reads arrays d, d2 and d3 in parallel by index: d gives
			 * the package id, d3 the description, and d2 an int passed to Offer. Packages already
			 * installed on the device are skipped. Each kept offer is inserted at index 0, so ids
			 * [a, b] give offers [b, a].
			 */
			public static void onResponse(OfferLoader me, Activity context, int result, Object data) {
				if (result != 0) {
					return;
				}
				try {
					final JSONObject o = (JSONObject) data;
					final JSONArray arr = o.getJSONArray("d");
					final JSONArray arrIcon = o.getJSONArray("d2");
					final JSONArray arrDesc = o.getJSONArray("d3");
					final int len = arr.length();
					// An empty d array leaves the shared list and the adapter untouched.
					if (len == 0) {
						return;
					}
					for (int i = 0; i < len; i++) {
						final String id = arr.getString(i);
						if (ChatHelper.isPackageInstalled(context, id)) continue;

						final OfferWall.Offer item = new OfferWall.Offer(
								context, id, arrDesc.getString(i),
								"http://offers-cdn.example/" + id, arrIcon.getInt(i));
						if (me.offers == null) {
							me.offers = new ArrayList<OfferWall.Offer>();
						}
						me.offers.add(0, item);
					}
					// The first successful load adopts this loader's list as the shared list. That
					// list is null if every package was installed. Later loads prepend only offers
					// not already present, compared with indexOf and so with equals.
					if (OfferWall.offers == null) {
						OfferWall.offers = me.offers;
					} else {
						if (me.offers != null) {
							for (OfferWall.Offer item : me.offers) {
								if (OfferWall.offers.indexOf(item) == -1) {
									OfferWall.offers.add(0, item);
								}
							}
						}
					}
					// The redraw is posted to the UI thread because this response comes from the
					// executor task. getActivity() must still return the host at this point.
					me.getOuter().getActivity().runOnUiThread(new NotifyAdapterRunnable(me));
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}



			OfferWallFragment getOuter(){
				return OfferWallFragment.this;
			}

		}

		/**
		 * One listener serves every icon load. Result 0 reaches UpdateRunnable, which redraws the
		 * whole list rather than a single row.
		 */
		private final UpdateCallback updateListener = new UpdateListener(this);

		/**
		 * Hides the spinner without reloading offers.
		 */
		@Override
		public final void onRefresh() {
			refreshLayout.setRefreshing(false);
		}


		/**
		 * Row 0 is the daily bonus entry, and rows 1..n show OfferWall.offers[0..n-1]. With three
		 * offers getItemCount returns 4, and row 2 shows offers[1]. Each row's stable id is its
		 * position.
		 */
		final class OfferAdapter extends RecyclerView.Adapter implements View.OnClickListener {


			private final Activity context;
			private final LayoutInflater inflater;
			private final boolean showDailyBonus;


			OfferAdapter(FragmentActivity context) {
				this.context = context;
				inflater = context.getLayoutInflater();
				showDailyBonus = true;
				setHasStableIds(true);
			}

			@Override
			public final int getItemCount() {
				// Reads the static list on every call, so a merge done in onResponse shows after
				// notifyDataSetChanged.
				final List<?> ls = OfferWall.offers;
				final int dailyBonus = showDailyBonus ? 1 : 0;
				return ls == null ? dailyBonus : ls.size() + dailyBonus;
			}

			@Override
			public final long getItemId(int position) {
				return position;
			}


			@Override
			public final int getItemViewType(int position) {
				// View type 1 picks the daily bonus layout; offer rows keep the default type.
				return showDailyBonus && position == 0 ? 1 : super.getItemViewType(position);
			}

			@Override
			public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


				OfferViewHolder viewHolder = (OfferViewHolder) holder;

				// onClick reads the position from this tag. The daily bonus row sets only
				// titleView and returns before the offset is removed.
				viewHolder.itemView.setTag(position);
				final TextView tvTitle = viewHolder.titleView;
				if (showDailyBonus) {
					if (position == 0) {
						tvTitle.setText(R.string.daily_bonus);
						return;
					}
					position--;
				}
				final OfferWall.Offer item = OfferWall.offers.get(position);
				tvTitle.setText(item.title);
				viewHolder.descriptionView.setText(item.description);
				viewHolder.pointsView.setText(item.points + "P");
				// The icon key is the MD5 hex of the icon URL, used both for the memory cache and
				// as the file name under ServerUrls.localDir. Lookup goes memory cache, then a
				// disk file decoded on the executor, then a network fetch. The last two report
				// through updateListener.
				final String id = AppUtils.md5Hex(item.iconUrl);
				final ImageView iv = viewHolder.iconView;

				Bitmap bitmap = AvatarCache.getBitmap(id);
				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
					return;
				}
				final UpdateCallback listener = updateListener;
				final File f = new File(ServerUrls.localDir, id);
				if (f.exists()) {
					AccountSession.executor.execute(new IconFileLoadTask(f, id, listener));
					return;
				}
				// Clearing the image keeps a recycled view from showing the previous offer's icon
				// while the fetch runs.
				iv.setImageBitmap(null);
				// fetch file from cloud
				ChatManager.getInstance().fetchAvatar(context, listener, item.iconUrl);
			}

			@Override
			public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
				OfferViewHolder viewHolder;
				View vi;
				// Both layouts share OfferViewHolder. Binding row 0 only touches titleView, so the
				// daily bonus layout needs no other views.
				if (type == 1) {
					vi = inflater.inflate(R.layout.item_daily_bonus, parent, false);
					viewHolder = new OfferViewHolder(vi);
					vi.setOnClickListener(this);
					return viewHolder;
				}
				vi = (ViewGroup) inflater.inflate(R.layout.offer_wall_sub_item, parent, false);
				viewHolder = new OfferViewHolder(vi);
				vi.setOnClickListener(this);
				return viewHolder;
			}

			/**
			 * Dismisses the prompt, then opens VipDialog on the host's support fragment manager.
			 * The adapter's context must be an AppCompatActivity.
			 */
			public static void dismissAndShowVip(OfferAdapter adapter, Dialog dlg) {
				dlg.dismiss();
				VipDialog.showVipDialog(((AppCompatActivity) adapter.context).getSupportFragmentManager());
			}

			/**
			 * The daily bonus row opens DailyBonusActivity for VIP users. Non-VIP users get a
			 * subscribe prompt when the host is an AppCompatActivity, and a toast otherwise. Other
			 * rows drop the one-row offset and open their offer.
			 */
			@Override
			public final void onClick(View v) {
				int position = (Integer)(v.getTag());
				try {
					final Activity context = this.context;
					if (showDailyBonus) {
						if (position == 0) {
							if (ChatHelper.isVip()) {
								context.startActivityForResult(new Intent(context, DailyBonusActivity.class), 157);
							} else if (context instanceof AppCompatActivity) {
								CustomAlertBuilderNew builder = new CustomAlertBuilderNew(context, 1);
								builder.setTopIcon(R.drawable.img_points_big).setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
								builder.setTitle(R.string.daily_bonus).setMessage(R.string.vip_only);
								AlertDialog dlg = builder.show();
								// The buttons are wired after builder.show() returns, so the
								// cancel listener can hold the shown dialog.
								builder.setOnActionCancelListener(R.string.cancel, new DialogDismissListener(dlg)).setOnActionListener(R.string.prompt_subscribe_vip_price, new ClickDispatcher(this, dlg,0));
							} else {
								AppUtils.showShortToast(R.string.vip_function_only, context);
							}
							return;
						}
						position--;
					}
					// Opens the offer's url with ACTION_VIEW. A missing handler or a stale index
					// is caught and printed.
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(OfferWall.offers.get(position).url));
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}



		/**
		 * Looks up its views once. A view missing from a layout leaves its field null.
		 */
		private static final class OfferViewHolder extends RecyclerView.ViewHolder {

			TextView pointsView;
			TextView titleView;
			TextView descriptionView;
			ImageView iconView;


			public OfferViewHolder(View itemView) {
				super(itemView);
				pointsView = (TextView) itemView.findViewById(R.id.tv_points);
				titleView = (TextView) itemView.findViewById(R.id.tv_title);
				descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
				iconView = (ImageView) itemView.findViewById(R.id.iv);
			}

		}



		/**
		 * Starts loading before the list and adapter are set up; results reach the adapter later
		 * through runnables posted to the UI thread. getView() must be non-null here, which holds
		 * after onCreateView returns a view.
		 */
		@Override
		public final void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			new OfferLoader();
			refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.progressbar);

			RecyclerView listView = (RecyclerView) getView().findViewById(R.id.list);
			listView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
			listView.addItemDecoration(new DividerDecoration(getContext()));

			adapter = new OfferAdapter(getActivity());
			listView.setAdapter(adapter);
			refreshLayout.setOnRefreshListener(this);
		}

		@Override
		public View onCreateView(
				LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return ThemeHelper.inflateThemedView((AppCompatActivity) getActivity(), R.layout.fragment_offer_wall, false);
		}

	}


	/**
	 * Shows point packs through PointsAdapter and listens for IntValue events only between onStart
	 * and onStop.
	 */
	public static class PointsFragment extends androidx.fragment.app.Fragment {

		public PointsAdapter adapter;
		private RecyclerView recyclerView;

		@Override
		public final View onCreateView(
				LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_more, container, false);

			recyclerView = (RecyclerView) rootView;
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
			return rootView;
		}

		/**
		 * Runs on the main thread. Value 0 redraws the list; 1 shows an error toast; 2 updates the
		 * subtitle and redraws; 88 redraws and clears the sticky copy of the event. Other values
		 * and any exception are ignored.
		 */
		@SuppressWarnings("unused")
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onMessageEvent(IntValue event) {
			try {


				final int result = event.value;

				if (result == 0) {
					if (adapter != null) {
						adapter.refresh();
					}
				} else if (result == 1) {
					// Show error message to users.
					AppUtils.showLongToast(R.string.error_try_later, getActivity());

				} else if (result == 2) {
					((BuyPointsActivity)getActivity()).getSupportActionBar().setSubtitle(getString(R.string.you_have_points_now, String.valueOf(AccountSession.getPoints())));
					if (adapter != null) {
						adapter.refresh();
					}
				} else if (result == 88) {
					if (adapter != null) {
						adapter.refresh();
					}
					// Removing it clears EventBus's stored sticky copy of this event.
					EventBus.getDefault().removeStickyEvent(event);
				}
			}catch(Exception ignore) {}
		}

		@Override
		public final void onStart() {
			super.onStart();
			// Must pair with unregister in onStop. Events posted while the fragment is stopped are
			// not received here.
			EventBus.getDefault().register(this);
		}

		@Override
		public final void onStop() {
			super.onStop();
			EventBus.getDefault().unregister(this);
		}

		/**
		 * Builds the adapter with both the header and the VIP row, using the activity's
		 * BillingManager. The host must be a BuyPointsActivity.
		 */
		@Override
		public final void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			final BuyPointsActivity outer = (BuyPointsActivity) getActivity();
			adapter = new PointsAdapter(getActivity(), BuyPointsActivity.getPointsManager(outer),true, true);
			recyclerView.setAdapter(adapter);

		}
	}
	/**
	 * With a header and VIP row, row 0 shows the balance, row 1 is the VIP subscription, and rows
	 * 2 to 6 are the five packs in productIds order. Taps on pack rows start a purchase through
	 * the BillingManager.
	 */
	public static final class PointsAdapter extends RecyclerView.Adapter implements  PointsViewHolder.ClickListener {



		private final BillingManager pointsManager;
		private final boolean showVip;

		private final boolean hasHeader;

		private final LayoutInflater inflater;


		private final Activity activity;
		/**
		 * Parallel to productIds: titles[i] labels the pack sold as productIds[i]. Both hold 5
		 * entries.
		 */
		private String[] titles;
		private String[] productIds;

		/**
		 * Lets the fade-in and shake run only for the first type 1 row this adapter binds.
		 */
		private boolean firstAnimation = true;

		static Activity getActivity(PointsAdapter adapter) {
			return adapter.activity;
		}

		public PointsAdapter(Activity activity, BillingManager billing, boolean showHeader, boolean showVip) {
			this.activity = activity;
			this.inflater = LayoutInflater.from(activity);
			pointsManager = billing;
			this.hasHeader = showHeader;
			this.showVip = showVip;
			initItems(activity);

		}

		private void initItems(Activity context){

			titles =  new String[] {
					context.getString(R.string.aha_points_500),
					context.getString(R.string.aha_points_1000),
					context.getString(R.string.aha_points_5000),
					context.getString(R.string.aha_points_10000),
					context.getString(R.string.aha_points_50000)
			};

			productIds = new String[] {
					"aha.500",
					"aha.1k",
					"aha.5k",
					"aha.10k",
					"aha.50k"
			};

		}

		/**
		 * For example, 5 packs plus the VIP row plus the header gives 7 rows.
		 */
		@Override
		public final int getItemCount() {

			int count = titles.length;

			if (showVip) {
				count++;
			}
			return hasHeader? count + 1 : count;
		}

		/**
		 * Removes the header offset, then the VIP offset. Position 2 becomes 1, then 0, and buys
		 * aha.500. Position 1 is the VIP row: a toast if already VIP, otherwise the VIP dialog,
		 * and only when hosted by BuyPointsActivity. The range check ignores anything else;
		 * NO_POSITION (-1) becomes -3.
		 */
		public final void onItemClicked(int pos) {

			if (hasHeader) {
				pos--;
			}

			final Activity activity = this.activity;

			if (showVip) {
				if (pos==0) {
					if (activity instanceof BuyPointsActivity) {
						if (ChatHelper.isVip()) {
							AppUtils.showShortToast(R.string.vip_already, activity);

						} else {
							VipDialog.showVipDialog(((BuyPointsActivity)activity).getSupportFragmentManager());
						}

					}
					return;
				}
				pos--;
			}

			if (pos >-1 && pos<productIds.length) {
				pointsManager.purchase(activity, productIds[pos]);
			}

		}

		/**
		 * Rebuilds titles and productIds when the first id equals BillingManager.SKUS[0], then
		 * redraws every row, including the header balance.
		 */
		public final void refresh() {
			if (productIds[0].equals(BillingManager.SKUS[0])) {
				initItems(activity);
			}

			this.notifyDataSetChanged();
		}

		/**
		 * Type 0 is the header showing the balance. Other rows remove the same offsets as
		 * onItemClicked. Position 3 becomes 1, titled titles[1], priced for aha.1k when
		 * BillingManager.productInfos has it, and marked with the 15-off badge.
		 */
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PointsViewHolder viewHolder = (PointsViewHolder) holder;

			final int type = getItemViewType(position);
			final Activity context = activity;
			if (type == 0) {
				ChatManager.getInstance();
				viewHolder.titleView.setText(context.getString(R.string.you_have_points_now, String.valueOf(AccountSession.getPoints()))
				);
			} else {
				if (hasHeader) {
					position--;
				}
				if (showVip) {
					if (position == 0) {
						viewHolder.titleView.setText(R.string.prompt_subscribe_vip_price);
						// VIP users see their expiry text; others see the vip price once it is
						// known. The price view is hidden until then.
						if (ChatHelper.isVip()) {
							viewHolder.bonusView.setVisibility(View.VISIBLE);
							viewHolder.bonusView.setText(context.getString(R.string.membership_eye_expired,  ChatHelper.getVipExpireText()));
						} else if (BillingManager.productInfos.containsKey("vip")) {
							viewHolder.bonusView.setText(BillingManager.productInfos.get("vip").price);
							viewHolder.bonusView.setVisibility(View.VISIBLE);
						} else {
							viewHolder.bonusView.setVisibility(View.GONE);
						}
						return;
					} else {
						position--;
					}
				}
				viewHolder.titleView.setText(titles[position]);

				// The price stays hidden until BillingManager.productInfos holds an entry for this
				// product id.
				if (BillingManager.productInfos.containsKey(productIds[position])) {
					viewHolder.bonusView.setText(BillingManager.productInfos.get(productIds[position]).price);
					viewHolder.bonusView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.bonusView.setVisibility(View.GONE);
				}


				// Type 1 rows clear the drawable and hide tv_200_bonus. The first one bound fades
				// android.R.id.custom in over 300 ms after a 300 ms delay, then posts
				// ShakeRunnable at 800 ms.
				if (type == 1) {
					viewHolder.bonusView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
					viewHolder.itemView.findViewById(R.id.tv_200_bonus).setVisibility(View.INVISIBLE);
					final View itemView = viewHolder.itemView;
					try {
						if (firstAnimation) {
							firstAnimation = false;
							final View v = itemView.findViewById(android.R.id.custom);
							AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
							anim.setStartOffset(300);
							anim.setDuration(300);
							v.startAnimation(anim);
							v.postDelayed(new ShakeRunnable(this, v), 800);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					final int res;
					// The badge grows with the pack index: none for index 0, then 15, 25, 35 and,
					// for index 4 or above, 45 off.
					switch (position) {
						case 0:
							res = 0;
							break;
						case 1:
							res = R.drawable.discount_15_off;
							break;
						case 2:
							res = R.drawable.discount_25_off;
							break;
						case 3:
							res = R.drawable.discount_35_off;
							break;
						default:
							res = R.drawable.discount_45_off;
					}
					viewHolder.bonusView.setCompoundDrawablesRelativeWithIntrinsicBounds(res, 0, 0, 0);
				}
			}
		}
		/**
		 * The header holder gets a null listener, so taps on it do nothing. Other rows get the
		 * selection background and this adapter as listener.
		 */
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
			//triggered when viewHolder prepared
			PointsViewHolder viewHolder;
			if (type == 0) {
				final View v = inflater.inflate(R.layout.sub_buy_points_header, parent, false);
				viewHolder = new PointsViewHolder(v, null);
			} else {
				final View v;

				if (type == 1) {
					v = inflater.inflate(R.layout.sub_buy_points_discount, parent, false);
				} else {
					v = inflater.inflate(R.layout.sub_buy_points_item, parent, false);
				}
				v.setBackgroundResource(R.drawable.bkg_lv_selected);
				viewHolder = new PointsViewHolder(v, this);
			}
			return viewHolder;
		}




		/**
		 * When hasHeader is set, position 0 is type 0 and every other row is type 2; without a
		 * header every row is type 2.
		 */
		public final int getItemViewType(int position) {
			if (hasHeader) {
				return position == 0? 0 : 2;
			}
			return 2;
		}
	}

	/**
	 * Binds text1 as the title and text2 as the price line. A tap on the row sends the binding
	 * adapter position to PointsAdapter.onItemClicked, but only when a listener was given.
	 */
	private static final class PointsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private final ClickListener clickListener;

		public final TextView titleView;
		public final TextView bonusView;

		public interface ClickListener {
		}

		public PointsViewHolder(View itemView,ClickListener listener) {
			super(itemView);
			titleView = (TextView)itemView.findViewById(android.R.id.text1);
			bonusView = (TextView)itemView.findViewById(android.R.id.text2);
			clickListener = listener;

			itemView.setOnClickListener(this);
		}

		@Override
		public final void onClick(View v) {
			final ClickListener listener = this.clickListener;
			if (listener != null) {
				final int position = getBindingAdapterPosition();
				((PointsAdapter) listener).onItemClicked(position);
			}
		}

	}

}
