/*
 * Wraps an activity's view tree in a FrameLayout whose ViewDragHelper lets the user drag the
 * content sideways from one screen edge. attach must run before onPostCreate, which moves the
 * decor view's first child into that layout. When the finger lifts, the content either settles
 * back to 0 or slides off screen, and once it is a full width away the activity finishes with no
 * exit animation. setSwipeEdge picks which edge starts the gesture.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * Swipe-to-close for an activity: the content is put into a SwipeLayout that follows a drag from
 * the screen edge and finishes the activity once the content is dragged far enough.
 */
final class SwipeDelegate {

    private final Activity activity;
    private SwipeLayout swipeLayout;

    SwipeDelegate(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called from onCreate: builds the layout.
     */
    void attach() {
        swipeLayout = new SwipeLayout(activity);
    }

    /**
     * Called from onPostCreate: moves the decor view's content into the swipe layout.
     */
    void onPostCreate() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final View content = decor.getChildAt(0);
        // Returns early when there is no content or it is already wrapped, so a second call does
        // not nest the layout inside itself.
        if (content == null || content == swipeLayout) {
            return;
        }
        decor.removeView(content);
        swipeLayout.addView(content);
        // Recorded so that tryCaptureView drags only this view.
        swipeLayout.content = content;
        decor.addView(swipeLayout);
    }

    SwipeLayout getSwipeLayout() {
        return swipeLayout;
    }

    View findViewById(int id) {
        return swipeLayout == null ? null : swipeLayout.findViewById(id);
    }

    /**
     * Holds the activity content and drags it sideways from the tracked edge (1 left, 2 right).
     */
    final class SwipeLayout extends FrameLayout {
        private static final float FINISH_FRACTION = 0.3f;

        private final ViewDragHelper dragHelper;
        View content;
        private int edge = ViewDragHelper.EDGE_LEFT;

        SwipeLayout(Activity context) {
            super(context);
            dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    // Only the content view is captured, and only when the pointer went down on
                    // the tracked edge.
                    return child == content && dragHelper.isEdgeTouched(edge, pointerId);
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    // A non-zero range lets ViewDragHelper treat horizontal movement as a drag
                    // even over clickable children.
                    return getWidth();
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    // Keeps the offset between 0 and one width on the swipe side: with a width of
                    // 1000 and the left edge, -50 becomes 0 and 1200 becomes 1000.
                    return edge == ViewDragHelper.EDGE_RIGHT
                            ? Math.min(0, Math.max(left, -getWidth()))
                            : Math.max(0, Math.min(left, getWidth()));
                }

                @Override
                public void onViewReleased(View child, float xvel, float yvel) {
                    final int width = getWidth();
                    final int left = child.getLeft();
                    // With a width of 1000, a release at left 350 is past 300 and slides out to
                    // 1000, while a release at 200 with no rightward fling settles back to 0. Any
                    // fling toward the closing side also closes.
                    int target = 0;
                    if (edge == ViewDragHelper.EDGE_RIGHT) {
                        if (-left > width * FINISH_FRACTION || xvel < 0) target = -width;
                    } else {
                        if (left > width * FINISH_FRACTION || xvel > 0) target = width;
                    }
                    dragHelper.settleCapturedViewAt(target, 0);
                    // The redraw triggers computeScroll, which moves the settle animation forward.
                    invalidate();
                }

                @Override
                public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                    // Fires once the content is fully off screen; the isFinishing check prevents
                    // repeated finish calls from the position updates that follow.
                    if (Math.abs(left) >= getWidth() && !activity.isFinishing()) {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }
                }
            });
            dragHelper.setEdgeTrackingEnabled(edge);
        }

        /**
         * 2 tracks the right edge, anything else the left edge.
         */
        void setSwipeEdge(int swipeEdge) {
            edge = swipeEdge == 2 ? ViewDragHelper.EDGE_RIGHT : ViewDragHelper.EDGE_LEFT;
            dragHelper.setEdgeTrackingEnabled(edge);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // An exception from the drag helper counts as no interception, so the children still
            // get the touch.
            try {
                return dragHelper.shouldInterceptTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            try {
                // Returning true keeps the rest of the gesture coming to this layout.
                dragHelper.processTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        public void computeScroll() {
            // Asks for another frame for as long as the settle animation has steps left.
            if (dragHelper.continueSettling(true)) {
                postInvalidateOnAnimation();
            }
        }
    }
}
