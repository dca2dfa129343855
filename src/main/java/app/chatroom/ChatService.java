/*
 * Option-menu click listener for a chat room seat menu. Each click passes the menu id and account
 * id fixed at construction, plus the clicked OptionMenu, to BaseChatRoomActivity.onSeatMenuItem.
 * The index is unused and the method always returns true.
 */
package app.chatroom;

import com.dorraro.voice.BaseChatRoomActivity;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

public final class ChatService
implements OptionMenuView.OnOptionMenuClickListener {

	public final BaseChatRoomActivity activity;
	public final int menuId;
	public final String accountId;

	public ChatService(BaseChatRoomActivity activity, int menuId, String accountId) {
		this.activity = activity;
		this.menuId = menuId;
		this.accountId = accountId;
	}

	@Override
	public final boolean onOptionMenuClick(int idx, OptionMenu menu) {
		String accountId = this.accountId;
		BaseChatRoomActivity.onSeatMenuItem(activity, menuId, accountId, menu);
		return true;
	}
}
