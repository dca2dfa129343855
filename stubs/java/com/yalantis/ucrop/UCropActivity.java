package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop screen (the library is not served here): it cuts the largest piece of
 * the asked aspect ratio (the whole picture when none is asked) from the centre, writes it as JPEG
 * to the output uri and answers with uCrop's result extras, or with RESULT_ERROR.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent in = getIntent();
        final Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        final Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        final float rx = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        final float ry = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        try {
            final Bitmap picture;
            try (InputStream is = getContentResolver().openInputStream(source)) {
                picture = BitmapFactory.decodeStream(is);
            }
            int w = picture.getWidth();
            int h = picture.getHeight();
            if (rx > 0 && ry > 0) {
                if (w * ry > h * rx) {
                    w = Math.round(h * rx / ry);
                } else {
                    h = Math.round(w * ry / rx);
                }
            }
            final Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2,
                    (picture.getHeight() - h) / 2, w, h);
            try (OutputStream os = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            setResult(RESULT_OK, new Intent()
                    .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, w)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, h));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
