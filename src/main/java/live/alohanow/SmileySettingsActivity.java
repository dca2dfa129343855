/*
 * Lets the user edit an ordered list of app package names that arrives in the "live.aha.dt" intent
 * extra as a JSON array string, and hands the edited list back as the activity result under the
 * same key. onCreate parses the extra into a SmileyAdapter, which holds the names in reverse order
 * and shows each one with its app icon and label. Swiping removes a row and dragging reorders it;
 * SwipeSortCallback passes those gestures to the adapter through OnItemActionListener and
 * recolours rows through SelectableViewHolder. The sort menu item switches the rows between
 * showing their button and showing a drag handle. returnSmileys runs on both back and up
 * navigation, before the activity finishes, so the result is set.
 */
package live.alohanow;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.SwipeActionBarActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import icon.AppIconLoader;

import org.json.JSONArray;

import app.billing.ActivityNavigator;
import app.theme.ThemeHelper;

public class SmileySettingsActivity extends SwipeActionBarActivity {

	/**
	 * Set in onCreate once the extra has parsed; it holds the working list that returnSmileys
	 * reads.
	 */
	private SmileyAdapter adapter;

	/**
	 * <p>Return the smiley into a JSONArray in the style of:</p>
	 * <code>["com.android.vending","com.android.chrome","com.google.android.deskclock"]</code>
	 */
	private void returnSmileys() {
		List<String> list = adapter.getItems();
		JSONArray smileys = new JSONArray();
		// getItems returns the adapter's own list, so this reverses it in place and undoes the
		// constructor's reversal: input ["a","b","c"] is shown as c, b, a and, if left unedited,
		// comes back out as ["a","b","c"].
		Collections.reverse(list);
		for (int i = 0; i < list.size(); i++) {
			smileys.put(list.get(i));
		}
		Intent intent = new Intent();
		// Uses the same key the input was read from, so the caller gets the list back in the
		// format it sent.
		intent.putExtra("live.aha.dt", smileys.toString());
		setResult(Activity.RESULT_OK, intent);
	}

