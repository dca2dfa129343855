package app.db

import android.app.NotificationManager
import androidx.fragment.app.FragmentActivity
import app.billing.AppUtils
import app.billing.RegistrationStore
import app.chatutil.ServerUrls
import app.chatutil.SessionPrefs
import app.notify.ResultNotifier
import app.provider.BuddyContract
import com.velbetro.sayhi.ActionRunnable
import com.velbetro.sayhi.ChatHelper
import com.velbetro.sayhi.ChatManager
import com.velbetro.sayhi.SettingsAccountNewActivity
import live.alohanow.FirstTimeLoginActivity
import live.alohanow.R
import org.appspot.apprtc.PeerConnectionClient
import java.io.File

class DispatchRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        // The kind decides how target is cast; a target of the wrong type throws
        // ClassCastException.
        when (kind) {
            0 -> (target as Stoppable).stop()
            1 -> {
                target as AckRunnable
                throw NullPointerException()
            }
            2 -> ResultNotifier.notifyResult(target as ResultNotifier)
            3 -> {
                val activity = target as FragmentActivity
                val defaultCode = SettingsAccountNewActivity.DEFAULT_CODE
                // Without a ChatManager instance only a refresh is attempted; otherwise local
                // account data is cleared.
                if (ChatManager.getInstance() != null) {
                    SessionPrefs.getLastAppLaunch(activity)
                    SessionPrefs.clearAccountData(activity)
                    val manager = activity.getSystemService("notification") as NotificationManager
                    manager.cancelAll()
                    manager.cancelAll()
                    ChatHelper.deleteChat(activity, null)
                    activity.contentResolver.delete(BuddyContract.CONTENT_URI, null, null)
                    RegistrationStore.saveRegistrationId(activity, "")
                    // The local directory is deleted first, then both directories are recreated,
                    // so later file writes find them present.
                    val file = File(ServerUrls.LOCAL_DIR)
                    if (file.exists() && file.isDirectory()) {
                        try {
                            AppUtils.deleteRecursively(file)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                    AppUtils.ensureDirectory(ServerUrls.TEMP_DIR)
                    AppUtils.ensureDirectory(ServerUrls.LOCAL_DIR)
                    // This is posted to the UI thread only after all the cleanup above has
                    // finished.
                    activity.runOnUiThread(ActionRunnable(activity, 2))
                } else {
                    ChatHelper.refreshIfAlive(activity)
                }
            }
            4 -> { // FirstTimeLoginActivity
                val activity = target as FirstTimeLoginActivity
                val defaultCode = FirstTimeLoginActivity.DEFAULT_CODE
                ChatHelper.showProgress(R.string.please_wait, activity)
            }
            else -> PeerConnectionClient.b(target as PeerConnectionClient)
        }
    }
}
