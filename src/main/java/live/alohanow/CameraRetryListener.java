/*
 * Dialog button listener that, on any click, asks the system again for the camera permission on
 * the given activity with request code 105, so the result returns to the same permission handler.
 */
package live.alohanow;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

final class CameraRetryListener implements DialogInterface.OnClickListener {

    final Activity activity;

    CameraRetryListener(Activity a){
        this.activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String[] mPerms = {Manifest.permission.CAMERA};
        ActivityCompat.requestPermissions(activity, mPerms, 105);
    }
}
