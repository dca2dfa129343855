/*
 * Lets a vertical drag move a content view by scrolling its parent. A gesture is accepted only if
 * it starts inside the content's on-screen bounds. Each later move scrolls the parent by the
 * change in finger Y, clamped to a range set by the two views' heights.
 */
package live.alohanow;

import android.view.MotionEvent;
import android.view.View;

final class DragScrollListener implements View.OnTouchListener {

    private final View content;
    private final View scrollParent;
    /**
     * Last touch Y. It is set on ACTION_DOWN and replaced on every move, so dy is the step since
     * the previous event, not the total drag.
     */
    float y;

    private final int[] frameLocation;
    private final int[] scrollLocation;

    DragScrollListener(final View parent1, final View content1) {
        scrollParent = parent1;
        content = content1;
        frameLocation = new int[2];
        scrollLocation = new int[2];
    }

    @Override
    public final boolean onTouch(View v, final MotionEvent event) {
        final int action = event.getActionMasked();
        final View parent = scrollParent;
        final View sc = content;
        if (action == MotionEvent.ACTION_DOWN) {
            final int x0 = (int) event.getX();
            final int y0 = (int) event.getY();
            if (sc == null) {
                return false;
            }
            sc.getLocationOnScreen(frameLocation);
            parent.getLocationOnScreen(scrollLocation);
            // Adding the parent's screen offset turns the event's view-local point into screen
            // space. This holds when the listener is set on the parent itself, as
            // SoloReceivingActivity does.
            final int x1 = x0 + scrollLocation[0];
            final int y1 = y0 + scrollLocation[1];
            if (x1 < frameLocation[0] ||
                    x1 >= frameLocation[0] + sc.getWidth() ||
                    y1 < frameLocation[1] ||
                    y1 >= frameLocation[1] + sc.getHeight()) {
                // A press outside the content is declined here and y is left unchanged.
                return false;
            }
            y = event.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            final float y2 = event.getY();
            final float dy = y - y2;
            y = y2;
            // Scroll Y is kept in [content height − parent height, 0]. Example: parent 1000 and
            // content 600 give [-400, 0]. Dragging down 50 px from scroll 0 gives dy = -50 and sy
            // = -50, which is in range, so scrollBy moves the content down 50 px.
            float sy = parent.getScrollY() + dy;
            if (sy < sc.getHeight() - parent.getHeight()) {
                parent.scrollTo(0, sc.getHeight() - parent.getHeight());
            } else if (sy > 0) {
                parent.scrollTo(0, 0);
            } else {
                parent.scrollBy(0, (int) dy);
            }
        }
        return true;
    }

}
