package com.renlevik.view.arcmenu;

import android.view.View;

/**
 * Click on an item of the arc menu: the menu closes and the click goes on to the listener set
 * with ArcMenuFlat.setMenuClickListener, which also turns the center button back.
 */
final class ArcMenuCallback implements View.OnClickListener {
	final ArcMenuFlat menu;

	ArcMenuCallback(ArcMenuFlat menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(View v) {
		final ArcMenuLayout layout = menu.menuLayout;
		if (layout.expanded) {
			layout.switchState(true);
			layout.onExpandChanged(false);
		}
		if (menu.clickListener != null) {
			menu.clickListener.onClick(v);
		}
	}
}
