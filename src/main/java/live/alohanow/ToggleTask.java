/*
 * Refreshes the local video mirroring and then sets the front-camera state from the flag. It
 * reaches the video chat helper through its ShowTask and prints errors instead of throwing them.
 */
package live.alohanow;

public final class ToggleTask implements Runnable {
    public final VideoChatViewHelper.ShowTask owner;
    public final boolean enabled;

    public ToggleTask(VideoChatViewHelper.ShowTask owner, boolean b) { this.owner = owner; this.enabled = b; }

    @Override
    public final void run() {
        final boolean b = this.enabled;
        final VideoChatViewHelper outer4 = this.owner.this$0;
        try {
            VideoChatViewHelper.refreshMirror(outer4);
            VideoChatViewHelper.setFrontCamera(outer4, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
