/*
 * Pushes a level value to the recorder fragment's mic drawable through Drawable.setLevel.
 */
package live.alohanow;

public final class LevelUpdateRunnable implements Runnable {
    public final PlayerCallback holder;
    public final int level;

    public LevelUpdateRunnable(PlayerCallback holder, int level) {
        this.holder = holder;
        this.level = level;
    }

    @Override
    public final void run() {
        final VoiceShowActivity.VoiceRecorderFragment f = holder.owner;
        // Skipped when the fragment returns no mic drawable, avoiding a NullPointerException.
        if (VoiceShowActivity.VoiceRecorderFragment.getMicDrawable(f) != null) {
            VoiceShowActivity.VoiceRecorderFragment.getMicDrawable(f).setLevel(level);
        }
    }
}
