/*
 * Shows the signed-in user's blocked ids as a paged RecyclerView list. fetchBlockList submits a
 * BlockListTask to AccountSession.executor, using the current list size as the offset, and the
 * loading flag keeps one request in flight at a time. The task answers through LoadCallback, which
 * hands code 0 results to BlockListUpdater on the UI thread. Rows whose profile is not cached
 * register BlockListChangeListener, and its answer is posted as a TaskRunnable. A long press
 * toggles edit mode, which shows the edit bar and the per-row remove buttons, and back or a row
 * tap leaves it again.
 */
package live.alohanow;

import callback.UpdateCallback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import app.adapter.BlockItemHolder;
import callback.ProfileCallback;
import app.effect.UserProfile;
import tasks.BlockListTask;
import app.theme.ThemeHelper;
import app.callbacks2.ChatRowBinder;
import app.billing.ActivityNavigator;
import app.billing.AppUtils;

import java.util.ArrayList;

public class BlockListActivity extends SwipeActionBarActivity {
	/**
	 * Backs the adapter in display order; its size doubles as the paging offset, and entries leave
	 * it through the remove button or onActivityResult.
	 */
	private ArrayList<String> userIds = new ArrayList<String>();
	private RecyclerView recyclerView;
	private LinearLayoutManager mLayoutManger;
	private BlockListAdapter adapter;

	/**
	 * One callback instance is shared by paging requests, the connectivity check and row binding.
	 */
	private final UpdateCallback mBlockManaCB = new LoadCallback(this);

	/**
	 * Static nested class holding an explicit outer reference, reaching private state through the
	 * static accessors below.
	 */
	final static class LoadCallback implements UpdateCallback {
		final BlockListActivity outer;

		LoadCallback(final BlockListActivity outer) {
			this.outer = outer;
		}

		@Override
		public final void onUpdate(final int requestCode, final Object result) {
			// Only code 0 carries a result; it goes through runOnUiThread so the list is touched
			// on the main thread whichever thread calls onUpdate, while 103 and 19235 just show
			// error toasts.
			if (requestCode == 0) {
				outer.runOnUiThread(new BlockListUpdater(0, this, result));
			} else if (requestCode == 103) {
				AppUtils.showShortToast(R.string.error_not_connected, outer);
			} else if (requestCode == 19235) {
				AppUtils.showShortToast(R.string.error_network_not_available, outer);
			}
		}


	}
	private final ProfileCallback _Profile = new BlockListChangeListener(this);

	final static class BlockListChangeListener implements ProfileCallback {
		final BlockListActivity outer;

		BlockListChangeListener(final BlockListActivity outer) {
			this.outer = outer;
		}

		@Override
		public final void onResult(int requestCode, UserProfile result) {
			// The requestCode is forwarded unchanged to a TaskRunnable on the UI thread.
			outer.runOnUiThread(new TaskRunnable(requestCode, 0, this));
		}
	}

	/**
	 * Static accessors let the nested static callbacks and runnables read or reset this activity's
	 * private state.
	 */
	static ArrayList<String> getBlockedUsers(final BlockListActivity a) {
		return a.userIds;
	}

	static BlockListAdapter getAdapter(final BlockListActivity a) {
		return a.adapter;
	}

	static void clearLoading(final BlockListActivity a) {
		a.loading = false;
	}

