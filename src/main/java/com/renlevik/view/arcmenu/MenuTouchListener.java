package com.renlevik.view.arcmenu;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch on the floating center button: lifting the finger toggles the menu. The event is not
 * consumed, so the button still shows its pressed state.
 */
final class MenuTouchListener implements View.OnTouchListener {
	final ArcMenuFlat menu;

	MenuTouchListener(ArcMenuFlat menu) {
		this.menu = menu;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			ArcMenuFlat.toggle(menu);
		}
		return false;
	}
}
