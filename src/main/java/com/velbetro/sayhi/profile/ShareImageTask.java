/*
 * Callback that opens a system share chooser for an image once an update arrives. The image is
 * sent as a JPEG with a fixed subject and text. The result object must be a Uri, and the code
 * argument is not checked.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import callback.UpdateCallback;

final class ShareImageTask implements UpdateCallback {
    final Activity activity;

    ShareImageTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdate(int code, Object result) {
        // The chooser is started through runOnUiThread, because onUpdate may be called from a
        // background thread.
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                Object uri;
                uri = result;
                // A result that is not a Uri fails the cast inside this try, so the trace is
                // printed and no chooser appears.
                try {

                    //Shareing code
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setDataAndType((Uri) uri, "image/jpeg");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out SayHi!");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Taken with SayHi! for Android");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, (Uri) uri);
                    activity.startActivity(Intent.createChooser(shareIntent, "Share Image"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };
        activity.runOnUiThread(runnable);
    }
}
