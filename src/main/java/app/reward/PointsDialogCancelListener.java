/*
 * PointsHintDialog attaches this listener when its finish-on-cancel argument is true, so
 * cancelling the dialog also finishes the hosting activity.
 */
package app.reward;

import android.content.DialogInterface;

public final class PointsDialogCancelListener implements DialogInterface.OnCancelListener {

    public final PointsHintDialog fragment;

    public PointsDialogCancelListener(PointsHintDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        int i = PointsHintDialog.CALLBACK_STAGE;
        this.fragment.getActivity().finish();
    }
}
