// Stand-in for the HERE SDK's MapCamera, which can't be had here: a renderer and online services.
package com.here.sdk.mapview;

import android.view.View;
import com.here.sdk.core.GeoBox;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.GeoOrientationUpdate;
import com.here.sdk.core.Point2D;

/**
 * Keeps only a target and a zoom level and converts between coordinates and view pixels with Web
 * Mercator math; lookAt with a box ignores its orientation argument, unlike the HERE SDK, where
 * the orientation sets bearing and tilt.
 */
public final class MapCamera {
    public static final class State {
        public final GeoCoordinates targetCoordinates;
        public final double zoomLevel;

        State(GeoCoordinates targetCoordinates, double zoomLevel) {
            this.targetCoordinates = targetCoordinates;
            this.zoomLevel = zoomLevel;
        }
    }

    private final View view;
    private GeoCoordinates target = new GeoCoordinates(0, 0);
    private double zoom = 10;

    MapCamera(View view) {
        this.view = view;
    }

    public void lookAt(GeoCoordinates target) {
        this.target = target;
    }

    public void lookAt(GeoBox box, GeoOrientationUpdate orientation) {
        GeoCoordinates sw = box.southWestCorner, ne = box.northEastCorner;
        target = new GeoCoordinates((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        double w = view.getWidth() / Math.max(x(ne.longitude) - x(sw.longitude), 1e-9);
        double h = view.getHeight() / Math.max(y(sw.latitude) - y(ne.latitude), 1e-9);
        zoomTo(Math.log(Math.min(w, h) / 256) / Math.log(2));
    }

    public void zoomTo(double zoomLevel) {
        zoom = Math.max(0, Math.min(22, zoomLevel));
    }

    public State getState() {
        return new State(target, zoom);
    }

    Point2D toView(GeoCoordinates g) {
        double s = scale();
        return new Point2D((x(g.longitude) - x(target.longitude)) * s + view.getWidth() / 2.0,
                (y(g.latitude) - y(target.latitude)) * s + view.getHeight() / 2.0);
    }

    GeoCoordinates toGeo(Point2D p) {
        double s = scale();
        double wx = x(target.longitude) + (p.x - view.getWidth() / 2.0) / s;
        double wy = y(target.latitude) + (p.y - view.getHeight() / 2.0) / s;
        return new GeoCoordinates(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), (wx - Math.floor(wx)) * 360 - 180);
    }

    private double scale() {
        return 256 * Math.pow(2, zoom);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
