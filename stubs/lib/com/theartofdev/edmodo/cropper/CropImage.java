// Stand-in for Android-Image-Cropper's CropImage, which can't be had here (not served): starts CropImageActivity, which returns the image uncropped.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.Fragment;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203, CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String URI = "uri", ERROR = "error";

    public static ActivityBuilder activity(Uri uri) { return new ActivityBuilder(uri); }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getParcelableExtra(URI), (Exception) data.getSerializableExtra(ERROR));
    }

    public static final class ActivityBuilder {
        private final Uri uri;

        ActivityBuilder(Uri uri) { this.uri = uri; }

        /**
         * Unlike the library, where CropImageActivity lets the user crop, the activity started
         * here returns the given uri uncropped, or code 204 if it is null.
         */
        private Intent intent(Context c) { return new Intent(c, CropImageActivity.class).putExtra(URI, uri); }

        public void start(Activity activity) { activity.startActivityForResult(intent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE); }

        public void start(Context context, Fragment fragment) { fragment.startActivityForResult(intent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE); }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) { this.uri = uri; this.error = error; }

        public Uri getUri() { return uri; }
        public Exception getError() { return error; }
    }
}
