/*
 * Updates the call session's sound-device icon to the video chat helper's audio device, read when
 * the task runs rather than when it is posted.
 */
package live.alohanow;

final class PendingCallTask implements Runnable
{
    final VideoChatViewHelper outer;

    PendingCallTask(VideoChatViewHelper outerref) 
    {
        outer = outerref;
    }

    @Override
    public final void run()
    {
        final VideoChatViewHelper outer3 = this.outer;
        final ChatRoomController s = VideoChatViewHelper.getCallSession(outer3);
        s.updateSoundDeviceIcon(VideoChatViewHelper.getAudioDevice(outer3));
    }
}
