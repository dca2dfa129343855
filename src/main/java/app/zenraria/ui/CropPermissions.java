package app.zenraria.ui;

import com.theartofdev.edmodo.cropper.CropImageActivity;

/**
 * Permission results arrive in the activity's onRequestPermissionsResult with code 2011.
 */
public final class CropPermissions {

    public static void requestPermissions(CropImageActivity activity, String[] permissions) {
        // Fixed request code for the crop activity's permission request
        activity.requestPermissions(permissions, 2011);
    }
}
