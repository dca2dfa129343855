/*
 * Background job started by ChatHelper.loadPluginBackground when a plugin background cannot be
 * read locally. It calls AppUtils.downloadScaledImage, reads the file back from app-private
 * storage, caches the decoded drawable in ThemeHelper.drawableMap under the file name, and sets it
 * on the view on the UI thread. Any failure hands the view to DefaultImageTask.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import app.billing.AppUtils;
import app.theme.ThemeHelper;

import java.io.FileInputStream;

final class ImageLoadTask implements Runnable {

    ImageLoadTask(Activity act, String folderName, String fileName, TextView tv) {
        activity = act;
        this.folderName = folderName;
        this.fileName = fileName;
        view = tv;
    }

    final TextView view;
    final Activity activity;
    final String folderName;
    final String fileName;

    @Override
    public final void run() {


        final String fName = fileName;
        final Activity act = activity;

        try {
            // The file is read back by the same name right after this call; folderName is passed
            // through to the download.
            AppUtils.downloadScaledImage(act, folderName, fName);

            FileInputStream fis = act.openFileInput(fName);
            Bitmap bm = BitmapFactory.decodeStream(fis);
            fis.close();
            // A failed decode is turned into an exception so it reaches the fallback.
            if (bm == null) {
                throw new IllegalStateException("Image could not be decoded");
            }
            final BitmapDrawable bd = new BitmapDrawable(act.getResources(), bm);
            ThemeHelper.drawableMap.put(fName, bd);

            // The view must change on the UI thread, while this method runs on the thread that
            // loadPluginBackground started.
            act.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    view.setBackgroundDrawable(bd);
                }
            });

        } catch (final Exception e) {
            act.runOnUiThread(new DefaultImageTask(this));
        }
    }
}
