package app.zenraria.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renlevik.plugin.zenraria.ZenraRiaProfileDialog;
import com.theartofdev.edmodo.cropper.CropImage;

import e.b_2;

import java.io.File;

import live.alohanow.R;

public final class CropStartRunnable implements Runnable {
    public final ZenraRiaProfileDialog fragment;
    public final b_2 listener;
    public final File file;
    public final Activity activity;

    public CropStartRunnable(ZenraRiaProfileDialog zenraRiaProfileDialog, b_2 launcher, File file, FragmentActivity activity) {
        this.fragment = zenraRiaProfileDialog;
        this.listener = launcher;
        this.file = file;
        this.activity = activity;
    }

    /**
     * Builds the crop intent for the copied file and passes it to the launcher.
     */
    @Override
    public final void run() {
        Fragment fragment = this.fragment;
        CropImage.a_2 builder = CropImage.a(Uri.fromFile(this.file));
        // The label comes from the fragment's resources, so the fragment must still be attached.
        builder.c(fragment.getString(R.string.save));
        builder.d();
        builder.b();
        builder.e();
        Intent intent = builder.a(this.activity);
        this.listener.b(intent);
    }
}
