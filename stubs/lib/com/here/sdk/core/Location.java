// Stand-in for the HERE SDK's Location, which can't be had here: a renderer and online services.
package com.here.sdk.core;

import java.util.Date;

public final class Location {
    public GeoCoordinates coordinates;
    public Date time;

    public Location(GeoCoordinates coordinates) {
        this.coordinates = coordinates;
    }
}
