package com.velbetro.sayhi.points;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import app.effect.AvatarCache;
import callback.UpdateCallback;

/**
 * Decodes an offer icon already saved in localDir into the bitmap cache under its id, then reports
 * 0 so the list is redrawn. A file that does not decode reports -1.
 */
final class IconFileLoadTask implements Runnable {
    final File file;
    final String id;
    final UpdateCallback listener;

    IconFileLoadTask(File file, String id, UpdateCallback listener) {
        this.file = file;
        this.id = id;
        this.listener = listener;
    }

    @Override
    public final void run() {
        final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            listener.onUpdate(-1, null);
            return;
        }
        AvatarCache.putBitmap(id, bitmap);
        listener.onUpdate(0, id);
    }
}
