/*
 * Handles a choice in a report dialog. It turns the picked item into a report type and builds a
 * key from the profile's user id and the suffix. It passes both, with the avatar file, to the
 * report submitter and then dismisses the dialog.
 */
package live.alohanow;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.effect.UserProfile;

final class GenderChoiceListener implements DialogInterface.OnClickListener {
    final ChatRoomController panel; final UserProfile profile; final String suffix; final AlertDialog dialog;
    GenderChoiceListener(ChatRoomController outerref, UserProfile p, String t, AlertDialog d) {
        panel = outerref; profile = p; suffix = t;
        dialog = d;
    }

    @Override public final void onClick(DialogInterface dialogInterface, int which) {
        // Item 0 gives report type 2; any other item gives type 0.
        final int reportType = which == 0 ? 2 : 0;
        final String id = profile.userId;
        final String avatar = profile.avatarFile;
        // With no user id nothing is submitted and the dialog stays open.
        if (id == null) return;
        final ChatRoomController.ReportSubmitter panelListener = ChatRoomController.getReportSubmitter(panel);
        if (panelListener != null) {
            // For id "u1" and suffix "x" the key is "u1:x". A null submitter skips the submit, but
            // the dialog is still dismissed.
            panelListener.setReportData(reportType,
                    new StringBuilder(id).append(":").append(suffix).toString(),
                    avatar);
        }
        dialog.dismiss();
    }
}
