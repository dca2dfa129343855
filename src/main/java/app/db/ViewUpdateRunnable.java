package app.db;

import live.alohanow.VoiceShowActivity;

/**
 * A view update posted to the UI thread, chosen by kind. 7: the voice recorder has started
 * playback, so its playing animation is started.
 */
public final class ViewUpdateRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public ViewUpdateRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7:
                VoiceShowActivity.VoiceRecorderFragment.startPlayingAnimation(
                        (VoiceShowActivity.VoiceRecorderFragment) target);
                return;
        }
    }
}
