// Stand-in for the HERE SDK's GeoPolyline, which can't be had here: a renderer and online services.
package com.here.sdk.core;

import java.util.List;

public final class GeoPolyline {
    public final List<GeoCoordinates> vertices;

    public GeoPolyline(List<GeoCoordinates> vertices) {
        this.vertices = vertices;
    }
}
