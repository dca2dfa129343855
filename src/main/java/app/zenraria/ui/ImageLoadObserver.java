/*
 * Observes a LiveData of image URL strings and loads each new value into the ImageView as a
 * circle-cropped image through Glide bound to the dialog. Load errors are printed and ignored.
 */
package app.zenraria.ui;

import android.widget.ImageView;

import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.renlevik.plugin.zenraria.ZenraRiaProfileDialog;

import app.chatutil.GlideRequestManager;

public final class ImageLoadObserver implements Observer {
    public final ZenraRiaProfileDialog fragment;
    public final ImageView imageView;

    public ImageLoadObserver(ZenraRiaProfileDialog zenraRiaProfileDialog, ImageView imageView) {
        this.fragment = zenraRiaProfileDialog;
        this.imageView = imageView;
    }

    @Override
    public final void onChanged(Object value) {
        ImageView imageView = this.imageView;
        // A non-String value throws ClassCastException here, outside the try.
        String url = (String) value;
        try {
            ((GlideRequestManager) Glide.with(this.fragment)).load(url).circleCrop().into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