	@Override
	public void onBackPressed() {
		// The result has to be set before super finishes the activity, or the caller would not
		// receive it.
		returnSmileys();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.inflateThemedView(this, R.layout.smiley_settings, true);
		setSupportActionBar(findViewById(R.id.toolbar));
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(true);
		}
		RecyclerView smileyListRv = findViewById(R.id.smiley_list);
		smileyListRv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		smileyListRv.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		smileyListRv.setLayoutManager(llm);
		JSONArray smileys;
		try {
			String data = getIntent().getStringExtra("live.aha.dt");
			// A missing or empty extra starts an empty list; malformed JSON is caught below, and
			// then no adapter is attached.
			if (data == null || data.length()==0) {
				smileys = new JSONArray();
			} else {
				smileys = new JSONArray(data);
			}
			adapter = new SmileyAdapter(this, smileyListRv, smileys);
			smileyListRv.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.smiley_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.smiley_sort) {
			// The title is read again after toggling so it names the next action: "sort" in NORMAL
			// mode, OK while sorting.
			adapter.toggleSortMode();
			item.setTitle(adapter.getSortTitle());
			return true;
		}
		if (item.getItemId() == android.R.id.home) {
			// Up navigation sets the same result as back, then finishes through ActivityNavigator.
			returnSmileys();
			ActivityNavigator.finishWithTransition(this, false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * NORMAL shows each row's button and SORT shows the drag handle in its place; see
	 * onBindViewHolder.
	 */
	private enum SortMode {
		SORT,
		NORMAL,
	}

	public static class SmileyViewHolder
			extends
			RecyclerView.ViewHolder
			implements SelectableViewHolder {

		public final ImageView icon;
		public final TextView label;
		public final Button button;
		public final ImageView handle;

		public SmileyViewHolder(final View view) {
			super(view);
			icon = view.findViewById(R.id.smiley_item_iv);
			label = view.findViewById(R.id.smiley_item_text);
			button = view.findViewById(R.id.smiley_item_btn);
			handle = view.findViewById(R.id.smiley_item_handle);
		}

		@Override
		public void onItemCleared() {
			// 0 is a fully transparent colour, so the layout's own background shows again once a
			// drag or swipe ends.
			itemView.setBackgroundColor(0);
		}

		@Override
		public void onItemSelected() {
			itemView.setBackgroundColor(Color.LTGRAY);
		}
	}

	public static class SmileyAdapter
			extends
			RecyclerView.Adapter<SmileyViewHolder>
			implements
			OnItemActionListener, View.OnClickListener {

		@Override
		public void onClick(View view) {
		}

		private final ItemTouchHelper touchHelper;
		/**
		 * Package names in display order, which is the reverse of the incoming JSON array; drags,
		 * swipes and onItemClick all change this list directly.
		 */
		private final ArrayList<String> items;
		private final Activity activity;
		private final LayoutInflater inflater;
		private SortMode mode = SortMode.NORMAL;

		public SmileyAdapter(Activity activity, RecyclerView rv, JSONArray smileys) {
			this.activity = activity;
			this.items = new ArrayList<>();
			int len = smileys.length();
			try {
				for (int i = 0; i < len; i++) {
					items.add(smileys.getString(i));
				}
				// The last package in the JSON array is therefore shown first.
				Collections.reverse(items);
			} catch (Exception ignore) {
			}
			inflater = LayoutInflater.from(activity);
			SwipeSortCallback swipeCallback = new SwipeSortCallback(this);
			touchHelper = new ItemTouchHelper(swipeCallback);
			// The adapter keeps the helper so that onItemTouch can start a drag from a row's
			// handle.
			touchHelper.attachToRecyclerView(rv);
		}

		@Override
		public void onItemDismiss(int position) {
			items.remove(position);
			notifyItemRemoved(position);
		}

		@Override
		public boolean onItemMove(int fromPosition, int toPosition) {
			// ItemTouchHelper calls onMove each time the dragged row passes a neighbour, so one
			// adjacent swap per step is enough: dragging row 0 to row 2 swaps 0 with 1, then 1
			// with 2.
			Collections.swap(items, fromPosition, toPosition);
			notifyItemMoved(fromPosition, toPosition);
			return true;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public int getSortTitle() {
			if (mode.equals(SortMode.NORMAL)) {
				return R.string.sort;
			}
			if (mode.equals(SortMode.SORT)) {
				return android.R.string.ok;
			}
			return R.string.sort;
		}

		public List<String> getItems() {
			return items;
		}

		@Override
		public void onBindViewHolder(SmileyViewHolder holder, int position) {
			// The mode is read on every bind, which is why toggleSortMode calls
			// notifyDataSetChanged to redraw every visible row.
			if (mode.equals(SortMode.NORMAL)) {
				holder.handle.setVisibility(View.GONE);
				holder.button.setVisibility(View.VISIBLE);
			} else if (mode.equals(SortMode.SORT)) {
				holder.handle.setVisibility(View.VISIBLE);
				holder.button.setVisibility(View.GONE);
			}
			String pkg = items.get(position);
			AppIconLoader.load(activity, holder.icon, pkg);
			// If the package can't be found, the label shows the package name instead, so a reused
			// holder doesn't keep its previous row's text.
			try {
				ApplicationInfo ai = activity.getPackageManager()
						.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
				CharSequence applicationLabel = activity.getPackageManager().getApplicationLabel(ai);
				holder.label.setText(applicationLabel);
			} catch (Exception any) {
				holder.label.setText(pkg);
				any.printStackTrace();
			}
		}

		@Override
		public SmileyViewHolder onCreateViewHolder(ViewGroup parent, int p) {
			View view = inflater.inflate(R.layout.smiley_settings_item, parent, false);
			view.setOnClickListener(this);
			final SmileyViewHolder viewHolder = new SmileyViewHolder(view);
			// start dragging as soon as the handle is touched
			viewHolder.handle.setOnTouchListener(new SmileyTouchListener(this, viewHolder));
			viewHolder.button.setOnClickListener(new DispatchClickListener(this, viewHolder, 0));
			return viewHolder;
		}

		public static boolean onItemTouch(SmileyAdapter owner, SmileyViewHolder viewHolder, MotionEvent event) {
			// Only ACTION_DOWN is consumed, so the drag starts as soon as the handle is pressed
			// instead of waiting for a long press.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				owner.touchHelper.startDrag(viewHolder);
				return true;
			}
			return false;
		}

		public static void onItemClick(SmileyAdapter owner, SmileyViewHolder viewHolder) {
			int pos = viewHolder.getAdapterPosition();
			// getAdapterPosition returns -1 (NO_POSITION) while the holder is being removed or a
			// layout is pending, and removing at that moment would use a stale index.
			if (pos == -1 || pos < 0) {
				return;
			}
			owner.items.remove(pos);
			owner.notifyItemRemoved(pos);
		}

		public void toggleSortMode() {
			if (mode.equals(SortMode.NORMAL)) {
				mode = SortMode.SORT;
			} else if (mode.equals(SortMode.SORT)) {
				mode = SortMode.NORMAL;
			}
			notifyDataSetChanged();
		}
	}

	public static class SwipeSortCallback extends ItemTouchHelper.Callback {

		private final OnItemActionListener listener;

		public SwipeSortCallback(OnItemActionListener listener) {
			this.listener = listener;
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder vh, int action) {
			// any state other than idle highlights the item
			if (action != 0) {
				if (vh instanceof SelectableViewHolder) {
					((SelectableViewHolder) vh).onItemSelected();
				}
			}
			super.onSelectedChanged(vh, action);
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder vh, int i) {
			// Either swipe direction removes the row, because the direction argument is ignored.
			listener.onItemDismiss(vh.getAdapterPosition());
		}

		@Override
		public void clearView(RecyclerView rv, RecyclerView.ViewHolder vh) {
			super.clearView(rv, vh);
			// The swipe path in onChildDraw() passes a faded alpha here. Passing 1 resets it so a reused
			// view isn't left faded.
			vh.itemView.setAlpha(1.f);
			if (vh instanceof SelectableViewHolder) {
				((SelectableViewHolder) vh).onItemCleared();
			}
		}

		@Override
		public boolean isLongPressDragEnabled() {
			// A long press drags any row, even in NORMAL mode when the handle is hidden.
			return true;
		}

		@Override
		public boolean isItemViewSwipeEnabled() {
			return true;
		}

		@Override
		public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder vh) {
			// This activity uses a LinearLayoutManager, so the else branch is the one that applies
			// here.
			if (rv.getLayoutManager() instanceof GridLayoutManager) {
				// drag in all four directions, no swipe
				return ItemTouchHelper.Callback.makeMovementFlags(15, 0);
			} else {
				// drag up and down, swipe either way
				return ItemTouchHelper.Callback.makeMovementFlags(3, 48);
			}
		}

		@Override
		public void onChildDraw(Canvas c, RecyclerView rv, RecyclerView.ViewHolder vh, float dx, float dy,
								int state, boolean active) {
			// state 1 is a swipe: fade the item out while it slides
			if (state == 1) {
				// Alpha falls linearly with distance: on a 1000-pixel row, a dx of -250 gives 1 -
				// 250/1000 = 0.75, and a full-width swipe gives 0. translationX is set by hand
				// because super is skipped on this path.
				float alpha = 1 - (Math.abs(dx) / vh.itemView.getWidth());
				vh.itemView.setAlpha(alpha);
				vh.itemView.setTranslationX(dx);
			} else {
				super.onChildDraw(c, rv, vh, dx, dy, state, active);
			}
		}

		@Override
		public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder src, RecyclerView.ViewHolder dest) {
			// The adapter does not override getItemViewType, so both types are the default 0 and
			// each move goes ahead.
			if (src.getItemViewType() != dest.getItemViewType()) {
				return false;
			}
			listener.onItemMove(src.getAdapterPosition(),
								dest.getAdapterPosition());
			return true;
		}
	}

	/**
	 * Lets SwipeSortCallback report gestures without depending on SmileyAdapter itself.
	 */
	public interface OnItemActionListener {

		void onItemDismiss(int position);

		boolean onItemMove(int fromPosition, int toPosition);
	}

	/**
	 * Holders change their look through this interface while picked up; the callback checks with
	 * instanceof, so other holders are left unchanged.
	 */
	public interface SelectableViewHolder {

		void onItemCleared();
		void onItemSelected();
	}

}
