/*
 * Holds the recorder fragment and its activity; LevelUpdateRunnable and SaveRecordingRunnable
 * reach the fragment through the owner field.
 */
package live.alohanow;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

final class PlayerCallback implements VoiceShowActivity.RecordController.RecordCallback {

    final VoiceShowActivity.VoiceRecorderFragment owner;
    final Activity activity;

    PlayerCallback(VoiceShowActivity.VoiceRecorderFragment f, FragmentActivity a) {
        owner = f;
        activity = a;
    }

}
