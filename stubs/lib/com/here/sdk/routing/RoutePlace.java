// Stand-in for the HERE SDK's RoutePlace, which can't be had here: a renderer and online services.
package com.here.sdk.routing;

import com.here.sdk.core.GeoCoordinates;

public final class RoutePlace {
    private final GeoCoordinates mapMatchedCoordinates;

    RoutePlace(GeoCoordinates mapMatchedCoordinates) {
        this.mapMatchedCoordinates = mapMatchedCoordinates;
    }

    public GeoCoordinates getMapMatchedCoordinates() {
        return mapMatchedCoordinates;
    }
}
