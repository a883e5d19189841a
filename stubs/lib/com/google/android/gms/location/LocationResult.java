// Stand-in for Google Play services' LocationResult, which can't be had here (no Play services on the device).
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    private final Location last;

    LocationResult(Location last) { this.last = last; }

    public Location getLastLocation() { return last; }
}
