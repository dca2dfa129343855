/*
 * Dialog button listener that, on any click, asks the system for the camera permission alone on
 * the given activity with request code 105, which SoloCallingActivity's permission result handler
 * checks.
 */
package live.alohanow;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

final class CameraOnlyListener implements DialogInterface.OnClickListener {

    final Activity activity;

    CameraOnlyListener(Activity a){
        this.activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String[] mPerms = {Manifest.permission.CAMERA};
        ActivityCompat.requestPermissions(activity, mPerms, 105);
    }
}
