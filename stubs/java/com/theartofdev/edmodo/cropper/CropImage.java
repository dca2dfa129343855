// Stand-in for Android-Image-Cropper's CropImage (Android-Image-Cropper is not served here): builds the intent for the stand-in
// CropImageActivity, and carries its result (the picked image's Uri).
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class CropImage {
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {}

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static final class ActivityBuilder {
        private final Uri source;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * These four option setters ignore their arguments and return the builder unchanged,
         * whereas the real library stores each option for its crop screen to apply.
         */
        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) { return this; }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) { return this; }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) { return this; }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) { return this; }

        public Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
            return intent;
        }
    }

    /**
     * Holds only the result Uri, whereas the real library's result also carries the original
     * image, any error and the crop rectangle.
     */
    public static final class ActivityResult implements Parcelable {
        private final Uri uri;

        public ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() { return uri; }

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in.readParcelable(Uri.class.getClassLoader()));
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
