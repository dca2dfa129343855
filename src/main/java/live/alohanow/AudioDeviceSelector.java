package live.alohanow;

import org.appspot.apprtc.AppRTCAudioManager;

/**
 * Device selector of audio-only calls in SoloCallingActivity; the helper keeps the earpiece as
 * the default device once connected.
 */
final class AudioDeviceSelector implements AppRTCAudioManager.AudioDeviceSelector {
	final VideoChatViewHelper helper;

	AudioDeviceSelector(final VideoChatViewHelper helper) {
		this.helper = helper;
	}
}
