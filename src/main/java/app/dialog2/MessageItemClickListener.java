/*
 * Forwards each row tap of a regular MessageDialog to MessageDialog.onOptionSelected. It passes
 * the dialog, the profile, the activity, the PermissionManager it holds and the tapped position;
 * the manager is used there only when a picture is saved.
 */
package app.dialog2;

import android.app.Activity;
import android.widget.AdapterView;

import app.billing.PermissionManager;
import app.effect.UserProfile;

public final class MessageItemClickListener implements AdapterView.OnItemClickListener {
    public final MessageDialog dialog;
    public final UserProfile message;
    public final Activity activity;
    public final PermissionManager callback;

    public MessageItemClickListener(MessageDialog dialog, UserProfile message,
                                    Activity activity, PermissionManager callback) {
        this.dialog = dialog;
        this.message = message;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        MessageDialog.onOptionSelected(dialog, message, activity, callback, position);
    }
}
