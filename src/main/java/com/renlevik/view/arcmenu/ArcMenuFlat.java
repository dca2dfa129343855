/*
 * Hosts an arc-shaped floating menu: an ArcMenuLayout holding the item buttons, plus a center
 * button that opens and closes it. The constructor builds both, sets a 120dp arc radius, and picks
 * a FloatingActionButton or a plain ImageView as the center depending on touchable. onLayout pins
 * the menu to the parent's padded bottom-left and then centers the button on the menu's center
 * point. Toggling goes through toggle or the container's touch listener; both flip the layout's
 * state, rotate the center button between 0 and 45 degrees, and pass the new state to
 * onExpandChanged.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velbetro.sayhi.ChatActivity;

import app.theme.ThemeHelper;
import live.alohanow.R;

public class ArcMenuFlat extends RelativeLayout {

	public static int sState;

	public ArcMenuLayout menuLayout;
	protected ImageView centerButton;
	protected View.OnClickListener clickListener;
	/**
	 * Touches on the container collapse an open menu and consume the event; when the menu is
	 * closed it returns false, so the touch passes on to views behind.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			if (menuLayout.expanded) {
				menuLayout.switchState(true);
				menuLayout.onExpandChanged(false);
				animateRotation(45, 0);
				return true;
			}
			return false;
		}
	};
	private boolean animated = false;

	public ArcMenuFlat(Context context, AttributeSet attrs) {
		this(context, attrs, 0, new ArcMenuLayout(context), false);
	}

	public ArcMenuFlat(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, new ArcMenuLayout(context), false);
	}

	protected ArcMenuFlat(Context context, AttributeSet attrs, int defStyle, ArcMenuLayout v, boolean touchable) {
		super(context, attrs, defStyle);

		menuLayout = v;
		addView(v);
		// The radius is given in dp and converted to pixels, e.g. 120dp becomes 240px at density
		// 2.0.
		v.setArcRadius((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 120, getContext().getResources().getDisplayMetrics()));

		v.setCallback(new ArcMenuCallback(this));

		if (touchable) {
			FloatingActionButton fab = new FloatingActionButton(context, null);
			fab.setId(R.id.fab);
			int argb = ThemeHelper.getTintColor();
			// A zero tint falls back to the built-in default; any other tint is forced fully
			// opaque, e.g. 0x80112233 becomes 0xff112233.
			if (argb == 0) {
				argb = 0xff34b6e4; // for default
			} else {
				argb |= 0xff000000; // ignore alpha
			}
			int[][] states = new int[][] {
					new int[] { android.R.attr.state_pressed}, // pressed
					new int[] { android.R.attr.state_enabled}, // enabled
					new int[] {-android.R.attr.state_enabled}  // disabled
			};
			int[] color = new int[] {
					argb, argb, argb
			};
			fab.setBackgroundTintList(new ColorStateList(states, color));
			fab.setRippleColor(argb);
			fab.setScaleType(ImageView.ScaleType.CENTER);
			centerButton = fab;
			fab.setOnClickListener(null);
			centerButton.setOnTouchListener(new MenuTouchListener(this));
		} else {
			centerButton = new ImageView(getContext());
			centerButton.setOnClickListener(new MenuToggleListener(this));
		}
		this.setOnTouchListener(touchListener);
		// Added after the menu layout so the center button is drawn on top of the items.
		addView(centerButton);
	}

	/**
	 * Toggles the menu and rotates the center button accordingly.
	 */
	public static void toggle(ArcMenuFlat m) {
		ArcMenuLayout menuLayout = m.menuLayout;
		// The result of switchState picks the rotation direction: true rotates the icon from 0 to
		// 45 degrees, false rotates it back to 0.
		if (menuLayout.switchState(true)) {
			m.animateRotation(0, 45);
		} else {
			m.animateRotation(45, 0);
		}
		menuLayout.onExpandChanged(menuLayout.expanded);
	}

	/**
	 * Add one menu item to MenuLayout.
	 */
	public final void addItem(int drawableRes, final int itemId, final String title) {
		FloatingActionButton item = new FloatingActionButton(getContext(), null);
		item.setScaleType(ImageView.ScaleType.CENTER);
		item.setImageResource(drawableRes);
		int argb = ThemeHelper.getTintColor();
		if (argb == 0) {
			argb = 0xff34b6e4; // for default
		} else {
			argb |= 0xff000000; // ignore alpha
		}
		int[][] states = new int[][] {
				new int[] { android.R.attr.state_pressed}, // pressed
				new int[] { android.R.attr.state_enabled}, // enabled
				new int[] {-android.R.attr.state_enabled}  // disabled
		};
		int[] color = new int[] {
				argb, argb, argb
		};
		item.setBackgroundTintList(new ColorStateList(states, color));
		item.setRippleColor(argb);
		item.setId(itemId);
		menuLayout.addItem(item, title);
	}

	public final void resetLayout() {
		menuLayout.reset();
	}

	/**
	 * 将中心按钮布局在菜单的圆心，非该方法不会布局该Button
	 */
	protected final void layoutCenterButton() {
		ArcMenuLayout arcMenuLayout = menuLayout;
		int[] circlePointXAndY = arcMenuLayout.getCenterPoint();
		int circleCenterPointX = circlePointXAndY[0];
		int circleCenterPointY = circlePointXAndY[1];

		// A FloatingActionButton center, or an ImageView with no drawable, uses the layout's
		// childSize; otherwise the drawable's intrinsic width sets both sides. With center (300,
		// 500) and width 96 the bounds are (252, 452, 348, 548); an odd width loses one pixel to
		// integer division.
		int intrinsicWidth = centerButton instanceof FloatingActionButton || centerButton.getDrawable() == null ?
				arcMenuLayout.childSize : centerButton.getDrawable().getIntrinsicWidth();
		centerButton.layout(circleCenterPointX - intrinsicWidth / 2, circleCenterPointY - intrinsicWidth / 2,
				circleCenterPointX + intrinsicWidth / 2, circleCenterPointY + intrinsicWidth / 2);
	}

	public final void animateRotation(int degreeFrom, int degreeTo) {
		// Does nothing until enableAnimation is called. Fill before and after keep the rotated
		// pose once the 300 ms animation ends, instead of snapping back.
		if (animated) {
			Animation rotateAnim = new RotateAnimation
					(degreeFrom, degreeTo, Animation.RELATIVE_TO_SELF,
							0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnim.setFillBefore(true);
			rotateAnim.setFillAfter(true);
			rotateAnim.setDuration(300);
			centerButton.startAnimation(rotateAnim);
		}
	}

	public final void enableAnimation() {
		animated = true;
	}

	public final void setIcon(ChatActivity ma) {
		Drawable d = ma.getDrawable(R.drawable.widget_icon_plus);
		int color = ThemeHelper.getBubbleRadius();
		if (color != 0) {
			d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		} else {
			d.clearColorFilter();
		}
		if (centerButton instanceof ImageView) {
			centerButton.setImageDrawable(d);
		} else {
			View fab = centerButton.findViewById(R.id.fab);
			((ImageView) fab).setImageDrawable(d);
		}
	}

	public final void setMenuClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View parent = (View) getParent();
		int pt = parent.getPaddingTop();
		int pl = parent.getPaddingLeft();

		ArcMenuLayout menu = menuLayout;
		int menuWidth = menu.getMeasuredWidth();
		int menuHeight = menu.getMeasuredHeight() ;

		// Aligns the menu's bottom-left with this view's bottom-left, shifted by the parent's
		// padding; e.g. l=0, b=1000, height 400, pl=10, pt=20 gives (-10, 580, width-10, 980).
		menu.layout(l - pl, b - menuHeight - pt, l + menuWidth - pl, b - pt);
		layoutCenterButton();
	}

	@Override
	public final void setVisibility(int visibility) {
		// A FloatingActionButton center uses its own hide and show and leaves this container's
		// visibility as it is; every value other than GONE, INVISIBLE included, shows it.
		if (centerButton instanceof FloatingActionButton) {
			FloatingActionButton f = (FloatingActionButton) centerButton;
			if (visibility == View.GONE) {
				f.hide();
			} else {
				f.show();
			}
		} else {
			super.setVisibility(visibility);
		}
	}

}
