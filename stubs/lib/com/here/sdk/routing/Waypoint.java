// Stand-in for the HERE SDK's Waypoint, which can't be had here: a renderer and online services.
package com.here.sdk.routing;

import com.here.sdk.core.GeoCoordinates;

public final class Waypoint {
    final GeoCoordinates coordinates;

    public Waypoint(GeoCoordinates coordinates) {
        this.coordinates = coordinates;
    }
}
