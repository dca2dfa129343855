package com.renlevik.view.arcmenu;

import android.view.animation.Animation;

/**
 * Ends an item animation of an ArcMenuLayout; the one flagged last lets the layout settle.
 */
final class ChildAnimationListener implements Animation.AnimationListener {
	final ArcMenuLayout layout;
	final boolean last;

	ChildAnimationListener(ArcMenuLayout layout, boolean last) {
		this.layout = layout;
		this.last = last;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (last) {
			// Posted, because clearing animations inside the end callback is not safe.
			layout.post(layout::onAnimationsEnd);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
