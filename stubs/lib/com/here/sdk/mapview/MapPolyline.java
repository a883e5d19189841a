// Stand-in for the HERE SDK's MapPolyline, which can't be had here: a renderer and online services.
package com.here.sdk.mapview;

import com.here.sdk.core.Color;
import com.here.sdk.core.GeoPolyline;

public final class MapPolyline {
    final GeoPolyline geometry;
    final float widthInPixels;
    final Color color;

    public MapPolyline(GeoPolyline geometry, float widthInPixels, Color color) {
        this.geometry = geometry;
        this.widthInPixels = widthInPixels;
        this.color = color;
    }
}
