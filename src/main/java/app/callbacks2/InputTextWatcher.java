/*
 * Reacts to edits in the chat input. It forwards each change to the word popup, toggles the
 * send-button tint on and off between empty and non-empty text, and adds smiley image spans.
 */
package app.callbacks2;

import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.ImageButton;

import app.dialog2.SmileyManager;

final class InputTextWatcher implements TextWatcher {
	final GiftInputPanel panel;

	InputTextWatcher(GiftInputPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		GiftInputPanel p = panel;
		GiftInputPanel.getStickerPanel(p).onTextChanged(s);

		// The tint is set only when the flag is clear, and cleared only when it is set, so
		// repeated edits do not reapply the filter.
		if (s.length() > 0) {
			if (!GiftInputPanel.isColorFiltered(p)) {
				GiftInputPanel.setColorFiltered(p, true);
				ImageButton send = GiftInputPanel.getSendButton(p);
				send.getDrawable().setColorFilter(-8928525, PorterDuff.Mode.SRC_ATOP);
			}
			// Spans are added when more than one character arrives at once, as with a paste, or
			// when the whole text is under 10 characters. For example, typing one character into
			// 12 characters of text skips this step.
			if (count > 1) {
				SmileyManager.getInstance(GiftInputPanel.getActivity(p)).addImageSpans((Spannable) s);
			} else if (s.length() < 10) {
				SmileyManager.getInstance(GiftInputPanel.getActivity(p)).addImageSpans((Spannable) s);
			}
		} else if (GiftInputPanel.isColorFiltered(p)) {
			GiftInputPanel.setColorFiltered(p, false);
			ImageButton send = GiftInputPanel.getSendButton(p);
			send.getDrawable().clearColorFilter();
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}
}
