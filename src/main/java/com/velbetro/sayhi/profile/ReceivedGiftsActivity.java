/*
 * Shows the user's received gifts in a two-column grid that reads straight from the shared
 * GiftListRequest.cachedGifts list. The first page is requested on create and further pages when
 * the grid is scrolled to its end, with the loading flag keeping requests from overlapping until
 * GiftUpdateListener's UI tasks clear it. Tapping a gift stores its sender and icon and opens a
 * dialog that either plays the gift animation or opens the sender's profile. showGift picks an
 * animation set and finds the gift bitmap in memory, in a temp file or by download, then posts a
 * GiftAnimationRunnable. A broadcast receiver is registered only between onStart and onStop.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callback.UpdateCallback;

import app.callbacks2.ChatRowBinder;

import app.chatutil.ServerUrls;

import com.melrabex.chatroulette.request.GiftListRequest;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import app.billing.ActivityNavigator;
import app.billing.AnimationLoader;
import app.billing.AppUtils;

import app.effect.AvatarCache;
import app.effect.GiftIcon;
import app.effect.GiftItem;

import profile.listeners.OnClickDispatcher;

import app.theme.ThemeHelper;

import java.io.File;
import java.util.ArrayList;

import live.alohanow.R;

/**
 * Activity to display the gifts received by the user.
 */

public class ReceivedGiftsActivity extends SwipeActionBarActivity {
	
	private RecyclerView recyclerView;
	private View emptyView;
	/**
	 * Sender id of the last tapped gift, set in onGiftClicked and read by dialog choice 1 to open
	 * that profile.
	 */
	private String selectedId;
	/**
	 * Icon of the last tapped gift, played by dialog choice 0.
	 */
	private GiftIcon selectedGift;
	/**
	 * Created and loaded on the first showGiftDialog call, then reused for later gifts.
	 */
	private AnimationLoader animationHelper;
	private GiftAdapter adapter;
	private FrameLayout overlayLayout;
	/**
	 * True while a page request is outstanding; set before each loadGifts call and cleared by
	 * ReloadTask or ClearLoadingTask, which is why it is public.
	 */
	public boolean loading=false;
	/**
	 * One listener shared by the first load and every later page load.
	 */
	private UpdateCallback dataListener=new GiftUpdateListener(this);


	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.inflateThemedView(this, R.layout.received_gifts, true);
		recyclerView = (RecyclerView)findViewById(android.R.id.list);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

		// Empty listener whose only role is being non-null: the adapter attaches click dispatchers
		// to rows only when a listener is present.
		GiftAdapter.ItemClickListener listener = new GiftAdapter.ItemClickListener() {};

