/*
 * Handles the Boolean result of a notification permission request for its
 * NotificationHintFragment. The fragment is dismissed when permission is granted, or when it is
 * denied but the system says a rationale should be shown; otherwise it stays open.
 */
package app.dialog2;

import androidx.core.app.ActivityCompat;

import androidx.activity.result.ActivityResultCallback;

public final class PermissionResultCallback implements ActivityResultCallback {

    public final Dialogs.NotificationHintFragment owner;

    public PermissionResultCallback(Dialogs.NotificationHintFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(Object obj) {
        Boolean isGranted = (Boolean) obj;
        int requestCode = Dialogs.NotificationHintFragment.DEFAULT_INDEX;
        Dialogs.NotificationHintFragment fragment = this.owner;
        try {
            // A null result is treated the same as a denial.
            if (isGranted == null || !isGranted.booleanValue()) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), "android.permission.POST_NOTIFICATIONS")) {
                    fragment.dismiss();
                    return;
                }
                return;
            }
            fragment.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
