/*
 * Builds and toggles an effects panel that holds a tabbed pager of effect grids (filter, frame,
 * animation). The constructor inflates the layout stub if needed, wires the pager to the tab
 * strip, hides the host's own controls and then shows the panel with a fade-in. togglePanel flips
 * the panel against the floating filter and gender buttons. Each page gets an EffectAdapter that
 * loads its items through FilterListRequest and restores the saved selection from SessionPrefs.
 * ItemViewHolder applies a clicked effect through the host's video helper. The host is either a
 * MainActivity or, in every other case, cast to ActivityHost.
 */
package live.alohanow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import common.customview.SlidingTabLayout;

import app.billing.AppUtils;
import app.chatutil.SessionPrefs;
import core.ActivityHost;
import callback.UpdateCallback;
import app.db.ViewUpdateRunnable2;
import app.effect.EffectItem;
import app.effect.JsonRecord;
import app.chat.request.FilterListRequest;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class FilterPanel {

	public FilterPanel(Activity ah) {
		new SparseArrayCompat<>(20);
		activity = ah;
		var fv = activity.findViewById(R.id.filter_layout);
		// A ViewStub can be inflated only once, so an already inflated filter_layout is reused and
		// the stub is touched only when that layout is absent.
		if (fv == null) {
			var stub = ((ViewStub) activity.findViewById(R.id.stub_filter)); // find the inflate stub
			fv = stub.inflate();
		}
		filterLayout = fv;
		final var tl = (SlidingTabLayout) activity.findViewById(R.id.filter_sliding_tabs);
		tl.setSelectedIndicatorColors(0xff00bb88);
		var vp = (ViewPager) activity.findViewById(R.id.filter_viewpager);
		vp.setAdapter(new FilterPagerAdapter(ah));
		tabLayout = tl;

		// For hosts other than MainActivity, a negative 20dp bottom margin pulls the tab strip
		// down past its parent's bottom edge.
		if (!(ah instanceof MainActivity))
		{
			final var rl = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
			rl.bottomMargin = -AppUtils.dpToPx(ah, 20);
			tabLayout.setLayoutParams(rl);
		}

		viewPager = vp;
		tabLayout.setCustomTabViewBuilder(new SlidingTabLayout.TabStripBuilder() {
			@Override
			public int getTabViewLayoutId(int position) {
				// The tab view layout depends on the host type, matching the margin change above.
				return activity instanceof MainActivity //
						? R.layout.fragment_main_tab_img_view //
						: R.layout.fragment_main_tab_img_view_for_call;
			}

			@Override
			public void setTabViewLayoutContent(View tabViewLayout, int tabIndex, CharSequence title) {
				final var imageView = (ImageView) tabViewLayout.findViewById(R.id.tab_iv);
				imageView.setFocusableInTouchMode(true);
				imageView.setFocusable(true);
				// Icons are chosen by tab index, and an index with no case keeps the layout's
				// default image.
				switch (tabIndex) {
					case 0:
						imageView.setImageResource(R.drawable.tab_effect_filter);
						break;
					case 1:
						imageView.setImageResource(R.drawable.tab_effect_frame);
						break;
					case 2:
						imageView.setImageResource(R.drawable.tab_effect_anim);
						break;
					case 3:
						imageView.setImageResource(R.drawable.tab_effect_prop);
						break;
				}
			}
		});
		tabLayout.setViewPager(viewPager);
		tabLayout.setFocusableInTouchMode(true);
		// Keep the focus on the tab of the selected page
		tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Focus follows the selected page, which relies on getTabAt returning a tab for
				// every page index.
				tabLayout.getTabAt(position).requestFocus();
			}

		});
		tabLayout.getTabAt(0).requestFocus();
		// The host hides its own controls while the panel is up, and togglePanel's hide branch
		// restores them.
		if(activity instanceof MainActivity) {
			((MainActivity)activity).setControlsVisible(false);
		}else {
			((ActivityHost)activity).getController().setEffectPanelShown(true);
		}
		final Animation animation;
		// If the layout is hidden, togglePanel shows it and starts its own fade-in, and the
		// fade-in below runs in either case.
		if (!isPanelVisible()) {
			togglePanel();
		}
		animation = AnimationUtils.loadAnimation(ah, android.R.anim.fade_in);
		filterLayout.startAnimation(animation);
	}

	private final Activity activity;
	private View filterLayout;
	private ViewPager viewPager;
	private SlidingTabLayout tabLayout;

	/**
	 * INVISIBLE and GONE both count as hidden here.
	 */
	public final boolean isPanelVisible() {
		return filterLayout.getVisibility() == View.VISIBLE;
	}

	public final void togglePanel() {
		var fcv = this.filterLayout;
		var activity = this.activity;
		if (!isPanelVisible()) {
			fcv.setVisibility(View.VISIBLE);
			var v = activity.findViewById(R.id.bt_filter);

			// When bt_filter is a FloatingActionButton, bt_gender is assigned to the same
			// FloatingActionButton variable, so it must be one too or the assignment throws
			// ClassCastException.
			if (v instanceof FloatingActionButton fab) {
				fab.hide();
				fab = activity.findViewById(R.id.bt_gender);
				fab.hide();
			} else v.setVisibility(View.INVISIBLE);
			if(activity instanceof MainActivity) {
				((MainActivity)activity).setControlsVisible(false);
			}else {
				((ActivityHost)activity).getController().setEffectPanelShown(true);
			}
			// Restores focus to the tab of the page the pager currently shows.
			int position = viewPager.getCurrentItem();
			tabLayout.getTabAt(position).requestFocus();
			fcv.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
		} else {
			// GONE releases the panel's layout space, then the buttons and host controls are shown
			// again, mirroring the show branch.
			fcv.setVisibility(View.GONE);
			var ffab = activity.findViewById(R.id.bt_filter);

			if (ffab instanceof FloatingActionButton fab) {
				fab.show();
				fab = activity.findViewById(R.id.bt_gender);
				fab.show();
			} else ffab.setVisibility(View.VISIBLE);
			if(activity instanceof MainActivity) {
				((MainActivity)activity).setControlsVisible(true);
			}else {
				((ActivityHost)activity).getController().setEffectPanelShown(false);
			}
		}
	}

	/**
	 * Caches one RecyclerView per page position, so a page's grid, adapter and scroll state
	 * survive destroyItem and are reused by instantiateItem.
	 */
	private final class FilterPagerAdapter extends PagerAdapter {

		private final Activity ownerActivity;
		private final SparseArrayCompat<RecyclerView> recyclerViews = new SparseArrayCompat<>();

		public FilterPagerAdapter(Activity a) {
			this.ownerActivity = a;
		}

		@Override
		public int getCount() {
			return 3; // filter, frame and animation pages
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is removed from the container, but the cached RecyclerView stays in
			// recyclerViews for reuse.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {

			final var rv = recyclerViews;
			var lv = rv.get(position, null);

			// The grid is built only on the first visit to a position.
			if (lv == null) {
				lv = new RecyclerView(ownerActivity, null);
				lv.setVerticalFadingEdgeEnabled(true);
				// The animation page (position 2) starts with 4 columns and the others with 5.
				// resetScroll and the back cell later change the animation page between 5 and 4.
				var span = position == 2 ? 4 : 5;

				var llm = new GridLayoutManager(ownerActivity, span);
				lv.setLayoutManager(llm);

				lv.setAdapter(new EffectAdapter(ownerActivity, position, llm));
				rv.put(position, lv);
			}
			// Re-adding a cached view works because destroyItem detached it first, and a view that
			// still had a parent would make addView throw.
			collection.addView(lv);
			return lv;
		}
	}

	/**
	 * Adapter for one page, where type 0 is filter, 1 is frame and 2 is animation. On the
	 * animation page, subState 0 lists main effects and 1 lists sub-effects, with a back cell at
	 * position 0 and position n showing subItems[n-1]. selectedIndex and selectedFrame stay at -1,
	 * so nothing is highlighted, until loading sets them.
	 */
	final class EffectAdapter extends RecyclerView.Adapter {

		private final Activity ownerActivity;
		private List<EffectItem> items;
		private List<String> subItems;

		private final GridLayoutManager llm;
		private final int type;
		private int selectedIndex = -1;
		private int selectedFrame = -1;
		private int subState = 0;
		private EffectItem selectedEffect;
		private final LayoutInflater inflater;

		/**
		 * Passed to the thumbnail loaders, and a code 0 update posts a full refresh on the UI
		 * thread so the loaded images are drawn.
		 */
		private final UpdateCallback subCallback = new AdapterCallback() {

			@Override
			public void onUpdate(int type, final Object data) {
				if (type == 0) {
					ownerActivity.runOnUiThread(new DispatchRunnable(this, 0));
				}
			}
		};

		/** Callback that keeps its adapter reachable for the UI-thread refresh runnables. */
		abstract class AdapterCallback implements UpdateCallback {
			/**
			 * DispatchRunnable and NotifyRunnable receive only the callback, and they reach the
			 * adapter through this field.
			 */
			final EffectAdapter outer = EffectAdapter.this;
		}

		/**
		 * Runs on the UI thread through TaskRunnable2 kind 0 after showSubEffects. It sets 5
		 * columns for the sub-effect grid, redraws and scrolls to the top, and any failure is only
		 * logged.
		 */
		public static void resetScroll(EffectAdapter adapter) {
			final var llm = adapter.llm;
			try {
				llm.setSpanCount(5);
				adapter.notifyDataSetChanged();
				llm.scrollToPosition(0);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}


		public EffectAdapter(final Activity act, final int type, final GridLayoutManager llm) {
			ownerActivity = act;
			this.llm = llm;
			inflater = act.getLayoutInflater();
			this.type = type;// 0 for filter, 1 for frame, 2 for animation
			// Items arrive asynchronously, so until this callback runs items is null and
			// getItemCount reports 0.
			FilterListRequest.loadItems(type, act, new AdapterCallback() {

				@SuppressWarnings({"synthetic-access", "unchecked"})
				@Override
				public void onUpdate(int code, final Object data) {
					if (code == 0) {
						final var danceItems = (List<EffectItem>) data;
						items = danceItems;
						// On the filter page, the saved key under "0" in the effects JSON selects
						// the matching index. With no saved key the default is 1, because position
						// 0 is the random picker. A saved key that matches no item leaves
						// selectedIndex at -1.
						if (type == 0) {
							final var length = items.size();
							final var state = SessionPrefs.getEffects(act).optString(String.valueOf(0), null);
							if (state != null) {
								for (int i = 0; i < length; ++i) {
									if (items.get(i).getKey().equals(state)) {
										selectedIndex = i;
										break;
									}
								}
							} else
								selectedIndex = 1;
						} else if (type == 1) {
							final var length = items.size();
							// Let's translate type as index
							final var state = SessionPrefs.getEffects(act).optString(String.valueOf(1), null);
							if (state != null) {
								for (int i = 0; i < length; ++i) {
									if (items.get(i).getKey().equals(state)) {
										selectedFrame = i;
										break;
									}
								}
							} else
								selectedFrame = 0;
						} else if (type == 2) {
							items = danceItems;
						}

						// Here this is the anonymous AdapterCallback, which NotifyRunnable kind 0
						// unwraps through outer to redraw the grid.
						ownerActivity.runOnUiThread(new NotifyRunnable(this, 0));
					}
				}
			});
			Arrays.fill(new boolean[getItemCount()], false);
		}

		// Create new views (invoked by the layout manager)
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// create a new view
			final ItemViewHolder holder;
			final var filterPanel = FilterPanel.this;
			// The filter page uses its own item layout with a label, and every other page uses the
			// frame item layout with only an icon.
			if (type == 0) {

				var v = inflater.inflate(R.layout.sub_effect_filter_item, parent, false);

				holder = filterPanel.new ItemViewHolder(this, v);
				holder.icon = (ImageView) v.findViewById(R.id.iv);
				holder.label = (TextView) v.findViewById(R.id.tv);
			} else if (type == 1) {
				var v = inflater.inflate(R.layout.sub_effect_frame_item, parent, false);
				holder = filterPanel.new ItemViewHolder(this, v);
				holder.icon = (ImageView) v.findViewById(R.id.iv);
			} else if (type == 2) {
				var v = inflater.inflate(R.layout.sub_effect_frame_item, parent, false);
				holder = filterPanel.new ItemViewHolder(this, v);
				holder.icon = (ImageView) v.findViewById(R.id.iv);

				// Main animation cells are a quarter of the screen wide and two thirds of that
				// tall. For example, a 1080 px screen gives 270 × 180. Sub-effect cells (viewType
				// 1) are 50dp square.
				if (viewType == 0) {
					var screenWidth = AppUtils.getScreenWidth(filterPanel.activity) >> 2;
					var h = (screenWidth << 1) / 3;
					var lp = holder.icon.getLayoutParams();
					lp.width = screenWidth;
					lp.height = h;
					holder.icon.setLayoutParams(lp);
				} else {
					var dim = AppUtils.dpToPx(filterPanel.activity, 50);
					var lp = holder.icon.getLayoutParams();
					lp.height = dim;
					lp.width = dim;
					holder.icon.setLayoutParams(lp);
				}
			} else {
				var v = inflater.inflate(R.layout.sub_effect_frame_item, parent, false);
				holder = filterPanel.new ItemViewHolder(this, v);
				holder.icon = (ImageView) v.findViewById(R.id.iv);
			}
			// The holder is its own click listener and reads its position when clicked.
			holder.itemView.setOnClickListener(holder);
			return holder;
		}

		// Replace the contents of a view (invoked by the layout manager)
		@SuppressWarnings("synthetic-access")
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final var holder_ = ((ItemViewHolder) holder);
			final var subCallback = this.subCallback;
			final var filterPanel = FilterPanel.this;
			final var activity = this.ownerActivity;
			if (type == 0/* filter */) {
				EffectItem si = items.get(position);
				holder_.label.setText(si.getDisplayName(filterPanel.activity));
				si.loadThumbnail(activity, holder_.icon, subCallback);
				// The chosen filter gets the selection background, and every other cell is reset
				// because holders are recycled.
				if (selectedIndex == position)
					holder_.icon.setBackgroundResource(R.drawable.bkg_filter_sel);
				else
					holder_.icon.setBackgroundResource(R.drawable.transparent);
			} else if (type == 1) {
				EffectItem si = items.get(position);
				si.loadThumbnail(activity, holder_.icon, subCallback);
				// Position 0 on the frame page is never highlighted, so the default selectedFrame
				// of 0 shows no highlight.
				if (position == 0) {
					holder_.icon.setBackgroundResource(R.drawable.transparent);
				} else {
					if (selectedFrame == position)
						holder_.icon.setBackgroundResource(R.drawable.bkg_filter_sel);
					else
						holder_.icon.setBackgroundResource(R.drawable.transparent);
				}
			} else if (type == 2) {
				if (subState == 0) { // main effects
					EffectItem si = items.get(position);
					si.loadThumbnail(activity, holder_.icon, subCallback);
				} else { // sub effects
					// In sub-state, position 0 is the back icon and later positions load subItems
					// shifted by one through the selected effect.
					if (position == 0) {
						holder_.icon.setImageResource(R.drawable.bt_back);
					} else {
						selectedEffect.loadScaled(filterPanel.activity, holder_.icon, subItems.get(position - 1), subCallback);
					}
				}
			}

		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount() {

			// In sub-state the count includes the back cell, so 6 sub-effects give 7 cells.
			if (type == 2 && subState == 1) {
				return subItems.size() + 1;
			}
			return items == null ? 0 : items.size();
		}

		/**
		 * The sub-effect state is set at once, while the redraw and the 5-column reset are posted
		 * to the UI thread.
		 */
		public void showSubEffects(EffectItem selected, List<String> subItem) {
			selectedEffect = selected;
			subItems = subItem;
			subState = 1;
			final var activity = FilterPanel.this.activity;
			activity.runOnUiThread(new TaskRunnable2(this, 0));
		}

		@Override
		public int getItemViewType(int position) {
			// Only the animation page has two view types, so changing subState makes RecyclerView
			// create holders sized for the other cell kind.
			return type != 2 ? 0 : subState;
		}
	}

	/**
	 * Holds the icon, plus a label on the filter page only, and turns a click into the matching
	 * effect change for its page.
	 */
	private final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private ImageView icon;
		private TextView label;
		private final EffectAdapter adapter;

		public ItemViewHolder(EffectAdapter adapter, View itemView) {
			super(itemView);
			this.adapter = adapter;
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void onClick(View view) {
			final var panel = FilterPanel.this;
			int pos;
			// Clicks are ignored while the holder has no adapter position, such as during a data
			// change.
			if (!((pos = getAdapterPosition()) == RecyclerView.NO_POSITION)) {

				var adapter = this.adapter;
				if (adapter.type == 0) {
					EffectItem ef = null;
					// Position 0 picks a random filter from the range 0 to len-1 and bumps 0 to 1
					// so it never picks itself. For example, with len 10, 0.05 gives 0, which
					// becomes 1, and 0.73 gives 7.
					if (pos == 0) {
						// the first item picks a random filter
						int len = adapter.getItemCount();
						int rd = (int) (Math.random() * len);
						if (rd == 0)
							rd = 1;
						else if (rd == len)
							--rd;
						ef = adapter.items.get(rd);
					} else
						ef = adapter.items.get(pos);
					// The highlight goes to the clicked cell, so a random pick highlights cell 0
					// rather than the filter it chose.
					adapter.selectedIndex = pos;
					((ActivityHost) panel.activity).getVideoHelper().updateOverlay(false, ef);

					adapter.notifyDataSetChanged();
				} else if (adapter.type == 1) {
					adapter.selectedFrame = pos;
					var ef = adapter.items.get(pos);
					((ActivityHost) panel.activity).getVideoHelper().updateOverlay(false, ef);
					adapter.notifyDataSetChanged();
				} else if (adapter.type == 2) {
					// A main-level click loads that effect's sub-effects, and a code 0 result
					// switches the adapter into sub-state.
					if (adapter.subState == 0) {
						var effect = adapter.items.get(pos);
						effect.loadSubEffects(panel.activity, new UpdateCallback() {
							@SuppressWarnings({"synthetic-access", "unchecked"})
							@Override
							public void onUpdate(int type, Object data) {
								if (type == 0) {
									ItemViewHolder.this.adapter.showSubEffects(effect, (List<String>) data);
								}
							}
						});
					} else {
						// The back cell returns to the main list and restores 4 columns.
						if (pos == 0) {
							adapter.subState = 0;
							adapter.llm.setSpanCount(4);
							adapter.notifyDataSetChanged();
						} else {
							// Sub-effect positions are offset by one for the back cell.
							var subEffect = adapter.subItems.get(pos - 1);
							var ef = adapter.selectedEffect;
							var activity = panel.activity;
							activity.runOnUiThread(new ViewUpdateRunnable2(ef, activity, subEffect, 2));
							// Hosts other than MainActivity also send the choice as an event
							// shaped like {"e":"aha","k":"effect","gt":{"2":"<key>_<subEffect>"}},
							// where the gt value joins the effect key and the sub-effect with an
							// underscore.
							if (!(panel.activity instanceof MainActivity)) {
								var jo = new JSONObject();
								try {
									var gt = new JSONObject();
									gt.put(String.valueOf(2), adapter.selectedEffect.getKey() + '_' + subEffect);

									jo.put("e", "aha");
									jo.put("k", "effect");
									jo.put("gt", gt);

									var jr = JsonRecord.wrap(jo);

									((ActivityHost) panel.activity).getVideoHelper().sendEvent(jr);

								} catch (Exception e) {
									// A failure building or sending the event is only logged,
									// after the local effect update has already been posted.
									e.printStackTrace();
								}
							}
						}
					}
				}
			}

		}
	}

}
