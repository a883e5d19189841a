// Stand-in for the HERE SDK's VisualNavigator, which can't be had here: a renderer and online services.
package com.here.sdk.navigation;

import com.here.sdk.core.Location;
import com.here.sdk.core.LocationListener;
import com.here.sdk.core.errors.InstantiationErrorException;
import com.here.sdk.mapview.MapView;
import com.here.sdk.routing.Maneuver;
import com.here.sdk.routing.Route;
import com.here.sdk.routing.Section;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws no guidance, and does no map matching: each location recenters the camera and fires the
 * text of every pending maneuver within 10 m, in route order.
 */
public final class VisualNavigator implements LocationListener {
    private final List<Maneuver> ahead = new ArrayList<>();
    private ManeuverNotificationListener maneuverNotificationListener;
    private Route route;
    private MapView mapView;

    public VisualNavigator() throws InstantiationErrorException {
    }

    public void startRendering(MapView mapView) {
        this.mapView = mapView;
    }

    public void stopRendering() {
        mapView = null;
    }

    public ManeuverNotificationListener getManeuverNotificationListener() {
        return maneuverNotificationListener;
    }

    public void setManeuverNotificationListener(ManeuverNotificationListener listener) {
        maneuverNotificationListener = listener;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
        ahead.clear();
        if (route != null) for (Section s : route.getSections()) ahead.addAll(s.getManeuvers());
    }

    @Override
    public void onLocationUpdated(Location location) {
        if (mapView != null) mapView.getCamera().lookAt(location.coordinates);
        while (!ahead.isEmpty() && ahead.get(0).getCoordinates().distanceTo(location.coordinates) < 10) {
            Maneuver m = ahead.remove(0);
            if (maneuverNotificationListener != null) maneuverNotificationListener.onManeuverNotification(m.getText());
        }
    }
}
