/*
 * Waits for an update and, on code 0, posts a LoadImageRunnable to the activity's UI thread to
 * load the image into the view.
 */
package live.alohanow;

import android.widget.ImageView;

import callback.UpdateCallback;

final class ImageLoadListener implements UpdateCallback {

        final SoloReceivingActivity activity;
        final String url;
        final ImageView imageView;

        ImageLoadListener(SoloReceivingActivity a, String urlOriginal, ImageView iv) {
            activity = a;
            url = urlOriginal;
            imageView = iv;
        }

        @Override
        public final void onUpdate(int code, Object info) {
            // Any nonzero code is ignored, so no image is loaded.
            if (code == 0) {
                LoadImageRunnable r = new LoadImageRunnable(this, url, imageView);
                activity.runOnUiThread(r);
            }
        }
    }
