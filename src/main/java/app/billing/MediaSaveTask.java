/*
 * Saves a local photo or video into the shared Pictures or Movies folder, under a subfolder named
 * after the app. isVideo picks only the folder and, on Android Q and later, the MediaStore
 * collection; the caller supplies the MIME type. Q and later write through a new MediaStore entry,
 * while older versions copy the file and have the media scanner index it. Success reaches the
 * callback with code 0 and the content URI.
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

import callback.UpdateCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import live.alohanow.R;

public final class MediaSaveTask implements Runnable {
    public final String fileName;
    public final String mimeType;
    public final boolean isVideo;
    public final Activity activity;
    public final File file;
    public final UpdateCallback callback;
    public MediaSaveTask(String fileName, String mimeType, boolean isVideo, Activity activity, File file, UpdateCallback callback) {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.isVideo = isVideo;
        this.activity = activity;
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
            // For a video this gives Movies/ followed by the app name string, matching the legacy
            // folder used below.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, (isVideo? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES)
                    + "/" + activity.getString(R.string.app_name_aloha));

            final Uri collection = isVideo
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            ContentResolver resolver = activity.getContentResolver();
            // A null result means no entry was created, so nothing is written and only the failure
            // toast appears.
            Uri uri = resolver.insert(collection, values);
            if (uri == null) {
                AppUtils.showShortToast(R.string.msg_status_send_failed, activity);
            } else {
                try {
                    try (OutputStream outputStream = resolver.openOutputStream(uri);
                         InputStream inputStream = new FileInputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        // The loop ends when read returns 0 or -1; the callback fires only after
                        // both streams are closed.
                        while ((bytesRead = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    }
                    callback.onUpdate(0, uri);
                } catch (IOException e) {
                    // On an I/O failure the callback is not called; the inserted entry is removed.
                    e.printStackTrace();
                    resolver.delete(uri, null, null);
                    AppUtils.showShortToast(R.string.msg_status_send_failed, activity);
                }
            }
        } else {
            // Fallback to legacy storage method for older versions
            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES
            ), activity.getString(R.string.app_name_aloha));

            File destinationFile = null;
            // When the folder cannot be created, destinationFile stays null and the check below
            // skips the save with no toast or callback.
            if (folder.exists() || folder.mkdirs()) {
                destinationFile = new File(folder, fileName);
            }

            // A missing or null source file is also skipped silently.
            if (file != null && file.exists() && destinationFile != null) {
                try {
                    AppUtils.copyFile(file, destinationFile);
                    // An empty MIME type passes null so the scanner works out the type itself;
                    // LoggingScanCallback forwards only a non-null URI.
                    MediaScannerConnection.scanFile(activity,
                            new String[]{destinationFile.getAbsolutePath()},
                            TextUtils.isEmpty(mimeType)?null : new String[]{mimeType},
                            new LoggingScanCallback(callback));
                } catch (IOException e) {
                    e.printStackTrace();
                    // The partial copy is removed and no scan is requested.
                    destinationFile.delete();
                    AppUtils.showShortToast(R.string.msg_status_send_failed, activity);
                }
            }
        }
    }
}
