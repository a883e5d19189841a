// Stand-in for the HERE SDK's GeoBox, which can't be had here: a renderer and online services.
package com.here.sdk.core;

public final class GeoBox {
    public final GeoCoordinates southWestCorner;
    public final GeoCoordinates northEastCorner;

    public GeoBox(GeoCoordinates southWestCorner, GeoCoordinates northEastCorner) {
        this.southWestCorner = southWestCorner;
        this.northEastCorner = northEastCorner;
    }
}
