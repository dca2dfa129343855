/*
 * Passes one touch event to a wrapped listener and then to the activity's gesture and scale
 * detectors, in that order, so taps and pinch zoom see the same event stream.
 */
package com.velbetro.sayhi.profile;

import android.view.MotionEvent;
import android.view.View;

final class CompositeTouchListener implements View.OnTouchListener {
    final ImageViewActivity2 activity;
    final View.OnTouchListener listener;

    CompositeTouchListener(ImageViewActivity2 activity, View.OnTouchListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        listener.onTouch(view, event);
        activity.gestureDetector.onTouchEvent(event);
        activity.scaleDetector.onTouchEvent(event);
        // Returning true consumes every event, including the initial down, so the view keeps
        // receiving the rest of the gesture. The wrapped listener's return value is ignored.
        return true;
    }
}
