/*
 * A background job that decodes one avatar file, caches the bitmap under the profile's userId,
 * then shows it on the UI thread. UserProfile.loadAvatarAsync submits it to AccountSession's
 * executor on a cache miss. UserProfile.setAvatarOnUi then does the fade-in.
 */
package app.effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.velbetro.sayhi.AccountSession;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;

final class AvatarLoadTask implements Runnable {
    final UserProfile profile;
    final File file;
    final Activity activity;
    final ImageView view;
    AvatarLoadTask(final UserProfile profile,
                   final File file,
                   final Activity activity,
                   final ImageView view) {
        this.profile = profile;
        this.file = file;
        this.activity = activity;
        this.view = view;
    }

    @Override public final void run() {
        try {
            final BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
            final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (Exception ignored) {}
            // A missing or undecodable file leaves the view untouched. A missing file raises an
            // exception that lands in the outer catch and is only printed.
            if(bitmap!= null) {
                ExecutorService executorService = AccountSession.executor;
                // put icon into cache
                AvatarCache.putBitmap(profile.userId,bitmap);
                // show
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserProfile.setAvatarOnUi(profile,activity,view,bitmap);
                    }
                });
            }
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
        }
    }
}
