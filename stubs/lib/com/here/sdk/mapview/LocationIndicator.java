// Stand-in for the HERE SDK's LocationIndicator, which can't be had here: a renderer and online services.
package com.here.sdk.mapview;

import com.here.sdk.core.Location;

public final class LocationIndicator implements MapViewLifecycleListener {
    public enum IndicatorStyle { NAVIGATION, PEDESTRIAN }

    IndicatorStyle style;
    Location location;

    public void setLocationIndicatorStyle(IndicatorStyle style) {
        this.style = style;
    }

    public void updateLocation(Location location) {
        this.location = location;
    }
}
