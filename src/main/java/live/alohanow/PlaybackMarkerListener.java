/*
 * Reacts to the audio track reaching its notification marker by releasing the track and then
 * resetting the recorder UI on the UI thread.
 */
package live.alohanow;

import android.media.AudioTrack;

final class PlaybackMarkerListener implements AudioTrack.OnPlaybackPositionUpdateListener {

    final VoiceShowActivity.VoiceRecorderFragment owner;

    PlaybackMarkerListener(VoiceShowActivity.VoiceRecorderFragment f) {
        owner = f;
    }

    @Override
    public final void onMarkerReached(AudioTrack audioTrack) {
        VoiceShowActivity.VoiceRecorderFragment f = owner;
        // The release happens on the callback thread; view changes go through runOnUiThread with
        // DispatchRunnable2 action 2, which also clears the fragment's track reference.
        if (VoiceShowActivity.VoiceRecorderFragment.getAudioTrack(f) != null) {
            VoiceShowActivity.VoiceRecorderFragment.getAudioTrack(f).release();
            f.getActivity().runOnUiThread(new DispatchRunnable2(this, 2));
        }
    }

    @Override
    public final void onPeriodicNotification(AudioTrack audioTrack) {
    }

}
