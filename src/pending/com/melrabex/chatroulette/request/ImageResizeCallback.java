/*
 * Image load target that sizes an ImageView to fit a loaded drawable and keeps its aspect ratio.
 * The new layout params and the drawable are passed to ImageViewUpdater on the UI thread. Load
 * failures are ignored.
 */
package com.melrabex.chatroulette.request;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.billing.AppUtils;
import imagedrawable.Drawable2;
import imageloader.LoadException;
import imagerequest.ImageTarget;

final class ImageResizeCallback implements ImageTarget<Drawable2> {
	
	@Override
    public final void onLoadFailed(LoadException liveException) {
		
	}

	
	final Activity activity;
	final ImageView imageView;

	ImageResizeCallback(Activity activity, ImageView v) {
		this.activity = activity;
		this.imageView = v;
		
	}

	
	@Override
	public boolean onResourceReady(Drawable2 resource) {
		final Drawable2 d = resource;
		final ImageView view = this.imageView;
		final Activity act = this.activity;
		try {
			final int w1 = d.getIntrinsicWidth();
			final int h1 = d.getIntrinsicHeight();
			final int maxWidth = AppUtils.getScreenWidth(act);
			final int w;
			final int h;
			// keep the longer side between a quarter and three quarters of the screen width
			if (Math.max(w1, h1) < maxWidth / 4) {
				// On a 1080-pixel screen the limits are 270 and 810. A 100x200 image scales up to
				// h=270 and w=100*270/200=135. A 2000x1000 image scales down to w=810 and
				// h=1000*810/2000=405.
				if (w1 < h1) {
					h = maxWidth / 4;
					w = w1 * h / h1;
				} else {
					w = maxWidth / 4;
					h = h1 * w / w1;
				}
			} else if (Math.max(w1, h1) > maxWidth / 4 * 3) {
				if (w1 < h1) {
					h = maxWidth / 4 * 3;
					w = w1 * h / h1;
				} else {
					w = maxWidth / 4 * 3;
					h = h1 * w / w1;
				}
			} else {
				w = w1;
				h = h1;
			}
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			lp.width = w;
			lp.height = h;
			// The layout params object is changed here, off the UI thread, but it is applied
			// together with the drawable by ImageViewUpdater on the UI thread.
			act.runOnUiThread(new ImageViewUpdater(view, d, lp));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true even if sizing threw, so the caller treats the resource as handled either
		// way.
		return true;
	}

}
