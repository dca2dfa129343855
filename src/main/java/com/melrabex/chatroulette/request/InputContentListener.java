/*
 * Receives rich content committed from the keyboard into MyEditText and passes its content URI,
 * with the stored activity and callback, to ImageLoader.loadImage; flags and opts are ignored.
 */
package com.melrabex.chatroulette.request;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.inputmethod.InputContentInfoCompat;

import callback.UpdateCallback;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatActivityUpdateListener;
import common.customview.MyEditText;

public final class InputContentListener implements MyEditText.KeyBoardInputCallbackListener {
	
	public final Activity activity;
	public final UpdateCallback callback;
	
	public InputContentListener(final ChatActivity activity, final ChatActivityUpdateListener listener) {
		this.activity = activity;
		callback = listener;
	}

	@Override
	public void onCommitContent(final InputContentInfoCompat info, final int flags, final Bundle opts) {
		final Uri uri = info.getContentUri();

		ImageLoader.loadImage(activity, uri, callback);
	}
}
