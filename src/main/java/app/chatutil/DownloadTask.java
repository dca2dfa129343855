/*
 * Uploads an avatar through UploadAvatarRequest on the thread that runs it, and on success makes
 * the returned server file name the current avatar. First it fills the user id in AccountSession
 * if that is empty. On code 0 it deletes the previous avatar file, caches the decoded bitmap under
 * the user id, renames both local files to the server name and notifies the callback. On code 122
 * it shows a daily-limit toast, but only when the context is an Activity.
 */
package app.chatutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AccountSession;

import java.io.File;

import callback.UpdateCallback;
import app.chat.request.UploadAvatarRequest;
import app.effect.AvatarCache;
import app.billing.AppUtils;

import live.alohanow.R;

public final class DownloadTask implements Runnable {

    public final Context context;
    public final File downloadFile;
    public final File tempFile;
    public final boolean resume;
    public final UpdateCallback callback;

    public DownloadTask(
            final Context context,
            final File tempFile,
            final File downloadFile,
            final boolean resume,
            final UpdateCallback callback) {

        this.context = context;
        this.tempFile = tempFile;
        this.downloadFile = downloadFile;
        this.resume = resume;
        this.callback = callback;
    }

    /**
     * If AccountSession holds no user id, it is loaded from SessionPrefs first. Any exception ends
     * the task silently, and the callback is then not called.
     */
    @Override
    public void run() {
        try {
            final File tempFile = this.tempFile;
            final File downloadFile = this.downloadFile;
            if (AccountSession.userId == null || AccountSession.userId.length() == 0){
                AccountSession.userId = SessionPrefs.getHiNo(context);
            }
            final String mId = AccountSession.userId;
            final Context context = this.context;
            final boolean resume = this.resume;
            final ApiRequest myUploadRequest = new UploadAvatarRequest(context, tempFile,downloadFile,resume);
            final int serverResponseCode = myUploadRequest.getJSONResult();
            if (serverResponseCode == 0) {
                // On code 0, response key d holds the stored file name, which then becomes
                // AccountSession.imageUrls.
                final String uploadedFileName = myUploadRequest.response.getString("d");
                // The old file is deleted only when a previous name exists and differs from the
                // new one, so an upload that returns the same name never deletes the file about to
                // be used.
                if (AccountSession.imageUrls != null && AccountSession.imageUrls.length() > 0
                        && !AccountSession.imageUrls.equals(uploadedFileName)) {
                    // remove the previous avatar file
                    new File(ServerUrls.localDir, AccountSession.imageUrls).delete();
                }
                AccountSession.imageUrls = uploadedFileName;
                // A read or decode failure is printed, but it does not stop the renames or the
                // callback.
                try {
                    byte[] bytes = AppUtils.readFileBytes(downloadFile);
                    AvatarCache.putBitmap(mId,
                            BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The full file takes the server name and the temp file takes that name plus _l.
                // For example, a server name a.jpg gives a.jpg and a.jpg_l in ServerUrls.localDir.
                downloadFile.renameTo(new File(ServerUrls.localDir, uploadedFileName));
                tempFile.renameTo
                        (new File(ServerUrls.localDir, uploadedFileName + "_l"));
                // The callback runs only on code 0, and on this same thread.
                callback.onUpdate(0, null);
            } else if (serverResponseCode == 122) {
                // Any code other than 0 and 122 ends the task with no feedback.
                if (context instanceof Activity) {
                    AppUtils.showShortToast(R.string.error_daily_limit_reached, (Activity) context);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
