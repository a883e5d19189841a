// Stand-in for the HERE SDK's TextQuery, which can't be had here: a renderer and online services.
package com.here.sdk.search;

import com.here.sdk.core.GeoBox;

public final class TextQuery {
    public static final class Area {
        final GeoBox box;

        public Area(GeoBox box) {
            this.box = box;
        }
    }

    final String query;
    final Area area;

    public TextQuery(String query, Area area) {
        this.query = query;
        this.area = area;
    }
}
