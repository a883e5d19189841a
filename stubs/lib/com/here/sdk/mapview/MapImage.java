// Stand-in for the HERE SDK's MapImage, which can't be had here: a renderer and online services.
package com.here.sdk.mapview;

import android.graphics.Bitmap;

public final class MapImage {
    final Bitmap bitmap;

    MapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
