// Stand-in for the HERE SDK's MapImageFactory, which can't be had here: a renderer and online services.
package com.here.sdk.mapview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class MapImageFactory {
    public static MapImage fromResource(Resources resources, int resourceId) {
        return new MapImage(BitmapFactory.decodeResource(resources, resourceId));
    }

    public static MapImage fromBitmap(Bitmap bitmap) {
        return new MapImage(bitmap);
    }
}
