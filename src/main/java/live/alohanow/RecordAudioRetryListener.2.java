package live.alohanow;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/**
 * Asks again for the microphone alone under request code 105, so the result returns to
 * onRequestPermissionsResult.
 */
final class RecordAudioRetryListener implements DialogInterface.OnClickListener {

    final Activity activity;

    RecordAudioRetryListener(Activity a){
        this.activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String[] mPerms = {Manifest.permission.RECORD_AUDIO};
        ActivityCompat.requestPermissions(activity, mPerms, 105);
    }
}
