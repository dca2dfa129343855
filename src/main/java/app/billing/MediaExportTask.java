/*
 * Copies a local file into shared storage, in a subfolder named after the app under the given
 * relative path. On Android Q and later it inserts a MediaStore entry and streams the bytes into
 * it; on older versions it copies to the public directory and asks the media scanner to index the
 * copy. Success reaches the callback with code 0 and the new URI, either directly or via
 * SimpleScanCallback. Failures show a short toast.
 */
package app.billing;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import callback.UpdateCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import live.alohanow.R;

public final class MediaExportTask implements Runnable {
    public final String fileName;
    public final String mimeType;
    public final String relativePath;
    public final Activity activity;
    public final int mediaType;

    public final File file;
    public final UpdateCallback callback;

    public MediaExportTask(String fileName,String mimeType,
                    String relativePath,
                    FragmentActivity activity, File file,
                    UpdateCallback callback) {
        this.fileName = fileName;
        this.mimeType= mimeType;
        this.relativePath = relativePath;
        this.activity = activity;
        // Fixed at 3 here, which selects the audio collection on Q and later.
        this.mediaType = 3;

        this.file = file;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Use MediaStore for Android Q and above
            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // For example, a relativePath of Music gives Music/ followed by the app name string.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath+"/" + activity.getString(R.string.app_name_aloha));

            // 1 = video, 3 = audio, anything else = image
            final Uri collection = mediaType != 1
                    ? mediaType != 3 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            ContentResolver resolver = activity.getContentResolver();
            Uri uri = null;
            // Insert failures are caught, so they fall through to the null-URI toast instead of
            // escaping run.
            try {
                uri = resolver.insert(collection, values);
            }catch(Exception e2){
                e2.printStackTrace();
            }
            try {
                if (uri != null) {
                    try (OutputStream outputStream = resolver.openOutputStream(uri);
                         InputStream inputStream = new FileInputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        // Copying stops when read returns 0 or -1; the callback runs only after
                        // try-with-resources has closed both streams.
                        while ((bytesRead = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    }
                    callback.onUpdate(0, uri);
                }else {
                    AppUtils.showShortToast(R.string.msg_status_send_failed, activity);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Only reached with a non-null URI, since the copy block requires one; deleting
                // removes the half-written entry.
                resolver.delete(uri, null, null);
                AppUtils.showShortToast(R.string.msg_status_send_failed, activity);
            }
        } else {
            // Fallback to legacy storage method for older versions
            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    relativePath
            ), activity.getString(R.string.app_name_aloha));

            File destinationFile = null;
            // If the folder neither exists nor can be created, destinationFile stays null and the
            // copy is skipped.
            if (folder.exists() || folder.mkdirs()) {
                destinationFile = new File(folder, fileName);
            }

            // When this check fails nothing is shown and the callback is never called.
            if (file != null && file.exists() && destinationFile != null) {
                try {
                    AppUtils.copyFile(file, destinationFile);
                    // An empty MIME type passes null, so the scanner infers the type from the file
                    // itself.
                    MediaScannerConnection.scanFile(activity,
                            new String[]{destinationFile.getAbsolutePath()},
                            TextUtils.isEmpty(mimeType)?null:new String[]{mimeType},
                            new SimpleScanCallback(callback));
                } catch (IOException e) {
                    e.printStackTrace();
                    // The partial copy is deleted and no scan is requested for it.
                    destinationFile.delete();
                    AppUtils.showShortToast(R.string.msg_status_send_failed, activity);
                }
            }
        }
    }
}
