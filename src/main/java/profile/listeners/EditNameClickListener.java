/*
 * Forwards a click on the name dialog's action button to ProfileViewController.submitName, passing
 * the controller, the open dialog and the field that opened it.
 */
package profile.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class EditNameClickListener implements View.OnClickListener {
    public final ProfileViewController owner;
    public final AlertDialog dialog;
    public final View view;

    /**
     * view is the tapped name field, later shown with the accepted name. The clicked button itself
     * is ignored.
     */
    public EditNameClickListener(ProfileViewController owner, AlertDialog dialog, View view) {
        this.owner = owner;
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void onClick(View clickedView) {
        // delegate to owner's logic
        ProfileViewController.submitName(owner, dialog, view);
    }
}
