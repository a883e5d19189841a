// Stand-in for Google Play services' LocationRequest, which can't be had here (no Play services on the device).
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100, PRIORITY_BALANCED_POWER_ACCURACY = 102;
    long interval = 3600000, fastest = -1;
    int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public static LocationRequest create() { return new LocationRequest(); }

    public LocationRequest setInterval(long millis) { interval = millis; return this; }
    public LocationRequest setFastestInterval(long millis) { fastest = millis; return this; }
    public LocationRequest setPriority(int p) { priority = p; return this; }
}
