// Stand-in for the HERE SDK's PickMapItemsResult, which can't be had here: a renderer and online services.
package com.here.sdk.mapview;

import java.util.List;

public final class PickMapItemsResult {
    private final List<MapMarker> markers;

    PickMapItemsResult(List<MapMarker> markers) {
        this.markers = markers;
    }

    public List<MapMarker> getMarkers() {
        return markers;
    }
}
