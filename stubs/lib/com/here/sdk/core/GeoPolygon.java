// Stand-in for the HERE SDK's GeoPolygon, which can't be had here: a renderer and online services.
package com.here.sdk.core;

public final class GeoPolygon {
    final GeoCircle circle;

    public GeoPolygon(GeoCircle circle) {
        this.circle = circle;
    }
}
