/*
 * Update callback that, on result code 0, posts an ImageUpdateTask to the activity's UI thread so
 * the host AvatarLoader loads into the image view.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.widget.ImageView;

import callback.UpdateCallback;

public final class ImageLoadCallback implements UpdateCallback {
	private final boolean visible;
	private final ImageView imageView;
	private final Activity activity;
	private final AvatarLoader host;

	public ImageLoadCallback(AvatarLoader host, Activity activity, ImageView imageView, boolean visible) {
		this.host = host;
		this.activity = activity;
		this.imageView = imageView;
		this.visible = visible;
	}

	@Override
	public void onUpdate(int value, Object data) {
		final AvatarLoader host = this.host;
		// Any other code is ignored, and the data argument is never read; the visible flag is
		// passed through unchanged.
		if(value == 0) {
			final Activity activity = this.activity;
			activity.runOnUiThread(new ImageUpdateTask(host, activity, this.imageView, this.visible));
		}
	}

}
