// Stand-in for Google Play services' ConnectionResult, which can't be had here (no Play services on the device).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0, SERVICE_MISSING = 1;
}
