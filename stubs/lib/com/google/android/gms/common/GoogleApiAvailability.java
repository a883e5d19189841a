// Stand-in for Google Play services' availability check, which can't be had here: the fused location stand-in needs only the platform LocationManager.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() { return instance; }

    public int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
