package com.velbetro.sayhi.profile;

import android.graphics.Bitmap;

import common.customview.ImageViewTouchBase;

/**
 * Frees the bitmaps the image view lets go of.
 */
final class ImageRecycler implements ImageViewTouchBase.Recycler {
    @Override
    public void recycle(Bitmap b) {
        b.recycle();
    }
}
