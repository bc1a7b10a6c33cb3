// Stand-in for Android Image Cropper 2.x (com.theartofdev.edmodo:android-image-cropper, served
// only by the closed JCenter): the part SchoolActivity reads, the request code of the crop screen
// and the cropped image's Uri from its result Intent (carried as the Intent's data).
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private CropImage() {
    }

    public static ActivityResult getActivityResult(Intent data) {
        // The library reads a parcelable result extra instead.
        return data != null ? new ActivityResult(data.getData()) : null;
    }

    public static final class ActivityResult {
        private final Uri uri;

        public ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