		overlayLayout = (FrameLayout) findViewById(R.id.container);
		adapter = new GiftAdapter(this,listener);
		recyclerView.setAdapter(adapter);
		// Each cell gets this offset on all four sides, so neighbouring cells end up twice this
		// far apart.
		int spacing = AppUtils.dpToPx(this,2);
		recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, spacing));
		// Set before the request so the scroll listener cannot start a second load while the first
		// is pending.
		loading=true;
		GiftListRequest.loadGifts(this,true,dataListener);
		// Checked right after starting the load, so an empty cache at this moment shows the empty
		// view; ReloadTask hides it once a successful load arrives.
		ArrayList< GiftItem> list = GiftListRequest.cachedGifts;
		emptyView = findViewById(android.R.id.empty);
		if(list.size()==0) {
			emptyView.setVisibility(View.VISIBLE);
		}
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				GridLayoutManager layoutManager = (GridLayoutManager) ReceivedGiftsActivity.this.recyclerView.getLayoutManager();
				int visibleItemCount = layoutManager.getChildCount();
				int totalItemCount = layoutManager.getItemCount();
				// Loads when the last item is visible, e.g. first visible 6 plus 4 visible
				// children reaches a total of 10; with an empty grid 0 + 0 >= 0 also passes.
				if (layoutManager.findFirstVisibleItemPosition() + visibleItemCount >= totalItemCount&&!loading) {
					// load the next page of received gifts
					loading=true;
					GiftListRequest.loadGifts(ReceivedGiftsActivity.this, false,dataListener);
				}
			}
		});
	}

	GiftAdapter getAdapter() {
		return adapter;
	}

	View getEmptyView() {
		return emptyView;
	}
	

	@Override
	protected final Dialog onCreateDialog(int id) {
		// Delegates to the Bundle overload with no arguments.
		return onCreateDialog(id,null);
	}

    @Override
    protected final Dialog onCreateDialog(int id, Bundle args) {
    	// Only id 0 is built; any other id yields no dialog.
    	switch(id) {
    	case 0:
            // Takes entries 0 and 2 of the resource array and skips entry 1, so choice index 0
            // plays the gift and index 1 opens the profile.
            String[] choices=new String[2];
            String[] actionsArr=getResources().getStringArray(R.array.select_chat_or_view_profile);
            choices[0]=actionsArr[0];
            choices[1]=actionsArr[2];
            return new AlertDialog.Builder(this)
           .setTitle(R.string.title_select_action)
           .setItems(choices, new DialogInterface.OnClickListener() {
		  		@Override
				public final void onClick(DialogInterface dialogInterface, int i) {
					if(i==0) {
						showGiftDialog(selectedGift);
					}else if(i==1) {
						// Reads selectedId when the choice is clicked, so it is the sender of the
						// most recently tapped gift.
						ActivityNavigator.openUserProfile(ReceivedGiftsActivity.this, 0, selectedId);
					}
				}
           }).create();
    	}
    	return null;
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_redeem, menu);
		return true;
	}
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			ActivityNavigator.finishWithTransition(this,false);
			return true;
		}
		if(itemId == R.id.redeem) {
			ChatHelper.openCrystal(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	public static final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
		private final int horizontalSpacing, verticalSpacing;

		/**
		 * Takes vertical spacing first and horizontal second; onCreate passes the same value for
		 * both.
		 */
		public GridSpacingDecoration(int verticalSpacing, int horizontalSpacing) {
			this.horizontalSpacing = horizontalSpacing;
			this.verticalSpacing = verticalSpacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.top = verticalSpacing;
			outRect.bottom = verticalSpacing;
			outRect.left = horizontalSpacing;
			outRect.right = horizontalSpacing;
		}
	}

	
	private final IntentFilter receiverFilter = new IntentFilter();
	{
		// Instance initializer runs during construction, so the filter has its action before
		// onStart registers the receiver.
		receiverFilter.addAction("live.aha.emsg");
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// An intent without an action throws here and is only printed by the catch.
				if(intent.getAction().equals("live.aha.emsg")) {
					ChatRowBinder.handleDeepLinkIntent(ReceivedGiftsActivity.this, intent);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	@Override
	protected final void onStart() {
		super.onStart();
		// RECEIVER_NOT_EXPORTED delivers only broadcasts from this app; the registration is undone
		// in onStop.
		ContextCompat.registerReceiver(this, receiver, receiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected final void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	// Plays the animation of the selected gift
	private void showGiftDialog(final GiftIcon icon) {
		// No gift selected means nothing is shown.
		if (icon == null) return;
		if (animationHelper == null) {
			animationHelper = new AnimationLoader(this, getPackageName());
			animationHelper.load();
		}
		// Shows the gift over a translucent black backdrop with no ready listener.
		showGift(this, overlayLayout, animationHelper, icon.getFileName(), null, Color.parseColor("#60000000"));
	}
	public static void showGift(final Activity activity, final FrameLayout layout, final AnimationLoader animationLoader, String file, final OnGiftReadyListener listener, final int color) {
		// Keeps only the last two characters as the animation key, e.g. "gift_07" becomes "07"; a
		// name shorter than two characters throws.
		file = file.substring(file.length() - 2, file.length());
		AnimationSet animation = animationLoader.getAnimationSet(file);
		// Falls back to the "default" set; when that is missing too, nothing is shown.
		if (animation == null) {
			animation = animationLoader.getAnimationSet("default");
		}
		if (animation == null) {
			return;
		}
		final String tempDir = ServerUrls.tempDir;
		final String url = "http://cdn.example/" + file;
		// The MD5 hex of the URL is both the memory-cache key and the temp file name, so both
		// lookups below use one key.
		final String f = AppUtils.md5Hex(url);
        Bitmap bitmap = AvatarCache.getBitmap(f);
        // Looks in memory first, then in the temp file; a bitmap decoded from the file is put into
        // the memory cache for next time.
        if (bitmap == null) {
            File file2 = new File(tempDir, f);
            if (file2.exists() && file2.isFile()) {
                bitmap = BitmapFactory.decodeFile(file2.getAbsolutePath());
                AvatarCache.putBitmap(f, bitmap);
            }
        }
		// A bitmap found locally is shown at once; otherwise it is downloaded and shown from the
		// callback.
		if (bitmap != null) {
			activity.runOnUiThread(new GiftAnimationRunnable(color, activity, bitmap, animation, layout, listener));
		} else {
			ChatManager cm =ChatManager.getInstance();
			final AnimationSet set = animation;
			cm.fetchAvatar(activity, new UpdateCallback() {
				@Override
				public void onUpdate(int what, Object obj) {
					// Shows the gift only for code 0 with a non-empty String path naming an
					// existing file under tempDir that decodes; any other outcome drops it without
					// notice.
					if (what == 0) {
						if (obj instanceof String) {
							String path = (String) obj;
							if (!TextUtils.isEmpty(path)) {
								File file = new File(tempDir, (String) obj);
								if (file.exists() && file.isFile()) {
									Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
									if (bitmap != null) {
										postGiftBitmap(color, activity, bitmap, set, layout, listener);
									}
								}
							}
						}
					}
				}
			}, url);
		}
	}
	/**
	 * runOnUiThread runs the runnable at once when already on the UI thread and queues it
	 * otherwise, so this is callable from any thread.
	 */
	static void postGiftBitmap(final int color, final Activity activity, final Bitmap bitmap, final AnimationSet set, final FrameLayout layout, final OnGiftReadyListener listener) {
		activity.runOnUiThread(new GiftAnimationRunnable(color, activity, bitmap, set, layout, listener));
	}
	
	
	
	/**
	 * Holds no list of its own: the count and every row come from GiftListRequest.cachedGifts, so
	 * the grid must be notified whenever that list changes.
	 */
	public static final class GiftAdapter extends RecyclerView.Adapter {

		/**
		 * Marker interface with no methods; a null listener turns row taps off.
		 */
		public interface ItemClickListener {
		}

    private final Activity activity;
    private final LayoutInflater inflater;
    private final ItemClickListener clickListener;
    public GiftAdapter(Activity activity, ItemClickListener clickListener) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.clickListener = clickListener;
    }
        @Override
		public int getItemCount() {
			return GiftListRequest.cachedGifts.size();
		}
    /**
     * Handed to each icon load; on code 0 it refreshes every row on the UI thread, and exceptions
     * from the refresh are swallowed.
     */
    private final UpdateCallback refreshListener = new UpdateCallback() {
			@Override
			public void onUpdate(int what, Object obj) {
				if (what == 0) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
            try {
								notifyDataSetChanged();
            }catch(Exception e) {}
						}
					});
				}
			}
		};
        @Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			GiftViewHolder holder = (GiftViewHolder) viewHolder;
			GiftItem giftItem = GiftListRequest.cachedGifts.get(position);
			GiftIcon icon = giftItem.icon;
			icon.loadIcon(activity, holder.containerView, refreshListener);
			holder.senderView.setText(activity.getString(R.string.gift_sent_by_aha, giftItem.name));
			// With no combo the price times the count is shown, e.g. price 5 and count 3 give
			// "15"; a positive comboCount such as 20 is shown as is.
			holder.priceView.setText(String.valueOf((giftItem.comboCount) <= 0 ? icon.getPriceValue() * giftItem.count : giftItem.comboCount));
			holder.timeView.setText(DateUtils.getRelativeTimeSpanString(activity, giftItem.timestamp));
			holder.countView.setText("x" + String.valueOf(giftItem.count));
		}

    /**
     * Stores the tapped gift's sender and icon on the activity and opens dialog 0; the adapter's
     * activity must be a ReceivedGiftsActivity and the holder must still be bound to a position.
     */
    public static void onGiftClicked(GiftAdapter adapter, GiftViewHolder viewHolder) {
        int adapterPosition = viewHolder.getBindingAdapterPosition();
        ItemClickListener itemClickListener = adapter.clickListener;
        if (itemClickListener != null) {
            GiftItem item = GiftListRequest.cachedGifts.get(adapterPosition);
            final ReceivedGiftsActivity giftsActivity = (ReceivedGiftsActivity) adapter.activity;
            giftsActivity.selectedId = item.sender;
            giftsActivity.selectedGift = item.icon;
            giftsActivity.showDialog(0);
        }
    }

    @Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = inflater.inflate(R.layout.sub_gift_received_view, parent, false);
			GiftViewHolder holder = new GiftViewHolder(itemView);

			if (clickListener != null) {
        // The dispatcher receives action type 0 with this adapter and the new holder.
        itemView.setOnClickListener(new OnClickDispatcher(0, this, holder));
      }
      return holder;
    }
	}

	/**
	 * Passed through to GiftAnimationRunnable; showGiftDialog passes null.
	 */
	public interface OnGiftReadyListener {
		void onReady();
	}

	/**
	 * Looks up each row's views once so binding does not search the layout again.
	 */
	public static final class GiftViewHolder extends RecyclerView.ViewHolder {

		private ViewGroup containerView;
		private TextView senderView;
		private TextView timeView;
		private TextView countView;
		private TextView priceView;
		public GiftViewHolder(View itemView) {
			super(itemView);
			ImageView giftImageView = itemView.findViewById(R.id.iv_gift);
			senderView = itemView.findViewById(R.id.tv_gift_send_by);
			timeView = itemView.findViewById(R.id.tv_time);
			countView = itemView.findViewById(R.id.tv_gift_count);
			containerView = itemView.findViewById(R.id.gift_container);
			priceView = itemView.findViewById(R.id.tv_price);
		}
	}

	public static final int ZERO_VALUE = 0;
	
}
