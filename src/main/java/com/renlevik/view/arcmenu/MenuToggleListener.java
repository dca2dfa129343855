package com.renlevik.view.arcmenu;

import android.view.View;

/**
 * Click on the center button toggles the menu.
 */
final class MenuToggleListener implements View.OnClickListener {
	final ArcMenuFlat menu;

	MenuToggleListener(ArcMenuFlat menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(View v) {
		ArcMenuFlat.toggle(menu);
	}
}
