/*
 * Routes a row tap in a message-center MessageDialog to MessageDialog.onDeleteSelected, passing
 * the dialog, the profile it was built for and the tapped row position.
 */
package app.dialog2;

import android.widget.AdapterView;

import app.effect.UserProfile;

public final class DeleteItemClickListener implements AdapterView.OnItemClickListener {
    public final MessageDialog dialog;
    public final UserProfile message;

    public DeleteItemClickListener(MessageDialog dialog, UserProfile message) {
        this.dialog = dialog;
        this.message = message;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        MessageDialog.onDeleteSelected(dialog, message, position);
    }
}
