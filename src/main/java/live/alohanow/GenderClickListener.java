/*
 * Confirm-button listener for the gender dialog. It reads the adapter's current selection, reports
 * it to the callback with code 0, and then dismisses the dialog.
 */
package live.alohanow;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import callback.UpdateCallback;

public final class GenderClickListener implements View.OnClickListener {
    public final UpdateCallback callback;
    public final FirstTimeLoginActivity.GenderAdapter adapterListener;
    public final Dialog dialog;

    public GenderClickListener(UpdateCallback cb, FirstTimeLoginActivity.GenderAdapter adapter, AlertDialog d) { callback = cb; adapterListener = adapter; dialog = d; }

    @Override
    public final void onClick(final View v8) {
        final UpdateCallback cb12 = this.callback;
        final FirstTimeLoginActivity.GenderAdapter selectedGenderAdapter = this.adapterListener;
        final Dialog dialog = this.dialog;
        Integer selectedGender = selectedGenderAdapter.getSelectedGender();
        // The callback runs before the dismiss, so the dialog is still showing while the
        // callback's work starts.
        cb12.onUpdate(0, selectedGender);
        dialog.dismiss();
    }
}
