package com.melrabex.chatroulette.request;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.AccountSession;

import app.billing.AppUtils;

import callback.UpdateCallback;

/** Images of the chat: a picture given by uri becomes a picture message; a GIF url is shown in a view. */
public final class ImageLoader {

    private ImageLoader() {}

    /**
     * Saves the image at uri (and its thumbnail) into the local cache off the UI thread, then hands
     * "p://&lt;file name&gt;" to cb on the UI thread. Nothing is handed on when the image can't be read.
     */
    public static void loadImage(final Activity activity, final Uri uri, final UpdateCallback cb) {
        AccountSession.executor.execute(new Runnable() {
            @Override
            public void run() {
                final String name = AppUtils.saveAvatarFromIntent(activity, new Intent().setData(uri));
                if (name == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onUpdate(0, "p://" + name);
                    }
                });
            }
        });
    }

    public static void load(final Activity activity, final ImageView view, final String url) {
        Glide.with(activity).load(url).into(view);
    }
}
