/*
 * Runnable holding a parent and an image; run removes the image from the parent, and an exception
 * from removeView is printed rather than passed to the caller.
 */
package app.billing;

import android.view.ViewGroup;
import android.widget.ImageView;

public final class ViewRemover implements Runnable {
    public final ViewGroup parent;
    public final ImageView image;

    public ViewRemover(ViewGroup viewGroup, ImageView imageView) {
        parent = viewGroup;
        image = imageView;
    }

    @Override
    public final void run() {
        ViewGroup viewGroup = parent;
        ImageView imageView = image;
        try {
            viewGroup.removeView(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
