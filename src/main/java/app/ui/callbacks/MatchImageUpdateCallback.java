/*
 * Update callback that, on result code 0, posts a DispatchTask with the stored image URL, image
 * view and container to the MatchFlipActivity's UI thread.
 */
package app.ui.callbacks;

import android.view.ViewGroup;
import android.widget.ImageView;

import live.alohanow.MatchFlipActivity;

import app.chatutil.DispatchTask;

import callback.UpdateCallback;

public final class MatchImageUpdateCallback implements UpdateCallback {
	private final String imageUrl;
	private final ViewGroup container;
	private final ImageView imageView;
	private final MatchFlipActivity activity;

	public MatchImageUpdateCallback(MatchFlipActivity activity, String imageUrl, ImageView imageView, ViewGroup container) {
		this.activity = activity;
		this.imageUrl = imageUrl;
		this.imageView = imageView;
		this.container = container;
	}

	@Override
	public void onUpdate(int code, Object obj) {
		// Other codes are dropped without any UI change, and the payload object is not read. The
		// constant 1 passed to DispatchTask selects its behaviour.
		if(code == 0) {
			final MatchFlipActivity activity = this.activity;
			activity.runOnUiThread(new DispatchTask(1, this.imageUrl, activity, this.imageView, this.container));
		}
	}
}
