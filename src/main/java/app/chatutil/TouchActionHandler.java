/*
 * Touch listener chosen by kind: kind 0 hands the event to ChatFragment.hidePanelOnTouch, and any
 * other kind closes the GiftInputPanel's smiley panel on a press if it is open.
 */
package app.chatutil;

import android.view.MotionEvent;
import android.view.View;

import app.callbacks2.GiftInputPanel;
import com.velbetro.sayhi.BubbleChatActivity;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

public final class TouchActionHandler implements View.OnTouchListener {

	public final int kind;
	public final Object target;

	public TouchActionHandler(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (kind) {
			case 0:
				BubbleChatActivity.ChatFragment.hidePanelOnTouch((BubbleChatActivity.ChatFragment)target, event);
				break;
			default:
				GiftInputPanel giftPanel = (GiftInputPanel)target;
				int action = event.getAction();
				// Only ACTION_DOWN is checked, so the panel closes once, at the start of a
				// gesture.
				if (action == MotionEvent.ACTION_DOWN) {
					SmileyPanel smileyPanel = giftPanel.inputHelper;
					if (smileyPanel.isPanelVisible()) {
						smileyPanel.togglePanel();
					}
				}
				break;
		}
		// Returning false leaves the event unconsumed, so the view still handles the touch as
		// usual.
		return false;
	}
}
