/*
 * Runs one of five small UI steps picked by the action code, casting target to the type that step
 * needs; the callers shown here post it with runOnUiThread.
 */
package live.alohanow;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public final class DispatchRunnable2 implements Runnable {
    public final int action;
    public final Object target;

    public DispatchRunnable2(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                ((ActivityPostRunnable) target).owner.refresh();
                break;
            case 1:
                ((SlidingUpPanelLayout) target).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                break;
            // After playback ends, clears the fragment's audio track, enables the talk button
            // again and puts the play icon back on the duration view.
            case 2: {
                final PlaybackMarkerListener listener = (PlaybackMarkerListener) target;
                final VoiceShowActivity.VoiceRecorderFragment f = listener.owner;
                VoiceShowActivity.VoiceRecorderFragment.clearAudioTrack(f);
                VoiceShowActivity.VoiceRecorderFragment.getTalkButton(f).setEnabled(true);
                VoiceShowActivity.VoiceRecorderFragment.getDurationView(f).setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_show_play_normal, 0, 0, 0);
                break;
            }
            case 3:
                MatchFlipActivity.selectFirstPage((MatchFlipActivity) target);
                break;
            // Every action other than 0 to 3 treats target as a floating action button and hides
            // it.
            default:
                ((FloatingActionButton) target).hide();
                break;
        }
    }
}
