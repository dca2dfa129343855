/*
 * Handles the crop activity's result: on success it reads the cropped image Uri from the result
 * intent and runs a ProfileImageRunnable with the dialog, that Uri and the live data on
 * ServerUrls.workerPool.
 */
package app.zenraria.ui;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.MutableLiveData;

import com.renlevik.plugin.zenraria.ProfileImageRunnable;
import com.renlevik.plugin.zenraria.ZenraRiaProfileDialog;
import com.theartofdev.edmodo.cropper.CropImage;

import app.chatutil.ServerUrls;

import androidx.activity.result.ActivityResultCallback;

public final class CropResultCallback implements ActivityResultCallback {
    public final ZenraRiaProfileDialog fragment;
    public final MutableLiveData liveData;

    public CropResultCallback(ZenraRiaProfileDialog zenraRiaProfileDialog, MutableLiveData liveData) {
        this.fragment = zenraRiaProfileDialog;
        this.liveData = liveData;
    }

    @Override
    public final void onActivityResult(Object value) {
        ActivityResult result = (ActivityResult) value;
        ZenraRiaProfileDialog fragment = this.fragment;
        // -1 is Activity.RESULT_OK, so a cancelled crop, a null result or a result without an
        // intent does nothing.
        if (result != null && result.getResultCode() == -1 && result.getData() != null) {
            Intent intent = result.getData();
            // The crop library puts its result parcelable under CROP_IMAGE_EXTRA_RESULT, and
            // getUri gives the cropped image location.
            Uri uri = (intent != null ? (CropImage.ActivityResult) intent.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT")
                    : null).getUri();
            ServerUrls.workerPool.execute(new ProfileImageRunnable(fragment, uri, this.liveData, 1));
        }
    }
}
