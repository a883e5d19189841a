// Stand-in for the HERE SDK's Place, which can't be had here: a renderer and online services.
package com.here.sdk.search;

import com.here.sdk.core.GeoCoordinates;

/**
 * Built from an Android Geocoder address, not HERE data; distance is null when the address has no
 * coordinates.
 */
public final class Place {
    private final String title;
    private final Integer distanceInMeters;
    private final Address address;
    private final GeoCoordinates geoCoordinates;

    Place(android.location.Address a, GeoCoordinates origin) {
        address = new Address(a);
        geoCoordinates = a.hasLatitude() && a.hasLongitude() ? new GeoCoordinates(a.getLatitude(), a.getLongitude()) : null;
        title = a.getFeatureName() != null ? a.getFeatureName() : address.addressText.split(",")[0];
        distanceInMeters = geoCoordinates == null ? null : (int) Math.round(origin.distanceTo(geoCoordinates));
    }

    public String getTitle() {
        return title;
    }

    public Integer getDistanceInMeters() {
        return distanceInMeters;
    }

    public Address getAddress() {
        return address;
    }

    public GeoCoordinates getGeoCoordinates() {
        return geoCoordinates;
    }
}
