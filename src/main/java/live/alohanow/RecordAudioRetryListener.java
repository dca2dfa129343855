/*
 * Dialog button listener that asks the given activity again for RECORD_AUDIO under code 105, so
 * the answer returns to its onRequestPermissionsResult like the first request.
 */
package live.alohanow;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

final class RecordAudioRetryListener implements DialogInterface.OnClickListener {

    final Activity activity;

    RecordAudioRetryListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final String[] request = new String[]{Manifest.permission.RECORD_AUDIO};
        ActivityCompat.requestPermissions(activity, request, 105);
    }
}