	@Override
	protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == 155) {
			// With result code 1, the id in extra live.aha.dt is removed; ArrayList.remove(Object)
			// drops only the first match and does nothing if it is absent.
			if ((resultCode == 1) && (data != null)) {
				final String dt = data.getStringExtra("live.aha.dt");
				userIds.remove(dt);
				adapter.notifyDataSetChanged();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Set by fetchBlockList and cleared through clearLoading or a failed connectivity check, so
	 * scroll events cannot start overlapping page requests.
	 */
	boolean loading = false;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.inflateThemedView(this, R.layout.block_list, true);
		getSupportActionBar().setTitle(R.string.block_list);
		final View tb = findViewById(R.id.toolbar);
		tb.setBackgroundColor(Color.TRANSPARENT);
		recyclerView = (RecyclerView) findViewById(R.id.list);
		mLayoutManger = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(mLayoutManger);
		adapter = new BlockListAdapter(BlockListActivity.this);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public final void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Load the next page once the end of the list is reached
				if (mLayoutManger.findLastCompletelyVisibleItemPosition() >= (adapter.getItemCount() - 1)) {
					fetchBlockList();
				}
			}
		});
		fetchBlockList();
	}

	private void fetchBlockList() {
		if (loading) {
			return;
		}
		loading = true;
		// The offset is the number of ids already held, so with 20 loaded the next request starts
		// at 20.
		final int position = userIds.size();
		// The flag is reset when the check fails so a later scroll can retry.
		if (!RequestSession.checkConnectivity(this, mBlockManaCB)) {
			loading = false;
			return;
		}
		AccountSession.executor.execute(new BlockListTask(this, position, mBlockManaCB, 0));
	}

	final class BlockListAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
		private final BlockListActivity activity;
		private final LayoutInflater inflater;
		/**
		 * 0 means normal browsing and 1 means edit mode with remove buttons.
		 */
		private int mEditMode = 0;

		BlockListAdapter(final BlockListActivity activity) {
			this.activity = activity;
			this.inflater = activity.getLayoutInflater();
			// Only onChanged is overridden, so the empty view reacts only to notifyDataSetChanged
			// calls.
			registerAdapterDataObserver(new EmptyStateObserver());
		}


		@Override
		public final int getItemCount() {
			return userIds.size();
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			final BlockItemHolder h = (BlockItemHolder) holder;
			final String dt = userIds.get(position);
			UserProfile profile = ChatManager.findUser(BlockListAdapter.this.activity, dt);
			// onClick reads the position back from this tag, for the row and likewise for the
			// remove button.
			h.itemView.setTag(position);
			// With no cached profile, the row shows a placeholder and a listener waits for the
			// profile to arrive.
			if (profile == null) {
				ChatManager.getInstance().registerListener(activity, dt, _Profile);
				h.nameView.setText(R.string.please_wait);
			} else {
				ChatRowBinder.bindChatRow(BlockListAdapter.this.activity, profile, h, ChatRowBinder.MODE_HIDDEN, mEditMode, mBlockManaCB);
			}
			if (mEditMode == 1) {
				h.removeButton.setTag(position);
			}
		}

		final void setEditMode(final int editMode) {
			mEditMode = editMode;
			if (mEditMode == 0) {
				activity.showEditBar(false);
			} else {
				activity.showEditBar(true);
			}
			// Rebinds every row so the new mode reaches each row's binding.
			notifyDataSetChanged();
		}

		@Override
		public final void onClick(final View v) {
			final int position = (Integer) v.getTag();
			final int req = v.getId();
			// Removal needs both a login and a network; otherwise a toast is shown and the list
			// stays unchanged.
			if (req == R.id.bt_remove) {
				if (!AccountSession.isLoggedIn()) {
					AppUtils.showShortToast(R.string.error_not_connected, activity);
					return;
				}
				if (!AppUtils.isNetworkConnected(activity)) {
					AppUtils.showShortToast(R.string.error_network_not_available, activity);
					return;
				}
				// The id is read before removal because removing it shifts every later position
				// down by one.
				final String dt = userIds.get(position);
				ChatManager.getInstance().requestProfile(activity, dt, false, null);
				userIds.remove(position);
				// Removing the last entry leaves edit mode, and setEditMode's notifyDataSetChanged
				// lets the observer show the empty view.
				if (userIds.size() == 0) {
					setEditMode(0);
					return;
				}
				notifyItemRemoved(position);
				notifyDataSetChanged();
			} else {
				// In edit mode a row tap only leaves edit mode instead of opening the profile.
				if (mEditMode == 1) {
					setEditMode(0);
				} else {
					ActivityNavigator.openUserProfile(activity, 5, userIds.get(position));
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			final View v = inflater.inflate(R.layout.sub_select_child, parent, false);
			final BlockItemHolder h = ChatRowBinder.createRowHolder((ViewGroup) v, false);
			v.setBackgroundResource(R.drawable.bkg_lv_selected);
			// Row and remove button share these listeners; onClick tells them apart by view id.
			v.setOnClickListener(BlockListAdapter.this);
			v.setOnLongClickListener(this);
			h.removeButton.setOnClickListener(this);
			return h;
		}

		@Override
		public final boolean onLongClick(final View v) {
			final Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern waits 100 ms and then vibrates for 80 ms, and -1 means it does not
			// repeat.
			vib.vibrate(new long[]{100, 80}, -1);
			// Toggle edit mode
			if (mEditMode == 0) {
				setEditMode(1);
			} else {
				setEditMode(0);
			}
			notifyDataSetChanged();
			return true;
		}

		final class EmptyStateObserver extends RecyclerView.AdapterDataObserver {
			/**
			 * Looked up lazily on first need and cached for later changes.
			 */
			private View emptyView;

			public EmptyStateObserver() {
			}

			@Override
			public final void onChanged() {
				final int count = getItemCount();
				try {
					if (count == 0) {
						if (emptyView == null) emptyView = activity.findViewById(android.R.id.empty);
						if (emptyView != null) {
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						// Fades out only when the view is still visible, so the animation does not
						// replay on every change.
						if (emptyView != null && emptyView.getVisibility() != View.GONE) {
							emptyView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
							emptyView.setVisibility(View.GONE);
						}
					}
				} catch (Exception ignored) {
					ignored.printStackTrace();
				}
			}
		}
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back first leaves edit mode and consumes the key; only otherwise does the normal
				// back handling run.
				if (adapter.mEditMode == 1) {
					adapter.setEditMode(0);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			ActivityNavigator.finishWithTransition(this, false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public final void showEditBar(final boolean show) {
		View v = findViewById(R.id.layout_edit);
		if (show) {
			// The edit bar comes from a ViewStub the first time it is shown and is reused
			// afterwards, with its extra button hidden and a 9 dp elevation.
			if (v == null) {
				v = ((ViewStub) findViewById(R.id.stub_edit_history)).inflate();
				v.findViewById(R.id.bt_edit_more).setVisibility(View.GONE);
				ViewCompat.setElevation(v, AppUtils.dpToPx(this, 9));
			}
			((TextView) v.findViewById(R.id.tv_edit_title)).setText(R.string.block_list_edit);
			v.setVisibility(View.VISIBLE);
			v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		} else {
			v.setVisibility(View.GONE);
			v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		}
	}
}
