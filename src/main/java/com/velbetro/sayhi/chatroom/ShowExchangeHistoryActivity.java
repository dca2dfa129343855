/*
 * Shows the redeem history as a RecyclerView list, loading it page by page off the UI thread.
 * onCreate calls loadPage, which starts fetchHistory on AccountSession.executor. Fetched records
 * are appended to list on the UI thread, and reloadCallback then posts NotifyDataRunnable so the
 * adapter redraws. The loading flag, set and cleared on the UI thread, keeps a single fetch in
 * flight. Scrolling to the last row forces another fetch, and tapping a row opens a redeem dialog
 * whose positive button goes to HistoryRedeemClickListener.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.GetEventHistoryRequest;
import app.effect.PromptRecord;
import app.effect.ThumbnailStrip;
import app.theme.ThemeHelper;
import app.billing.ActivityNavigator;

import com.melrabex.chatroulette.request.BaseListRequest;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.CustomAlertBuilder;

import callback.UpdateCallback;

import java.util.ArrayList;

import live.alohanow.R;

public class ShowExchangeHistoryActivity extends SwipeActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {
	
	private LinearLayoutManager mLayoutManager;
	private SwipeRefreshLayout refreshLayout;
	private HistoryAdapter adapter;
	/**
	 * Null until the first non-empty page arrives; it is read and changed only on the UI thread,
	 * which is why fetchHistory posts its append there.
	 */
	private ArrayList<PromptRecord> list;
	/**
	 * Shared by the first load and by scroll loads; any code other than 0 is ignored.
	 */
	private UpdateCallback reloadCallback = new UpdateCallback() {
		
		@Override
		public void onUpdate(int sub, Object obj) {
			if(sub == 0) {
				runOnUiThread(new NotifyDataRunnable(ShowExchangeHistoryActivity.this));
			}
		}
	}; 
	
	/**
	 * Runs on AccountSession.executor. An empty or failed page leaves list as it was. The spinner
	 * is hidden in every case.
	 */
	public static void fetchHistory(final ShowExchangeHistoryActivity activity, final UpdateCallback callback){
		try{
			// The request is built from the number of records already held: 0 before the first
			// page, 20 after one page of 20.
			final BaseListRequest<PromptRecord> request = new GetEventHistoryRequest(activity.list == null ? 0:activity.list.size());
			if (request.getJSONResult()== 0) {
				final ArrayList<PromptRecord> records = request.getItems();
				if (records != null && records.size() > 0) {
					// The append is queued before callback posts its notify below, and the UI
					// thread runs them in that order, so the redraw sees the new records.
					activity.runOnUiThread(() -> {
						if(activity.list == null) {
							activity.list = records;
						} else {
							activity.list.addAll(records);
						}
					});
					// This call runs on the background thread, so callback must post any view work
					// itself, as reloadCallback does.
					callback.onUpdate(0, null);
				}
				
				
			}
			
		} catch(final Exception e){
			e.printStackTrace();
		}
		// Clearing loading on the UI thread, after the append, keeps it in step with loadPage's
		// check and lets the next scroll start a fetch.
		activity.runOnUiThread(() -> activity.loading = false);
		activity.runOnUiThread(new HideRefreshRunnable(activity));
	}

	/**
	 * Package-level accessors let the runnables in this package reach these private fields.
	 */
	static HistoryAdapter getAdapter(final ShowExchangeHistoryActivity activity) {
		return activity.adapter;
	}

	static SwipeRefreshLayout getRefreshLayout(final ShowExchangeHistoryActivity activity) {
		return activity.refreshLayout;
	}

	static void requestReload(final ShowExchangeHistoryActivity activity, final UpdateCallback callback) {
		activity.loadPage(true, callback);
	}


	/**
	 * Guards against overlapping fetches; loadPage sets it and fetchHistory clears it.
	 */
	private boolean loading=false;
	private void loadPage(final boolean force, final UpdateCallback callback)
	{
		if(loading) {
			return;
		}
		
		// Without force, an already-loaded list just reports code 0 at once and nothing is
		// fetched; onCreate relies on this, while scroll loads pass force.
		if(list != null && !force) {
			callback.onUpdate(0, null);
			return;
		}
		
		loading = true;
		refreshLayout.setRefreshing(true);
		AccountSession.executor.execute(()-> fetchHistory(this, callback));
	}

	@Override
	public void onRefresh() {
		// The pull gesture only hides the spinner again; pages load through scrolling instead.
		refreshLayout.setRefreshing(false);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.inflateThemedView(this,R.layout.show_exchange_history, true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setLogo(R.drawable.crystal_small);
		getSupportActionBar().setTitle(R.string.redeem_history);

		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.progressbar);
		refreshLayout.setOnRefreshListener(this);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new HistoryAdapter(this);
		recyclerView.setAdapter(adapter);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(RecyclerView v, int newstate) {
				final int total = mLayoutManager.findLastVisibleItemPosition();
				// Fires when the last row is visible. With 10 items, position 9 meets 9. With an
				// empty list both sides are -1, so it also fetches. Scroll events during a running
				// fetch are dropped by loading.
				if(total >= adapter.getItemCount()-1 ){
					//load more
					requestReload(ShowExchangeHistoryActivity.this, reloadCallback);
				}
			}
		});
		loadPage(false, reloadCallback);	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		return super.onCreateOptionsMenu(menu);	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			ActivityNavigator.finishWithTransition(this, false);
			return true;		
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Caches the row views of show_exchange_history_item and applies the theme tint once per
	 * created row.
	 */
	static final class HistoryViewHolder extends RecyclerView.ViewHolder {
		ImageView itemImage;
		TextView itemName;
		TextView emailText;
		TextView statusText;
		TextView timeText;
		TextView crystalsText;
		TextView orderIdText;

		HistoryViewHolder(View v) {
			super(v);
			itemImage = (ImageView) v.findViewById(R.id.iv);
			itemName = (TextView) v.findViewById(R.id.tv_item);
			emailText = (TextView) v.findViewById(R.id.tv_email);
			timeText = (TextView) v.findViewById(R.id.tv_time);
			statusText = (TextView) v.findViewById(R.id.tv_status);
			crystalsText = (TextView)v.findViewById(R.id.tv_crystals);
			orderIdText = (TextView)v.findViewById(R.id.tv_order_id);
			ThemeHelper.tintView(v);
		}
	}

	/**
	 * Inner class that reads the activity's list directly; the same instance serves as every row's
	 * click listener.
	 */
	final class HistoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {

		/**
		 * Passed to every thumbnail load so a finished image redraws the list.
		 */
		private AdapterUpdateListener updateListener = new AdapterUpdateListener(this);

        final Activity activity;
		final LayoutInflater inflater;

		public HistoryAdapter(Activity activity) {
            this.activity = activity;
			inflater =activity.getLayoutInflater();
		}

		@Override
		public int getItemCount() {
			return list == null?0:list.size();
		}


		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder v, final int position) {

			final HistoryViewHolder holder = (HistoryViewHolder)v;
			final PromptRecord item = list.get(position);		
			// The position tag is how onClick finds the record; rows are tagged again on each
			// bind, so a recycled view points at its new position.
			holder.itemView.setTag(position);
			holder.emailText.setText(item.summary);
			// Record fields are shown under other roles: summary as the email, thumbnailUrl as the
			// item name, link as the image, level as crystals and name as the order ID.
			holder.itemName.setText(item.thumbnailUrl);

			ThumbnailStrip.loadImage(activity, item.link, holder.itemImage, updateListener);
			holder.timeText.setText(DateUtils.formatDateTime(activity, item.timestamp, DateUtils.FORMAT_ABBREV_ALL));
			// Count 2 means not handled; any other value shows handled.
			holder.statusText.setText(item.count==2?activity.getString(R.string.show_exchange_not_handled):activity.getString(R.string.show_exchange_handled));
			holder.crystalsText.setText(String.valueOf(item.level));
			holder.orderIdText.setText("ID:"+item.name);
		}


		@Override
		public void onClick(final View view) {
			final int pos = (Integer)view.getTag();


			final PromptRecord item = list.get(pos);

			// The positive label is the fourth entry of this array, so the array needs at least
			// four items.
			final String[] entries = activity.getResources().getStringArray(R.array.message_text_long_click_plus);
			new CustomAlertBuilder(activity, 1)
			.setTitle(R.string.redeem)
			.setMessage(item.thumbnailUrl)
			.setPositiveButton(entries[3], new HistoryRedeemClickListener(this, item))
			.setNegativeButton(R.string.cancel, new EmptyClickListener())
			.show();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			final View item =  inflater.inflate(R.layout.show_exchange_history_item, parent, false);
			final HistoryViewHolder vh= new HistoryViewHolder(item);
			// Every row view shares this adapter as its click handler, which relies on the tag set
			// in onBindViewHolder.
			item.setOnClickListener(this);
			return vh;
		}


	}



}
