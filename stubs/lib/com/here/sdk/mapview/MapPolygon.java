// Stand-in for the HERE SDK's MapPolygon, which can't be had here: a renderer and online services.
package com.here.sdk.mapview;

import com.here.sdk.core.Color;
import com.here.sdk.core.GeoPolygon;

public final class MapPolygon {
    final GeoPolygon geometry;
    final Color color;

    public MapPolygon(GeoPolygon geometry, Color color) {
        this.geometry = geometry;
        this.color = color;
    }
}
