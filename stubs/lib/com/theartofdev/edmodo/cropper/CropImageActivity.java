// Stand-in for Android-Image-Cropper's crop screen, which can't be had here (not served): it returns the given image as the result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra(CropImage.URI);
        Intent result = new Intent().putExtra(CropImage.URI, uri);
        if (uri == null) result.putExtra(CropImage.ERROR, new IllegalArgumentException("No image to crop"));
        setResult(uri == null ? CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE : RESULT_OK, result);
        finish();
    }
}
