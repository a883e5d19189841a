// Stand-in for the HERE SDK's RoutingEngine, which can't be had here: a renderer and online services.
package com.here.sdk.routing;

import android.os.Handler;
import android.os.Looper;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.errors.InstantiationErrorException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RoutingEngine {
    public RoutingEngine() throws InstantiationErrorException {
    }

    public void calculateRoute(List<Waypoint> waypoints, CarOptions carOptions, CalculateRouteCallback callback) {
        List<GeoCoordinates> points = new ArrayList<>();
        for (Waypoint w : waypoints) points.add(w.coordinates);
        Route route = new Route(points);
        new Handler(Looper.getMainLooper()).post(() -> callback.onRouteCalculated(null, Collections.singletonList(route)));
    }
}
