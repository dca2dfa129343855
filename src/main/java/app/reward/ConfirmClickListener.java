/*
 * On click, starts a points purchase by passing the held dialog and its captured root view to
 * PointsHintDialog.purchase; the clicked view is ignored.
 */
package app.reward;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {

    public final PointsHintDialog dialog;
    public final View view;

    public ConfirmClickListener(PointsHintDialog dialog, View view) {
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        PointsHintDialog.purchase(this.dialog, this.view);
    }
}
