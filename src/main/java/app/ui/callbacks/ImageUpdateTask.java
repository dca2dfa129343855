/*
 * Runnable, posted to the UI thread by ImageLoadCallback, that calls the host's loadAvatar with
 * the held activity, view and visibility flag.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.widget.ImageView;

public final class ImageUpdateTask implements Runnable {
	private final boolean visible;
	private final ImageView imageView;
	private final AvatarLoader host;
	private final Activity activity;

	public ImageUpdateTask(AvatarLoader host, Activity activity, ImageView imageView, boolean visible) {
		this.host = host;
		this.activity = activity;
		this.imageView = imageView;
		this.visible = visible;
	}

	@Override
	public void run() {
		try {
			this.host.loadAvatar(this.activity, this.imageView, this.visible);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
