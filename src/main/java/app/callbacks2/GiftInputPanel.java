/*
 * Builds the chat input area from a parent view: a smiley panel on the edit text, a word popup fed
 * through InputBridge, a text watcher that tints the send button, and a touch handler.
 * Package-level static accessors let InputTextWatcher read the send button, activity and popup,
 * and flip the tint flag. showGift plays a gift animation inside the gift container.
 */
package app.callbacks2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import app.billing.AnimationLoader;
import app.chatutil.TouchActionHandler;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.profile.ReceivedGiftsActivity;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import live.alohanow.R;

public final class GiftInputPanel {
	private final WordPopup stickerPanel;

	private final ChatActivity chatActivity;
	public final SmileyPanel inputHelper;
	private ImageButton sendButton;
	/**
	 * True while the send button drawable carries the tint, so the watcher applies or clears it
	 * only on a change between empty and non-empty text.
	 */
	private boolean colorFiltered = false;
	private AnimationLoader pluginResources;
	private final FrameLayout giftContainer;

	public GiftInputPanel(ChatActivity a, final View parent) {

		chatActivity = a;

		this.giftContainer = (FrameLayout) parent.findViewById(R.id.gift_anim_container);
		final EditText et = parent.findViewById(R.id.et);
		et.requestFocus();
		this.inputHelper = new SmileyPanel(a, et, (ViewGroup) parent.findViewById(R.id.tmp5), true);

		stickerPanel = new WordPopup(a, parent, et, new InputBridge(this, a));
		stickerPanel.setBackgrounds(
				ContextCompat.getDrawable(a, R.drawable.popbkg),
				ContextCompat.getDrawable(a, R.drawable.bkg_lv_selected));
		et.addTextChangedListener(new InputTextWatcher(this));

		et.setOnTouchListener(new TouchActionHandler(this, 1));

		sendButton = (ImageButton) parent.findViewById(R.id.bt_video_or_send);

	}

	/**
	 * These static accessors expose private state to the package's helper classes, for example
	 * InputTextWatcher, without making the fields public.
	 */
	static ImageButton getSendButton(GiftInputPanel panel) {
		return panel.sendButton;
	}

	static ChatActivity getActivity(GiftInputPanel panel) {
		return panel.chatActivity;
	}

	static WordPopup getStickerPanel(GiftInputPanel panel) {
		return panel.stickerPanel;
	}

	static boolean isColorFiltered(GiftInputPanel panel) {
		return panel.colorFiltered;
	}

	static void setColorFiltered(GiftInputPanel panel, boolean filtered) {
		panel.colorFiltered = filtered;
	}

	/**
	 * The AnimationLoader is created and loaded from the activity's own package on the first call
	 * only, then reused for later gifts.
	 */
	public final void showGift(String key) {
		if (pluginResources == null) {
			pluginResources = new AnimationLoader(chatActivity, chatActivity.getPackageName());
			pluginResources.load();
		}
		ReceivedGiftsActivity.showGift(chatActivity,
				giftContainer, pluginResources,
				key, null, 0x60000000);

	}
}
