/*
 * Lays out an arc menu anchored in the bottom-right corner. Main items sit on an arc around a
 * center point that is half an item plus the margin in from that corner, sub-items are stacked on
 * that center, and labels sit above their main items. Angles run from startAngle to endAngle in
 * equal steps, and the range narrows when there are two or fewer main items. onLayout and
 * animateLayoutChildren place children for the current expanded state, and animateChildIn gives
 * each child a staggered offset animation.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BaseInterpolator;
import android.view.animation.OvershootInterpolator;

import anim.OffsetAnimation;
import app.billing.AppUtils;

import java.util.List;

/**
 * {@link ArcMenuLayout} that arranges its children in a arc-shape.
 * 
 */
public final class ArcMenuLayoutCorner extends ArcMenuLayout{
	public ArcMenuLayoutCorner(Context context) {
		super(context);
		// Starts with a 90-degree arc; addChildren may narrow it once the number of main items is
		// known.
		startAngle = 180.0f;
		endAngle = 270.0f;
		
		iconPadding=AppUtils.dpToPx(context,4); 
	}

	@Override
	protected final void animateChildIn(View v, int n) {
		final boolean expand = expanded;
		final int margin=this.margin;
		final int cx = getWidth() -itemSize/2-margin;
		final int cy =(getHeight() -itemSize/2-margin);
		// The target radius is 0 while expanded and the full radius otherwise. The child's offset
		// is measured from its current position to that target.
		final int r = (expand? 0 : radius);
		v.setVisibility(View.VISIBLE);
			final int size = mainItems.size();
			// Example: three main items give a 45-degree step, so indices 0, 1 and 2 aim at 180,
			// 225 and 270 degrees.
			final float angle = (endAngle - startAngle) / (size - 1) * n + startAngle;
			Rect to = computeRect(cx, cy, r, itemSize, angle);
			final int dx = to.left - v.getLeft();
			final int dy = to.top - v.getTop();
			final BaseInterpolator itpl;
			if(expand) {
				itpl=new AccelerateInterpolator();
			} else {
				itpl=new OvershootInterpolator(1.5f);
			}
			// each child starts a fixed step later than the previous one, shaped by the interpolator
			final float step = 0.1f * 300L;
			final float duration = step * size;
			// The order is reversed while expanded, so the last child starts first; otherwise
			// children start in index order.
			final int order = expand ? size - 1 - n : n;
			long delay = (long) (order * step);
			delay = (long)(itpl.getInterpolation(delay / duration) * duration);
			Animation anim;
			boolean lastOut;
			if(expand) {
				anim=createTranslateAnimation( dx, dy, delay, itpl);
				// lastOut goes to the listener to mark the child whose animation starts last.
				lastOut=(order==size-1);
			} else {
				anim=new OffsetAnimation( dx, dy, 0);
				anim.setStartOffset(delay);
				anim.setDuration(300L);
				anim.setInterpolator(itpl);
				anim.setFillAfter(true);
				lastOut=order==size-1;
			}
			anim.setAnimationListener(new ChildAnimationListener(this,lastOut));
			v.setAnimation(anim);
	}

	@Override
	final void addChildren() {
		// Labels are added first, then sub-items, then main items, so under the default drawing
		// order the main items are drawn on top.
		for (int i = 0; i <labelViews.size() ; i++) {
			addView(labelViews.get(i));
		}
		for (int i = 0; i <subItems.size() ; i++) {
			addView(subItems.get(i));
		}
		for (int i = 0; i <mainItems.size() ; i++) {
			addView(mainItems.get(i));
		}
		
		// With two or fewer main items the arc narrows to 192 to 258 degrees; two items land
		// exactly on those two angles.
		if(mainItems.size()<=2) {
			startAngle = 192.0f;
			endAngle = 258.0f;
		} else {
			startAngle = 180.0f;
			endAngle = 270.0f;
		}
	}

