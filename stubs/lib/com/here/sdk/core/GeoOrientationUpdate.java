// Stand-in for the HERE SDK's GeoOrientationUpdate, which can't be had here: a renderer and online services.
package com.here.sdk.core;

public final class GeoOrientationUpdate {
    public final Double bearing;
    public final Double tilt;

    public GeoOrientationUpdate(Double bearing, Double tilt) {
        this.bearing = bearing;
        this.tilt = tilt;
    }
}
