// Stand-in for Google Play services' LocationCallback, which can't be had here (no Play services on the device).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}
