package com.renlevik.view.arcmenu;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BaseInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import app.billing.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the menu items out on an arc around a center point. This base class anchors the center at
 * the bottom-left corner and spreads the items from startAngle to endAngle (270 to 360 degrees,
 * straight up to the right); subclasses move the anchor. While collapsed every item sits at the
 * center, under the menu's center button.
 */
public class ArcMenuLayout extends ViewGroup {
	protected float startAngle = 270.0f;
	protected float endAngle = 360.0f;
	protected int iconPadding;
	/** Distance of the arc center from the anchored edges, beyond half an item. */
	protected int margin;
	protected int itemSize;
	protected int subItemSize;
	/** Size used for the center button when it has no drawable to measure. */
	protected int childSize;
	protected int radius;
	/** Gap between an item and its label above it. */
	protected int labelOffset;
	/** Start offset in ms of the label fade-in. */
	protected int sequenceOffset;
	protected boolean expanded = false;
	protected boolean animateChildren = true;
	protected boolean suppressAnim = false;
	protected Animation fadeIn;
	protected final List<View> mainItems = new ArrayList<>();
	protected final List<View> subItems = new ArrayList<>();
	protected final List<View> labelViews = new ArrayList<>();
	private View.OnClickListener callback;

	public ArcMenuLayout(Context context) {
		super(context);
		itemSize = AppUtils.dpToPx(context, 56);
		subItemSize = AppUtils.dpToPx(context, 40);
		childSize = itemSize;
		margin = AppUtils.dpToPx(context, 16);
		labelOffset = AppUtils.dpToPx(context, 4);
		iconPadding = AppUtils.dpToPx(context, 4);
		radius = AppUtils.dpToPx(context, 120);
		// The layout covers its parent's area and draws nothing itself, so clipping is off to let
		// the animated items run past the bounds.
		setClipChildren(false);
	}

	public final void setArcRadius(int radius) {
		this.radius = radius;
		requestLayout();
	}

	/** The listener gets the clicks of every item added afterwards. */
	public final void setCallback(View.OnClickListener callback) {
		this.callback = callback;
	}

	/** Adds a main item with its label; reset() puts the added items on screen. */
	public final void addItem(View item, String title) {
		item.setOnClickListener(callback);
		mainItems.add(item);
		TextView label = new TextView(getContext());
		label.setText(title);
		label.setVisibility(View.INVISIBLE);
		labelViews.add(label);
	}

	/** Rebuilds the children from the item lists, collapsed. */
	public final void reset() {
		removeAllViews();
		expanded = false;
		addChildren();
		requestLayout();
	}

	/**
	 * Flips between expanded and collapsed and returns the new state. With anim the items move
	 * there one after another; the layout is redone when the last one arrives.
	 */
	public final boolean switchState(boolean anim) {
		if (anim && mainItems.size() > 0) {
			for (int i = 0, n = mainItems.size(); i < n; i++) {
				animateChildIn(mainItems.get(i), i);
			}
			expanded = !expanded;
			invalidate();
		} else {
			expanded = !expanded;
			requestLayout();
		}
		return expanded;
	}

	/** Labels leave at once when the menu closes; on opening they come with the layout. */
	public final void onExpandChanged(boolean expanded) {
		if (!expanded) {
			hideLabels(sequenceOffset);
		}
	}

	/** Called when the last item animation ends: the items are laid out where they ended. */
	final void onAnimationsEnd() {
		for (int i = 0, n = mainItems.size(); i < n; i++) {
			mainItems.get(i).clearAnimation();
		}
		animateLayoutChildren();
		layoutSubMenu();
	}

	/** The arc center in the parent's coordinates. */
	public final int[] getCenterPoint() {
		return getCenter();
	}

	int[] getCenter() {
		return new int[]{getLeft() + itemSize / 2 + margin, getBottom() - itemSize / 2 - margin};
	}

	void addChildren() {
		for (int i = 0; i < labelViews.size(); i++) {
			addView(labelViews.get(i));
		}
		for (int i = 0; i < subItems.size(); i++) {
			addView(subItems.get(i));
		}
		for (int i = 0; i < mainItems.size(); i++) {
			addView(mainItems.get(i));
		}
	}

	/**
	 * The square of the given size whose center lies at radius r from (cx, cy) in the direction
	 * angle (degrees, 0 = right, 90 = down).
	 */
	protected static Rect computeRect(int cx, int cy, int r, int size, float angle) {
		final double rad = Math.toRadians(angle);
		final int x = cx + (int) Math.round(r * Math.cos(rad));
		final int y = cy + (int) Math.round(r * Math.sin(rad));
		return new Rect(x - size / 2, y - size / 2, x + size / 2, y + size / 2);
	}

