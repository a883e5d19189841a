// Stand-in for the HERE SDK's SearchEngine, which can't be had here: a renderer and online services.
package com.here.sdk.search;

import android.app.ActivityThread;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.errors.InstantiationErrorException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers through Android's Geocoder, not HERE's online search, and every callback is posted to
 * the main looper.
 */
public final class SearchEngine {
    public SearchEngine() throws InstantiationErrorException {
    }

    public void search(TextQuery query, SearchOptions options, SearchCallback callback) {
        // Results outside the area box are dropped afterwards in Answer, so fewer than maxItems
        // may arrive.
        GeoCoordinates sw = query.area.box.southWestCorner, ne = query.area.box.northEastCorner;
        GeoCoordinates center = new GeoCoordinates((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        geocoder(options).getFromLocationName(query.query, options.maxItems, new Answer(callback, center, sw, ne));
    }

    public void search(GeoCoordinates coordinates, SearchOptions options, SearchCallback callback) {
        Answer answer = new Answer(callback, coordinates, null, null);
        try {
            geocoder(options).getFromLocation(coordinates.latitude, coordinates.longitude, options.maxItems, answer);
        } catch (IllegalArgumentException e) {
            answer.onError(e.getMessage());
        }
    }

    private static Geocoder geocoder(SearchOptions options) {
        return new Geocoder(ActivityThread.currentApplication(), Locale.forLanguageTag(options.languageCode.name().replace('_', '-')));
    }

    private static final class Answer implements Geocoder.GeocodeListener {
        private final SearchCallback callback;
        private final GeoCoordinates origin, sw, ne;

        Answer(SearchCallback callback, GeoCoordinates origin, GeoCoordinates sw, GeoCoordinates ne) {
            this.callback = callback;
            this.origin = origin;
            this.sw = sw;
            this.ne = ne;
        }

        @Override
        public void onGeocode(List<android.location.Address> found) {
            List<Place> places = new ArrayList<>();
            for (android.location.Address a : found) {
                if (sw == null || a.hasLatitude() && a.hasLongitude() && a.getLatitude() >= sw.latitude && a.getLatitude() <= ne.latitude
                        && a.getLongitude() >= sw.longitude && a.getLongitude() <= ne.longitude) places.add(new Place(a, origin));
            }
            deliver(places.isEmpty() ? SearchError.NO_RESULTS_FOUND : null, places.isEmpty() ? null : places);
        }

        @Override
        public void onError(String message) {
            deliver(SearchError.OPERATION_FAILED, null);
        }

        private void deliver(SearchError error, List<Place> places) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSearchCompleted(error, places));
        }
    }
}
