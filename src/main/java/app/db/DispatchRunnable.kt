/*
 * Resets or signals an activity according to the kind code passed at construction. Kind 3 expects
 * a FragmentActivity: when a ChatManager instance exists it clears saved account data,
 * notifications, chats, the buddy table, the registration id and the local directory, then
 * recreates the working directories and posts a follow-up action to the UI thread. Kind 4 expects
 * a FirstTimeLoginActivity and only shows a progress message.
 */
package app.db

import android.app.NotificationManager
import androidx.fragment.app.FragmentActivity
import app.billing.AppUtils
import app.billing.RegistrationStore
import app.chatutil.ServerUrls
import app.chatutil.SessionPrefs
import provider.BuddyContract
import com.velbetro.sayhi.ActionRunnable
import com.velbetro.sayhi.ChatHelper
import com.velbetro.sayhi.ChatManager
import com.velbetro.sayhi.SettingsAccountNewActivity
import live.alohanow.FirstTimeLoginActivity
import live.alohanow.R
import java.io.File

/**
 * The target must match the type that its kind casts to, or run throws ClassCastException; any
 * kind other than 3 or 4 does nothing.
 */
class DispatchRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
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
                    // Null selection and arguments make this delete every row under
                    // BuddyContract.CONTENT_URI.
                    activity.contentResolver.delete(BuddyContract.CONTENT_URI, null, null)
                    RegistrationStore.saveRegistrationId(activity, "")
                    val file = File(ServerUrls.localDir)
                    // The directory is removed only if it exists as a directory, and a failure is
                    // printed without stopping, so the directories below are still recreated.
                    if (file.exists() && file.isDirectory()) {
                        try {
                            AppUtils.deleteRecursively(file)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Both directories are recreated after the wipe, so code that runs later finds
                    // them present.
                    AppUtils.ensureDirectory(ServerUrls.tempDir)
                    AppUtils.ensureDirectory(ServerUrls.localDir)
                    // The ActionRunnable is queued only after every clearing step above has
                    // finished on this thread.
                    activity.runOnUiThread(ActionRunnable(activity, 2))
                } else {
                    ChatHelper.refreshIfAlive(activity)
                }
            }
            4 -> { // FirstTimeLoginActivity
                val activity = target as FirstTimeLoginActivity
                val defaultCode = FirstTimeLoginActivity.DEFAULT_CODE
                // This branch does nothing beyond showing the please_wait progress message.
                ChatHelper.showProgress(R.string.please_wait, activity)
            }
        }
    }
}
