// Stand-in for RecordedAudioToFileController (the app kept its own copy of the WebRTC AppRTC demo classes; that copy is absent from this tree and WebRTC is not served here): records nothing.
package org.appspot.apprtc;

import org.webrtc.audio.JavaAudioDeviceModule;

public class RecordedAudioToFileController {
    private RecordedAudioToFileController() {}

    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples samples) {}
}
