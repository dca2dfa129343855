package app.db

import android.app.Activity
import android.os.Looper
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.api.WithdrawItemRequest
import callbacks.CallbackTask
import com.velbetro.sayhi.ChatManager
import callback.UpdateCallback
import java.util.concurrent.CountDownLatch
import org.appspot.apprtc.PeerConnectionClient
import org.appspot.apprtc.RecordedAudioToFileController
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglRenderer
import org.webrtc.VideoFileRenderer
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
            0 -> {
                (target as ExchangeItem)
                (arg as String)
                throw NullPointerException()
            }
            1 -> {ConstraintTrackingWorker.a(target as ConstraintTrackingWorker,arg as x8.d_2)}
            2 -> {WithdrawItemRequest.load(target as Activity, arg as UpdateCallback)}
            3 -> {
                val task = target as CallbackTask
                androidx.activity.m_2.h(arg)
                CallbackTask.execute(task)
            }
            4 -> {com.facebook.appevents.i_2.c(target as com.facebook.appevents.a_2, arg as com.facebook.appevents.d_2)}
            5 -> {
                val callback = target as com.facebook.internal.q_2.b_2
                callback.b()
            }
            6 -> {ChatManager.fetchFileByName(target as UpdateCallback, arg as String)}
            7 -> {PeerConnectionClient.h(target as PeerConnectionClient, arg as CameraVideoCapturer.CameraSwitchHandler)}
            8 -> {RecordedAudioToFileController.a(target as RecordedAudioToFileController, arg as JavaAudioDeviceModule.AudioSamples)}
            9 -> {EglRenderer.g(target as EglRenderer, arg as Looper)}
            else -> {VideoFileRenderer.c(target as VideoFileRenderer, arg as CountDownLatch)}
        }
    }
}
