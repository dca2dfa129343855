/*
 * Dispatches a posted task by integer type, casting target to the class that task calls into.
 * Types 2 to 4 and 6 to 7 each invoke one method on or with the target. Every other type,
 * including 5, goes to AsyncHttpURLConnection.a.
 */
package app.db

import cd.i1_2
import com.google.firebase.installations.FirebaseInstallations
import com.renlevik.view.arcmenu.ArcMenuFlat
import org.appspot.apprtc.util.AsyncHttpURLConnection

/**
 * Runs one of several posted tasks on [target], chosen by [type].
 */
class SwitchRunnable (
	val target : Any,
    val type : Int
) : Runnable {
    override fun run() {
        when (type) {
            0 -> { (target as ExchangeItem)
                throw NullPointerException()
            }
            1 -> {
                (target as AckRunnable)
                throw NullPointerException()
            }
            // Calls the static c with the target as its argument, not as its receiver.
            2 -> { androidx.work.impl.background.systemalarm.d_2.c(target as androidx.work.impl.background.systemalarm.d_2) }
            3 -> { (target as i1_2).c(null) }
            4 -> {
                val callback = target as com.facebook.internal.q_2.b_2
                callback.a()
            }
            6 -> { FirebaseInstallations.b(target as FirebaseInstallations)}
            7 -> { ArcMenuFlat.toggle(target as ArcMenuFlat)}
            else -> { AsyncHttpURLConnection.a(target as AsyncHttpURLConnection) }


        }

    }
}
