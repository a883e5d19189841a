// Stand-in for the HERE SDK's MapMarker, which can't be had here: a renderer and online services.
package com.here.sdk.mapview;

import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.Metadata;

/**
 * Only holds its fields in this stub, and changing them draws nothing, unlike the HERE SDK.
 */
public final class MapMarker {
    private GeoCoordinates coordinates;
    private MapImage image;
    private Metadata metadata;

    public MapMarker(GeoCoordinates coordinates, MapImage image) {
        this.coordinates = coordinates;
        this.image = image;
    }

    public GeoCoordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(GeoCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public MapImage getImage() {
        return image;
    }

    public void setImage(MapImage image) {
        this.image = image;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }
}
