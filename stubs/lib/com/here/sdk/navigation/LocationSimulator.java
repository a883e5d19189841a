// Stand-in for the HERE SDK's LocationSimulator, which can't be had here: a renderer and online services.
package com.here.sdk.navigation;

import android.os.Handler;
import android.os.Looper;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.Location;
import com.here.sdk.core.LocationListener;
import com.here.sdk.core.errors.InstantiationErrorException;
import com.here.sdk.routing.Route;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Ignores its options, unlike the HERE SDK: points at most 20 m apart along the route's vertices
 * are sent one per second on the main looper.
 */
public final class LocationSimulator {
    private static final double STEP_METERS = 20;
    private final List<GeoCoordinates> points = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationListener listener;

    public LocationSimulator(Route route, LocationSimulatorOptions options) throws InstantiationErrorException {
        List<GeoCoordinates> v = route.getGeometry().vertices;
        for (int i = 0; i + 1 < v.size(); i++) {
            GeoCoordinates a = v.get(i), b = v.get(i + 1);
            int n = Math.max(1, (int) Math.ceil(a.distanceTo(b) / STEP_METERS));
            for (int k = 0; k < n; k++) {
                points.add(new GeoCoordinates(a.latitude + (b.latitude - a.latitude) * k / n,
                        a.longitude + (b.longitude - a.longitude) * k / n));
            }
        }
        points.add(v.get(v.size() - 1));
    }

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        emit(0);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    private void emit(int i) {
        handler.postDelayed(() -> {
            Location location = new Location(points.get(i));
            location.time = new Date();
            if (listener != null) listener.onLocationUpdated(location);
            if (i + 1 < points.size()) emit(i + 1);
        }, 1000);
    }
}
