package live.alohanow;

import org.appspot.apprtc.AppRTCAudioManager;

import java.util.Set;

/**
 * Keeps the helper's current audio device and the panel's sound-device icon in step with the
 * device the audio manager selected.
 */
final class AudioSelectionListener implements AppRTCAudioManager.AudioManagerEvents {
	private final VideoChatViewHelper helper;

	AudioSelectionListener(final VideoChatViewHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onAudioDeviceChanged(final AppRTCAudioManager.AudioDevice selectedAudioDevice,
			final Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
		VideoChatViewHelper.setAudioDevice(helper, selectedAudioDevice);
		VideoChatViewHelper.getCallSession(helper).updateSoundDeviceIcon(selectedAudioDevice);
	}
}
