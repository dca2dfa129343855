/*
 * Copies a GIF file into the shared Pictures folder, under a subfolder named by the app-name
 * string, and reports the outcome through the update callback. On Android Q and later it inserts a
 * MediaStore image entry and streams the file's bytes into it. Earlier versions copy the file into
 * the public directory and pass its path to the media scanner. A code of 0 with the new Uri means
 * success, and -2 with null means failure. run performs blocking file I/O for the whole copy.
 */
package app.callbacks2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.billing.AppUtils;
import callback.UpdateCallback;

import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import live.alohanow.R;

public final class GifSaveTask implements Runnable {
    public final UpdateCallback callback;
    public final File sourceFile;
    public final String fileName;
    public final Context context;

    public GifSaveTask(FragmentActivity fragmentActivity, UpdateCallback updateCallback, File file, String fileName) {
        this.fileName = fileName;
        this.context = fragmentActivity;
        this.callback = updateCallback;
        this.sourceFile = file;
    }

    @Override
    public final void run() {
        int code = TenorGifViewActivity.DEFAULT_CODE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // scoped storage: insert through MediaStore into Pictures/<app name>
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
            // RELATIVE_PATH places the entry under Pictures/<app name>, so the GIF appears in that
            // subfolder without any direct file path being used.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.app_name_aloha));

            Context context = this.context;
            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = context.getContentResolver();

            Uri insertUri = null;
            try {
                // If insert throws, the exception is printed and insertUri stays null, so the else
                // branch below reports -2.
                insertUri = contentResolver.insert(contentUri, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (insertUri != null) {
                    try (OutputStream openOutputStream = contentResolver.openOutputStream(insertUri);
                         FileInputStream fileInputStream = new FileInputStream(sourceFile)) {

                        // The copy runs in 1 KB chunks until read returns -1. On an IOException the
                        // entry is removed and the callback gets -2.
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int bytesRead = fileInputStream.read(buffer);
                            // read returns -1 at end of stream, which stops the loop; a 0 would
                            // also stop it, but it cannot occur with this non-empty buffer.
                            if (bytesRead <= 0) {
                                break;
                            }
                            openOutputStream.write(buffer, 0, bytesRead);
                        }
                    }
                    // Reached only after try-with-resources has closed both streams, so the
                    // callback receives a fully written entry.
                    callback.onUpdate(0, insertUri);
                } else {
                    callback.onUpdate(-2, null);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (insertUri != null) {
                    contentResolver.delete(insertUri, null, null);
                }
                callback.onUpdate(-2, null);
            }
        } else {
            // Legacy path: the target directory is <public Pictures>/<app name>, and the file
            // keeps the given fileName.
            File externalStoragePublicDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name_aloha));
            File destDir;
            // When the folder is missing and mkdirs fails, destDir stays null and the copy below
            // is skipped.
            if (!externalStoragePublicDirectory.exists()) {
                boolean mkdirsResult = externalStoragePublicDirectory.mkdirs();
                if (!mkdirsResult) {
                    destDir = null;
                } else {
                    destDir = new File(externalStoragePublicDirectory, fileName);
                }
            } else {
                destDir = new File(externalStoragePublicDirectory, fileName);
            }
            if (sourceFile != null
                    && sourceFile.exists()
                    && destDir != null) {
                try {
                    AppUtils.copyFile(sourceFile, destDir);
                    // Success is not reported here. MediaScanCallback wraps the update callback
                    // and reports once scanning finishes. The MIME array is always passed, because
                    // the checked string is a non-empty constant.
                    MediaScannerConnection.scanFile(context, new String[]{destDir.getAbsolutePath()},
                            !TextUtils.isEmpty("image/gif") ? new String[]{"image/gif"} : null, new MediaScanCallback(callback));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Covers a copy failure only; scanning failures are handled by the scan
                    // callback.
                    callback.onUpdate(-2, null);
                }
            }
        }
    }
}
