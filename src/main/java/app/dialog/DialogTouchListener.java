/*
 * Decides, for each touch on the dialog's window view, whether it lands in the content area
 * shifted by the left and top insets. Inside touches return false and get normal handling. Outside
 * touches are copied, rewritten into a form the Dialog treats as an outside touch, and passed to
 * Dialog.onTouchEvent, whose result is returned.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 触摸点落在对话框内容区域之外时，将事件交给 {@link android.app.Dialog} 处理。
 */
public final class DialogTouchListener implements View.OnTouchListener {

    private final Dialog dialog;
    private final int insetLeft, insetTop, touchSlop;

    /**
     * 创建构造函数
     *
     * @param d      触摸侦听器附加到的对话框。
     * @param vInset 对话框的内边距
     */
    public DialogTouchListener(Dialog d, Rect vInset) {
        dialog = d;
        insetLeft = vInset.left;
        insetTop = vInset.top;
        // The window touch slop, in pixels for this display, sets how far outside the window the
        // rewritten point is placed.
        touchSlop = ViewConfiguration.get(d.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final View dec = v.findViewById(android.R.id.content);
        // The content bounds are its position within v plus the insets, sized by its own width and
        // height, in the same coordinates as the event.
        final float left = dec.getLeft() + insetLeft;
        final float right = left + dec.getWidth();
        final float top = insetTop + dec.getTop();
        final float bottom = top + dec.getHeight();
        if (new RectF(left, top, right, bottom).contains(event.getX(), event.getY())) {
            return false;
        }
        // The copy is rewritten so that the original event stays unchanged.
        final MotionEvent _e = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            _e.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Android P 之前：改为窗口外部的按下事件
        if (Build.VERSION.SDK_INT < 28) {
            // On these versions this replaces any ACTION_OUTSIDE set above, so every outside
            // touch, moves included, becomes a down.
            _e.setAction(MotionEvent.ACTION_DOWN);
            // The point is one pixel past the slop on both axes, e.g. slop 16 gives (-17, -17).
            _e.setLocation(-touchSlop - 1, -touchSlop - 1);
        }
        v.performClick();
        return dialog.onTouchEvent(_e);
    }
}
