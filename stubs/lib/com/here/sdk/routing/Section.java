// Stand-in for the HERE SDK's Section, which can't be had here: a renderer and online services.
package com.here.sdk.routing;

import com.here.sdk.core.GeoCoordinates;
import java.util.Arrays;
import java.util.List;

/**
 * Always holds just a depart and an arrive maneuver, not the HERE SDK's road-derived turns.
 */
public final class Section {
    private final RoutePlace departurePlace;
    private final RoutePlace arrivalPlace;
    private final List<Maneuver> maneuvers;
    final int lengthInMeters;

    Section(GeoCoordinates from, GeoCoordinates to) {
        departurePlace = new RoutePlace(from);
        arrivalPlace = new RoutePlace(to);
        lengthInMeters = (int) Math.round(from.distanceTo(to));
        maneuvers = Arrays.asList(new Maneuver(ManeuverAction.DEPART, from, "Head straight on for " + lengthInMeters + " m"),
                new Maneuver(ManeuverAction.ARRIVE, to, "Arrive at your destination"));
    }

    public RoutePlace getDeparturePlace() {
        return departurePlace;
    }

    public RoutePlace getArrivalPlace() {
        return arrivalPlace;
    }

    public List<Maneuver> getManeuvers() {
        return maneuvers;
    }
}
