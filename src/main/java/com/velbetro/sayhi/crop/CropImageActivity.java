/*
 * Decodes the image at the "image-path" extra into one bitmap, shows it in a square view sized to
 * the shorter screen side, and offers Cancel and OK buttons built in code. OK cuts the centred
 * square out of the full bitmap, scales it down to 840 px when asked, and overwrites the original
 * file as JPEG at quality 100. Any failure while saving, including a failed compress, ends as
 * RESULT_CANCELED, and the source bitmap is recycled in onDestroy.
 */
package com.velbetro.sayhi.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Avatar crop screen. Shows the image at the "image-path" extra and, on OK, keeps its centred
 * square, written back to the same file (at most 840 px a side when "scale" is set). The result is
 * RESULT_OK with the file Uri as data; cancel gives RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    private static final int MAX_SIDE = 840;

    private Bitmap bitmap;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        path = intent.getStringExtra("image-path");
        if (path != null) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        // A missing extra and an undecodable file both leave bitmap null, so the screen ends at
        // once as cancelled.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final boolean scale = intent.getBooleanExtra("scale", false);

        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final ImageView image = new ImageView(this);
        // CENTER_CROP in a square view previews the same centred square that saveAndFinish keeps.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(bitmap);
        final FrameLayout frame = new FrameLayout(this);
        // The shorter display side lets the square fit in either orientation.
        final int side = Math.min(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        frame.addView(image, new FrameLayout.LayoutParams(side, side, Gravity.CENTER));
        // A height of 0 with weight 1 gives the frame all the space above the buttons.
        root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        final LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        final Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        final Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> saveAndFinish(scale));
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void saveAndFinish(boolean scale) {
        try {
            final int w = bitmap.getWidth();
            final int h = bitmap.getHeight();
            final int side = Math.min(w, h);
            // For a 1200x800 bitmap, side is 800 and the square starts at x 200, y 0.
            Bitmap cropped = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
            // A 1000 px square becomes 840x840; squares of 840 px or less are kept at their size.
            if (scale && side > MAX_SIDE) {
                final Bitmap scaled = Bitmap.createScaledBitmap(cropped, MAX_SIDE, MAX_SIDE, true);
                // createBitmap can return the source bitmap itself when the square covers all of
                // it, so that object is never recycled here and is freed in onDestroy instead.
                if (scaled != cropped && cropped != bitmap) {
                    cropped.recycle();
                }
                cropped = scaled;
            }
            final File file = new File(path);
            final OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
            final boolean written = cropped.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
            if (cropped != bitmap) {
                cropped.recycle();
            }
            // Checked only after the stream is closed and the crop is freed; the exception is then
            // caught below and turns into RESULT_CANCELED.
            if (!written) {
                throw new IOException("Image could not be written");
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
