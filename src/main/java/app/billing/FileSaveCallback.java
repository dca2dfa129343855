/*
 * Update callback that ignores the code and data it receives. If the file exists, it queues a
 * MediaSaveTask on ChatHelper.executor to copy the file into shared media storage; otherwise it
 * shows a long toast asking the user to open it first.
 */
package app.billing;

import android.app.Activity;

import callback.UpdateCallback;

import java.io.File;

import com.velbetro.sayhi.ChatHelper;

import live.alohanow.R;

final class FileSaveCallback implements UpdateCallback {
    final File file;

    final boolean isVideo;
    final String fileName;

    final Activity activity;
    final UpdateCallback callback;
    FileSaveCallback(Activity activity, UpdateCallback callback, File file, String fileName
    ) {
        this.file = file;
        this.activity = activity;
        // The only constructor fixes isVideo to false, so saves use the image/jpeg type and image
        // locations.
        this.isVideo = false;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public final void onUpdate(int code, Object data) {
        final File file = this.file;
        final Activity activity = this.activity;

        if (file.exists()) {

            final String fileName = this.fileName;
            final UpdateCallback callback = this.callback;
            final boolean isVideo = this.isVideo;
            if (file.exists()) {

                final String mime = isVideo ? "video/mp4" : "image/jpeg";
                // The wrapped callback is passed on, so it hears from MediaSaveTask rather than
                // from here.
                ChatHelper.executor.execute(new MediaSaveTask(fileName,
                        mime, isVideo,
                        activity, file, callback));
            }
        }else {
            AppUtils.showLongToast(R.string.click_to_see_first, activity);
        }
    }
}
