// Stand-in for WebRTC's JavaAudioDeviceModule (WebRTC is not served here): only the recorded-samples type.
package org.webrtc.audio;

public class JavaAudioDeviceModule {
    private JavaAudioDeviceModule() {}

    public static class AudioSamples {
        private AudioSamples() {}
    }
}
