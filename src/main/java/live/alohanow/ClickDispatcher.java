/*
 * One click listener class serves two screens. Kind 0 passes the gender list adapter and its view
 * holder to the adapter's item handler. Any other kind passes a main page controller and an alert
 * dialog to the points-dialog confirm handler.
 */
package live.alohanow;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

// Click listener shared by several views; kind selects the action.
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ClickDispatcher(int kind, Object target, Object payload) { this.kind = kind; this.target = target; this.payload = payload; }

    @Override
    public final void onClick(final View view) {
        final int which = this.kind;
        final Object capturedView = this.payload;
        final Object outerRef = this.target;
        // Target and payload are cast to the types for this kind, so a mismatched pair fails with
        // ClassCastException at click time.
        switch (which) {
            case 0: {
                FirstTimeLoginActivity.GenderAdapter.onItemClicked((FirstTimeLoginActivity.GenderAdapter) outerRef,
                        (FirstTimeLoginActivity.GenderViewHolder) capturedView);
                break;
            }
            default: {
                MainPageController.onPointsDialogConfirm((MainPageController) outerRef, (AlertDialog) capturedView);
                break;
            }
        }
    }
}
