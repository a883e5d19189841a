// Stand-in for Google Play services' fused location provider, which can't be had here: it hands on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener l = location -> callback.onLocationResult(new LocationResult(location));
        listeners.put(callback, l);
        // Unlike the fused provider's merged stream, each platform provider gets the listener at
        // the fastest interval when set, so results may come more often than the interval and from
        // several sources.
        for (String p : manager.getAllProviders())
            if (!p.equals(LocationManager.PASSIVE_PROVIDER) && (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY || !p.equals(LocationManager.GPS_PROVIDER)))
                manager.requestLocationUpdates(p, request.fastest < 0 ? request.interval : request.fastest, 0, l, looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener l = listeners.remove(callback);
        if (l != null) manager.removeUpdates(l);
        return Tasks.forResult(null);
    }

    public Task<Location> getLastLocation() {
        Location best = null;
        for (String p : manager.getAllProviders()) {
            Location l = manager.getLastKnownLocation(p);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return Tasks.forResult(best);
    }
}
