/*
 * Dismisses the given AnimDialog on the first touch event and returns true, so the event counts as
 * consumed.
 */
package app.dialog2;

import android.view.MotionEvent;
import android.view.View;

public final class DismissOnTouchListener implements View.OnTouchListener {
    public final AnimDialog dialog;

    public DismissOnTouchListener(AnimDialog d) {
        dialog = d;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        dialog.dismiss();
        return true;
    }
}
