// Stand-in for Android-Image-Cropper's CropImageActivity (Android-Image-Cropper is not served here): shows nothing and crops nothing; it
// finishes at once, handing back the source image's Uri unchanged as the crop result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        Intent result = new Intent();
        result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(source));
        setResult(source != null ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }
}
