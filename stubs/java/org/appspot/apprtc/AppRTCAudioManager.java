// Stand-in for AppRTCAudioManager (the app kept its own copy of the WebRTC AppRTC demo classes; that copy is absent from this tree and WebRTC is not served here). It routes no audio: start() reports the default device
// (speaker phone) as selected, and each setDefaultAudioDevice() reports the new one, on the main
// thread.
package org.appspot.apprtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;
import java.util.Set;

public class AppRTCAudioManager {

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    /** The app's hook for choosing the device itself; the stand-in keeps it but never asks it. */
    public interface AudioDeviceSelector {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioManagerEvents events;
    private AudioDevice selected = AudioDevice.SPEAKER_PHONE;

    private AppRTCAudioManager() {}

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager();
    }

    public void start(AudioManagerEvents audioManagerEvents, AudioDeviceSelector deviceSelector) {
        this.events = audioManagerEvents;
        report();
    }

    public void stop() {
        events = null;
    }

    public void setDefaultAudioDevice(AudioDevice defaultDevice) {
        selected = defaultDevice;
        report();
    }

    private void report() {
        final AudioManagerEvents e = events;
        final AudioDevice device = selected;
        if (e != null) {
            handler.post(() -> e.onAudioDeviceChanged(device, EnumSet.of(AudioDevice.SPEAKER_PHONE, AudioDevice.EARPIECE)));
        }
    }
}
