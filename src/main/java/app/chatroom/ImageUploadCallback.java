/*
 * Takes the image Uri returned by a picker launcher and starts a crop of it. The crop intent goes
 * through the activity's cropLauncher, and the room is then marked for refresh.
 */
package app.chatroom;

import android.content.Intent;
import android.net.Uri;

import com.dorraro.voice.BaseChatRoomActivity;

import java.io.File;

import com.yalantis.ucrop.UCrop;
import androidx.activity.result.ActivityResultCallback;

public final class ImageUploadCallback implements ActivityResultCallback {
    public final BaseChatRoomActivity activity;

    public ImageUploadCallback(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        final BaseChatRoomActivity chatRoom = activity;
        Uri original = (Uri) result;
        // A null result means nothing was picked: no crop starts and no refresh is marked.
        if (original == null) {
            return;
        }
        // Every crop writes to the same "cover" file in the cache directory, replacing the
        // previous one.
        UCrop cropper = UCrop.of(original, Uri.fromFile(new File(chatRoom.getCacheDir(), "cover")));
        // Keeps the crop frame at the source image's own aspect ratio.
        cropper.useSourceImageAspectRatio();
        Intent it = cropper.getIntent(chatRoom);
        chatRoom.cropLauncher.launch(it);
        chatRoom.markNeedRefresh();
    }
}
