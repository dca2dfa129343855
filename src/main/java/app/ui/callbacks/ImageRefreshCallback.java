/*
 * Update callback that, on result code 0, posts a DispatchRunnable to the activity's UI thread,
 * built with the host, activity, image view and the constant 4.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.widget.ImageView;

import app.social.ui.DispatchRunnable;

import callback.UpdateCallback;

public final class ImageRefreshCallback implements UpdateCallback {
	private final ImageView imageView;
	private final Activity activity;
	private final AvatarLoader host;

	public ImageRefreshCallback(AvatarLoader host, Activity activity, ImageView imageView) {
		this.host = host;
		this.activity = activity;
		this.imageView = imageView;
	}

	@Override
	public void onUpdate(int value, Object data) {
		final AvatarLoader host = this.host;
		// Nonzero codes do nothing, and the data payload is not used.
		if(value == 0) {
			final Activity activity = this.activity;
			activity.runOnUiThread(new DispatchRunnable(host, activity, this.imageView, 4));
		}
	}

}
