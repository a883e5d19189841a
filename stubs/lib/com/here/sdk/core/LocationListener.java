// Stand-in for the HERE SDK's LocationListener, which can't be had here: a renderer and online services.
package com.here.sdk.core;

public interface LocationListener {
    void onLocationUpdated(Location location);
}
