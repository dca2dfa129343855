/*
 * Dispatches one of three background jobs by an integer type given at construction, and casts the
 * untyped target and callback to whatever that job needs. Type 1 opens a plugin from a chat
 * fragment's panel. Type 3 sends an AccountRequest for the session user and reports its code with
 * a localized message. Any other type downloads a file named by name, copies its JSON keys into a
 * string map, stores the text under the local directory and calls back. The secondary constructors
 * fix the type at 1 or 4, so type 3 can only come from the primary constructor.
 */
package app.db

import android.app.Activity
import android.content.Context
import com.melrabex.chatroulette.request.AccountRequest
import com.velbetro.sayhi.AccountSession
import com.velbetro.sayhi.BubbleChatActivity
import com.velbetro.sayhi.ChatManager
import callback.UpdateCallback
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import live.alohanow.R
import org.json.JSONObject
import app.chatutil.ResultCallback
import app.chatutil.ServerUrls

/**
 * Runs one of several background actions, chosen by [type].
 */
class ActionRunnable (
    val target: Any,
    val name: String,
    val callback: Any?,
    val type: Int,
) : Runnable {

    /**
     * Pairs a chat fragment with its activity for the plugin-launch job, type 1.
     */
    constructor(target: BubbleChatActivity.ChatFragment, callback: Activity, name: String) : this(target, name, callback, 1)
    /**
     * Selects the download job with type 4; every type other than 1 and 3 takes the same path.
     */
    constructor( name: String, target: HashMap<String, String>, callback: UpdateCallback) : this(target, name, callback, 4)
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (type) {
            1 -> { BubbleChatActivity.ChatFragment.launchPluginFromPanel(target as BubbleChatActivity.ChatFragment, callback as Activity, name) }
            3 -> run {
                val context = target as Context
                val c = callback as ResultCallback?
                val cm = ChatManager.instance

                val request = AccountRequest(AccountSession.userId, name, 0)
                val jsonResult = request.jsonResult
                val message: String
                // Codes 0 and 195 both give the done message, and any other code, such as 500,
                // gives the send-failed text.
                message = if (jsonResult == 0) {
                    context.getString(R.string.delete_account_done)
                } else if (jsonResult == 195) {
                    context.getString(R.string.delete_account_done)
                } else {
                    context.getString(R.string.msg_status_send_failed)
                }
                // An exception thrown by the callback is swallowed here, so it never leaves run().
                try {
                    c?.onResult(jsonResult, message)
                } catch (ignored: Exception) {
                }

            }
            else -> run {
                val queryMap = target as HashMap<String, String>
                val callback = callback as UpdateCallback?
                try {
                    val tempDir = ServerUrls.tempDir
                    val url = URL("http://cdn.example/lan/$name")
                    val connection = url.openConnection() as HttpURLConnection

                    connection.instanceFollowRedirects = true
                    connection.connectTimeout = 10000
                    val responseCode = connection.responseCode
                    // On any status but 200 nothing is read or written, yet the callback below
                    // still receives onUpdate(0, null).
                    if (responseCode == 200) {
                        connection.responseMessage
                        val inputStream = connection.inputStream
                        val reader = BufferedReader(InputStreamReader(inputStream))
                        var line: String?
                        line = reader.readLine()

                        // Only the first line of the body is parsed. Each value must be a String,
                        // or the cast throws ClassCastException and the outer catch ends the job
                        // before onUpdate.
                        line?.let {
                            val json = JSONObject(line)
                            val iterator = json.keys()
                            while (iterator.hasNext()) {
                                val key = iterator.next()
                                queryMap[key] = json.get(key) as String
                            }
                        }
                        // Keep a local copy of the downloaded file, once it has been read
                        val retValue =
                            localFile(name)
                        val outputStream = FileOutputStream(retValue)
                        // With an empty body, line is null and this call throws, so the outer
                        // catch ends the job without calling onUpdate.
                        outputStream.write(line!!.toByteArray())
                        outputStream.close()
                        reader.close()
                    }
                    connection.disconnect()
                    callback?.onUpdate(0, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Resolves fileName under ServerUrls.localDir and rejects any name whose canonical path leaves
     * that directory. For example, "en.json" resolves to dir/en.json and passes, while "../x"
     * lands beside dir and throws IOException. The separator is appended to the prefix so that a
     * sibling directory such as dir2 can't match dir.
     */
    private fun localFile(fileName: String): File {
        val baseDir = File(ServerUrls.localDir, ".").canonicalFile
        val file = File(ServerUrls.localDir, fileName)
        val basePath = baseDir.path
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        if (!file.canonicalPath.startsWith(prefix)) {
            throw IOException("Invalid file name: $fileName")
        }
        return file
    }
}
