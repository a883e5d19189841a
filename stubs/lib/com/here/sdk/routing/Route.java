// Stand-in for the HERE SDK's Route, which can't be had here: a renderer and online services.
package com.here.sdk.routing;

import com.here.sdk.core.GeoBox;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.GeoPolyline;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins waypoints with straight lines, not roads as in the HERE SDK; each consecutive pair gives
 * one Section, and the length sums their rounded metres.
 */
public final class Route {
    private final GeoPolyline geometry;
    private final List<Section> sections = new ArrayList<>();
    private final GeoBox boundingBox;
    private int lengthInMeters;

    Route(List<GeoCoordinates> points) {
        geometry = new GeoPolyline(points);
        double s = 90, w = 180, n = -90, e = -180;
        for (int i = 0; i < points.size(); i++) {
            GeoCoordinates p = points.get(i);
            s = Math.min(s, p.latitude);
            n = Math.max(n, p.latitude);
            w = Math.min(w, p.longitude);
            e = Math.max(e, p.longitude);
            if (i > 0) {
                Section section = new Section(points.get(i - 1), p);
                sections.add(section);
                lengthInMeters += section.lengthInMeters;
            }
        }
        boundingBox = new GeoBox(new GeoCoordinates(s, w), new GeoCoordinates(n, e));
    }

    public GeoPolyline getGeometry() {
        return geometry;
    }

    public List<Section> getSections() {
        return sections;
    }

    public GeoBox getBoundingBox() {
        return boundingBox;
    }

    public int getLengthInMeters() {
        return lengthInMeters;
    }
}
