/*
 * Swaps the icon of an ImageView as the watched text changes: the voice icon while the text is
 * empty, the send icon once it holds any character. Only afterTextChanged acts, and it runs after
 * every edit, so the icon tracks the text from the first change on.
 */
package com.renlevik.plugin.zenraria;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ImageView;

import live.alohanow.R;

final class SendIconWatcher implements TextWatcher {
	final ImageView button;

	SendIconWatcher(ImageView v) {
		button = v;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
							  int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(s.toString())) {

			button.setImageResource(R.drawable.bt_voice);
		} else {
			button.setImageResource(R.drawable.bt_send);
		}
	}
}