	@Override
	final int[] getCenter(){
		// Uses getRight and getBottom, unlike the layout code, so this center is in the parent's
		// coordinates.
		return new int[]{getRight()-itemSize/2-margin,getBottom()-itemSize/2-margin};
	}
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {

		int parentWidth = r-l;
		int parentHeight= b-t;
		final int margin = this.margin;
		int cx = parentWidth - (itemSize/2+margin);
		int cy = parentHeight - (itemSize/2+margin);
		// A collapsed layout uses radius 0, which puts every main item on the center point.
		final int radius=(expanded ? this.radius : 0);
		
		List<View> items = mainItems;
		final int size = items.size();
		final float angle = (endAngle - startAngle) / (size-1);
		float currentAngle=startAngle;
		for (int i = 0; i < size; i++) {
			Rect rect = computeRect(cx, cy, radius, itemSize, currentAngle);
			currentAngle += angle;
			items.get(i).layout(rect.left, rect.top, rect.right, rect.bottom);

			View labelView = labelViews.get(i);
	
			// Labels are shown or hidden here only when child animation is on and not suppressed;
			// otherwise their visibility is left unchanged.
			if(animateChildren&&!suppressAnim) {
				if(expanded) {
					labelView.measure(0,0);
					// Centers the measured label over its item and ends it labelOffset above the
					// item's top. For example, an item at left 100 with width 40 and a label 60
					// wide gives a label left of 90.
					int left=rect.left+rect.width()/2-labelView.getMeasuredWidth()/2;
					labelViews.get(i).layout(left, rect.top-labelView.getMeasuredHeight()-labelOffset,
							left+labelView.getMeasuredWidth(), rect.top-labelOffset);
					labelView.setVisibility(VISIBLE);
				} else {
					labelView.setVisibility(INVISIBLE);
				}
			}
		}
		layoutSubMenu();
	}

	@Override
	protected final void layoutSubMenu() {
		List<View> list=subItems;
		final int parentWidth = getWidth();
		final int parentHeightMinusPad = getHeight();
		// Sub-items are centered on the same corner point as the main arc, each a square of
		// subItemSize.
		final int radius =(this.margin+itemSize/2);
		
		final int cx = parentWidth - radius;
		final int cy = parentHeightMinusPad- radius;
		for(int a=0,n=list.size();a<n;++a) {
			View item=list.get(a);
			item.setVisibility(View.VISIBLE);
			final int r=subItemSize/2;
			item.layout(cx-r, cy-r, cx+r, cy+r);
		}
		// Sub-items are made visible for layout, then hidden again while collapsed.
		if(!expanded)for(View item:list) {
			item.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected final void animateLayoutChildren() {
		boolean expand=expanded;
		int r = expand ? radius : 0;
		List<View> items = mainItems;
		final int size = items.size();
		final float angle = (endAngle - startAngle) / (size-1);
		final int cx = getWidth() -itemSize/2-margin;
		final int cy = (getHeight() -itemSize/2-margin);
		float ang = startAngle;
		boolean animateChildren = this.animateChildren;
		int offset=sequenceOffset;

		if(expand) {
			// The fade-in is created once and reused for every label on later expansions.
			if(fadeIn==null)
				(fadeIn=new AlphaAnimation(0.0f, 1.0f)).setDuration(300L);
			for (int i = 0; i < size; i++) {
				Rect rect = computeRect(cx, cy, r, itemSize, ang);
				items.get(i).layout(rect.left, rect.top, rect.right, rect.bottom);
				ang+=angle;
				
				if(animateChildren&&!suppressAnim) {
					View labelView = labelViews.get(i);
					labelView.measure(0,0);
					int left=rect.left+rect.width()/2-labelView.getMeasuredWidth()/2;
					labelViews.get(i).layout(left, rect.top-labelView.getMeasuredHeight()-labelOffset,
							left+labelView.getMeasuredWidth(), rect.top-labelOffset);
					labelView.setVisibility(View.VISIBLE);
					labelView.startAnimation(fadeIn);
				}
			}
			// sequenceOffset is passed to the base class's label show and hide steps.
			showLabels(offset);
		} else {
			for (int i = 0; i < size; i++) {
				Rect rect = computeRect(cx, cy, r, itemSize, ang);
				ang+=angle;
				items.get(i).layout(rect.left, rect.top, rect.right, rect.bottom);

				if(animateChildren&&!suppressAnim) {
					labelViews.get(i).setVisibility(INVISIBLE);
				}
			}
			hideLabels(offset);
		}
	}


}
