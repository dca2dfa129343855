/*
 * Opens the image crop screen for a local file. It builds a crop intent from the file's Uri,
 * locked to a square 1:1 ratio with guidelines on and the crop button titled with the save string,
 * and launches it through the given launcher. DownloadImageRunnable posts it to the UI thread once
 * the picked image is copied.
 */
package app.zenraria.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renlevik.plugin.zenraria.ZenraRiaProfileDialog;
import com.theartofdev.edmodo.cropper.CropImage;

import androidx.activity.result.ActivityResultLauncher;

import java.io.File;

import live.alohanow.R;

public final class CropStartRunnable implements Runnable {
    public final ZenraRiaProfileDialog fragment;
    public final ActivityResultLauncher listener;
    public final File file;
    public final Activity activity;

    public CropStartRunnable(ZenraRiaProfileDialog zenraRiaProfileDialog, ActivityResultLauncher launcher, File file, FragmentActivity activity) {
        this.fragment = zenraRiaProfileDialog;
        this.listener = launcher;
        this.file = file;
        this.activity = activity;
    }

    @Override
    public final void run() {
        Fragment fragment = this.fragment;
        CropImage.ActivityBuilder builder = CropImage.activity(Uri.fromFile(this.file));
        builder.setCropMenuCropButtonTitle(fragment.getString(R.string.save));
        // Fixing the ratio keeps the user from changing the 1:1 shape set on the next line.
        builder.setFixAspectRatio(true);
        builder.setAspectRatio(1, 1);
        builder.setGuidelines(com.theartofdev.edmodo.cropper.CropImageView.Guidelines.ON);
        // getIntent needs a Context, and the activity passed in serves as it.
        Intent intent = builder.getIntent(this.activity);
        this.listener.launch(intent);
    }
}
