/*
 * Dispatches a posted task by integer type, casting target and arg to what that task needs, so a
 * wrong pairing fails with ClassCastException when run. Types 2, 6, 7 and 8 forward to a request
 * loader, a file fetch, a camera switch or an audio-sample handler. Type 9 quits the Looper in
 * arg, and any other type counts down the CountDownLatch in arg.
 */
package app.db

import android.app.Activity
import android.os.Looper
import app.api.WithdrawItemRequest
import com.velbetro.sayhi.ChatManager
import callback.UpdateCallback
import java.util.concurrent.CountDownLatch
import org.appspot.apprtc.PeerConnectionClient
import org.appspot.apprtc.RecordedAudioToFileController
import org.webrtc.CameraVideoCapturer
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * Runs one of several posted tasks on [target] with [arg], chosen by [type].
 */
class ArgRunnable (
    val type : Int,
    val target : Any,
    val arg : Any,
    ) : Runnable {

    constructor(target: UpdateCallback, arg: String) : this(6, target, arg)
    override fun run() {
        when(type) {
            2 -> {WithdrawItemRequest.load(target as Activity, arg as UpdateCallback)}
            6 -> {ChatManager.fetchFileByName(target as UpdateCallback, arg as String)}
            7 -> {(target as PeerConnectionClient).switchCamera(arg as CameraVideoCapturer.CameraSwitchHandler)}
            8 -> {(target as RecordedAudioToFileController).onWebRtcAudioRecordSamplesReady(arg as JavaAudioDeviceModule.AudioSamples)}
            9 -> {(arg as Looper).quit()}
            else -> {(arg as CountDownLatch).countDown()}
        }
    }
}
