// Stand-in for Android-Image-Cropper's CropImageView (Android-Image-Cropper is not served here): only the guideline setting type.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    private CropImageView() {}

    public enum Guidelines { OFF, ON_TOUCH, ON }
}
