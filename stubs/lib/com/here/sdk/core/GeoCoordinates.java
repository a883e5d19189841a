// Stand-in for the HERE SDK's GeoCoordinates, which can't be had here: a renderer and online services.
package com.here.sdk.core;

public final class GeoCoordinates {
    public final double latitude;
    public final double longitude;

    public GeoCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double distanceTo(GeoCoordinates o) {
        double p1 = Math.toRadians(latitude), p2 = Math.toRadians(o.latitude);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(o.longitude - longitude) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
