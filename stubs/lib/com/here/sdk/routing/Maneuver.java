// Stand-in for the HERE SDK's Maneuver, which can't be had here: a renderer and online services.
package com.here.sdk.routing;

import com.here.sdk.core.GeoCoordinates;

public final class Maneuver {
    private final ManeuverAction action;
    private final GeoCoordinates coordinates;
    private final String text;

    Maneuver(ManeuverAction action, GeoCoordinates coordinates, String text) {
        this.action = action;
        this.coordinates = coordinates;
        this.text = text;
    }

    public ManeuverAction getAction() {
        return action;
    }

    public GeoCoordinates getCoordinates() {
        return coordinates;
    }

    public String getText() {
        return text;
    }
}
