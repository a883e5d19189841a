// Stand-in for the HERE SDK's GeoCircle, which can't be had here: a renderer and online services.
package com.here.sdk.core;

public final class GeoCircle {
    public final GeoCoordinates center;
    public final double radiusInMeters;

    public GeoCircle(GeoCoordinates center, double radiusInMeters) {
        this.center = center;
        this.radiusInMeters = radiusInMeters;
    }
}
