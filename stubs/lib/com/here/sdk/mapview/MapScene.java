// Stand-in for the HERE SDK's MapScene, which can't be had here: a renderer and online services.
package com.here.sdk.mapview;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only records items, layer states and the scheme for MapView's picking; loadScene always calls
 * back with a null error, unlike the HERE SDK, which can report a MapError.
 */
public final class MapScene {
    public interface LoadSceneCallback {
        void onLoadScene(MapError mapError);
    }

    final List<MapMarker> markers = new ArrayList<>();
    final List<MapPolyline> polylines = new ArrayList<>();
    final List<MapPolygon> polygons = new ArrayList<>();
    final Map<String, VisibilityState> layers = new HashMap<>();
    MapScheme scheme;

    MapScene() {
    }

    public void loadScene(MapScheme scheme, LoadSceneCallback callback) {
        this.scheme = scheme;
        new Handler(Looper.getMainLooper()).post(() -> callback.onLoadScene(null));
    }

    public void setLayerVisibility(String layerName, VisibilityState state) {
        layers.put(layerName, state);
    }

    public void addMapMarker(MapMarker marker) {
        markers.add(marker);
    }

    public void removeMapMarker(MapMarker marker) {
        markers.remove(marker);
    }

    public void removeMapMarkers(List<MapMarker> list) {
        markers.removeAll(list);
    }

    public void addMapPolyline(MapPolyline polyline) {
        polylines.add(polyline);
    }

    public void removeMapPolyline(MapPolyline polyline) {
        polylines.remove(polyline);
    }

    public void addMapPolygon(MapPolygon polygon) {
        polygons.add(polygon);
    }

    public void removeMapPolygon(MapPolygon polygon) {
        polygons.remove(polygon);
    }
}
