/*
 * Loads an image URL into an ImageView through the activity held by the ImageLoadListener that
 * created it; that listener posts it to the UI thread after receiving code 0.
 */
package live.alohanow;

import android.widget.ImageView;

public final class LoadImageRunnable implements Runnable {
    public final ImageLoadListener owner;
    public final String url;
    public final ImageView imageView;

    public LoadImageRunnable(ImageLoadListener owner, String url, ImageView imageView) {
        this.owner = owner;
        this.url = url;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        String imgUrl = url;
        ImageView iv = imageView;
        final ImageLoadListener owner = this.owner;
        try {
            owner.activity.loadIconImage(iv, imgUrl);
        } catch (Exception xx) {
            // loading the icon is best effort
        }
    }
}
