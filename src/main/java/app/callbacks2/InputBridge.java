/*
 * Word source for the popup that holds the owning input panel and chat activity.
 */
package app.callbacks2;

import com.velbetro.sayhi.ChatActivity;

final class InputBridge implements WordPopup.WordSource {
	final GiftInputPanel panel;
	final ChatActivity chatActivity;

	InputBridge(GiftInputPanel panel, ChatActivity chatActivity) {
		this.panel = panel;
		this.chatActivity = chatActivity;
	}
}