	protected final Animation createTranslateAnimation(int dx, int dy, long delay, BaseInterpolator interpolator) {
		Animation anim = new TranslateAnimation(0, dx, 0, dy);
		anim.setStartOffset(delay);
		anim.setDuration(300L);
		anim.setInterpolator(interpolator);
		anim.setFillAfter(true);
		return anim;
	}

	protected final void showLabels(int offset) {
		for (int i = 0, n = labelViews.size(); i < n; i++) {
			View label = labelViews.get(i);
			label.setVisibility(View.VISIBLE);
			if (fadeIn != null && animateChildren && !suppressAnim) {
				fadeIn.setStartOffset(offset);
				label.startAnimation(fadeIn);
			}
		}
	}

	protected final void hideLabels(int offset) {
		for (int i = 0, n = labelViews.size(); i < n; i++) {
			labelViews.get(i).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int itemSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
		for (int i = 0, n = mainItems.size(); i < n; i++) {
			mainItems.get(i).measure(itemSpec, itemSpec);
		}
		final int subSpec = MeasureSpec.makeMeasureSpec(subItemSize, MeasureSpec.EXACTLY);
		for (int i = 0, n = subItems.size(); i < n; i++) {
			subItems.get(i).measure(subSpec, subSpec);
		}
		for (int i = 0, n = labelViews.size(); i < n; i++) {
			labelViews.get(i).measure(0, 0);
		}
		// Room for the arc, an item on each end and a row of labels above the top item.
		final int size = margin * 2 + radius + itemSize * 2;
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	private int[] localCenter() {
		return new int[]{itemSize / 2 + margin, getHeight() - itemSize / 2 - margin};
	}

	protected void animateChildIn(View v, int n) {
		// Called before the state flips: an expanded menu moves its items to the center, a
		// collapsed one moves them out onto the arc.
		final boolean expand = expanded;
		final int[] c = localCenter();
		final int r = expand ? 0 : radius;
		v.setVisibility(View.VISIBLE);
		final int size = mainItems.size();
		final float angle = size > 1 ? (endAngle - startAngle) / (size - 1) * n + startAngle : startAngle;
		final Rect to = computeRect(c[0], c[1], r, itemSize, angle);
		final int dx = to.left - v.getLeft();
		final int dy = to.top - v.getTop();
		final BaseInterpolator itpl = expand ? new AccelerateInterpolator() : new OvershootInterpolator(1.5f);
		final float step = 0.1f * 300L;
		final float duration = step * size;
		final int order = expand ? size - 1 - n : n;
		long delay = (long) (order * step);
		delay = (long) (itpl.getInterpolation(delay / duration) * duration);
		final Animation anim = createTranslateAnimation(dx, dy, delay, itpl);
		anim.setAnimationListener(new ChildAnimationListener(this, order == size - 1));
		v.startAnimation(anim);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		animateLayoutChildren();
		layoutSubMenu();
	}

	protected void layoutSubMenu() {
		final int[] c = localCenter();
		final int half = subItemSize / 2;
		for (int i = 0, n = subItems.size(); i < n; i++) {
			View item = subItems.get(i);
			item.layout(c[0] - half, c[1] - half, c[0] + half, c[1] + half);
			item.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
		}
	}

	protected void animateLayoutChildren() {
		final int[] c = localCenter();
		final int r = expanded ? radius : 0;
		final int size = mainItems.size();
		final float step = size > 1 ? (endAngle - startAngle) / (size - 1) : 0;
		float ang = startAngle;
		if (expanded && fadeIn == null) {
			(fadeIn = new AlphaAnimation(0.0f, 1.0f)).setDuration(300L);
		}
		for (int i = 0; i < size; i++) {
			final Rect rect = computeRect(c[0], c[1], r, itemSize, ang);
			ang += step;
			mainItems.get(i).layout(rect.left, rect.top, rect.right, rect.bottom);
			if (i < labelViews.size()) {
				final View label = labelViews.get(i);
				final int lw = label.getMeasuredWidth();
				final int left = rect.left + rect.width() / 2 - lw / 2;
				label.layout(left, rect.top - label.getMeasuredHeight() - labelOffset, left + lw, rect.top - labelOffset);
			}
		}
		if (expanded) {
			showLabels(sequenceOffset);
		} else {
			hideLabels(sequenceOffset);
		}
	}
}
