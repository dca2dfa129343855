/*
 * Touch handler that shows the image screen's zoom controls on any touch and schedules them to
 * hide again.
 */
package com.velbetro.sayhi.profile;

import android.view.MotionEvent;
import android.view.View;

final class ImageTouchListener implements View.OnTouchListener {
    final ImageViewActivity2 activity;

    ImageTouchListener(ImageViewActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        ImageViewActivity2.showZoomControls(activity);
        ImageViewActivity2.scheduleHideZoom(activity);
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
