package com.app.activatelocate.util

import android.content.Context
import android.location.Location
import android.location.LocationManager

/**
 * Reads the newest last-known location across enabled providers once, at construction, and only
 * when fine location permission is granted. Without permission or any fix, both coordinates read
 * 0.0 and canGetLocation returns false.
 */
class GPSTracker(context: Context) {
    private val location: Location? = if (TrackingHelper().isHaveLocationPermission(context))
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).let { manager ->
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } else null

    val latitude get() = location?.latitude ?: 0.0
    val longitude get() = location?.longitude ?: 0.0

    fun canGetLocation() = location != null
}
