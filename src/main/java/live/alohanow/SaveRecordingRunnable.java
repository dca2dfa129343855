/*
 * Handles a finished recording: a length above 1 stores the audio bytes, marks recording done and
 * shows the duration; shorter recordings reset the duration to 0 and show a too-short toast.
 */
package live.alohanow;

import android.app.Activity;

import app.billing.AppUtils;

public final class SaveRecordingRunnable implements Runnable {
    public final PlayerCallback holder;
    public final int length;
    public final byte[] audioData;
    public final Activity activity;

    public SaveRecordingRunnable(PlayerCallback holder, int length, byte[] audioData,
                                  Activity activity) {
        this.holder = holder;
        this.length = length;
        this.audioData = audioData;
        this.activity = activity;
    }

    @Override
    public final void run() {
        final byte[] data = audioData;
        final Activity a = activity;

        final VoiceShowActivity.VoiceRecorderFragment f = holder.owner;

        int len = length;
        try {
            // Length is in seconds, going by setDurationSeconds; for example 1 or 0 is rejected as
            // too short while 2 is kept.
            if (len > 1) {
                VoiceShowActivity.VoiceRecorderFragment.setAudioData(f, data);
                VoiceShowActivity.VoiceRecorderFragment.setRecordingFinished(f);
                VoiceShowActivity.VoiceRecorderFragment.setDurationSeconds(f, len);
                VoiceShowActivity.VoiceRecorderFragment.updateDurationText(f);
                return;
            }

            VoiceShowActivity.VoiceRecorderFragment.setDurationSeconds(f, 0);
            AppUtils.showShortToast(R.string.talk_warning_too_short, a);
            // Refreshes the options menu after the rejected recording.
            a.invalidateOptionsMenu();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }
}
