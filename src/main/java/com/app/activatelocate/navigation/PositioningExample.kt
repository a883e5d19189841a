/*
 * Once the map scene is loaded, places a pedestrian location indicator at an initial point,
 * centres the camera there and, if location permission is held, requests fused updates. Each fix
 * moves the indicator and is passed to the OnPositionUpdate listener; stopLocating removes the
 * request, and isLocating tracks whether one is active.
 */
package com.app.activatelocate.navigation

import android.content.Context
import android.os.Looper
import com.app.activatelocate.interface_.OnPositionUpdate
import com.app.activatelocate.util.TrackingHelper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.Location
import com.here.sdk.mapview.LocationIndicator
import com.here.sdk.mapview.MapView
import java.util.Date

// Shows the device position on the map with a location indicator and reports each fix.
class PositioningExample {
    var isLocating = false
        private set
    private var client: FusedLocationProviderClient? = null
    private val indicator = LocationIndicator()
    /**
     * Set in onMapSceneLoaded before the callback is registered, so the callback always finds it.
     */
    private lateinit var listener: OnPositionUpdate

    private val callback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            val fix = result.lastLocation ?: return
            val location = Location(GeoCoordinates(fix.latitude, fix.longitude)).apply { time = Date(fix.time) }
            indicator.updateLocation(location)
            listener.onPositionChanged(location)
        }
    }

    fun onMapSceneLoaded(mapView: MapView, context: Context, initial: GeoCoordinates, listener: OnPositionUpdate) {
        this.listener = listener
        indicator.setLocationIndicatorStyle(LocationIndicator.IndicatorStyle.PEDESTRIAN)
        // The current time stamps the initial point so the indicator shows before any fix.
        indicator.updateLocation(Location(initial).apply { time = Date() })
        // Removing first keeps a repeated call from registering the indicator twice.
        mapView.removeLifecycleListener(indicator)
        mapView.addLifecycleListener(indicator)
        mapView.camera.lookAt(initial)
        mapView.camera.zoomTo(14.0)
        // Without permission the indicator stays at the initial point and isLocating stays false.
        if (!TrackingHelper().isHaveLocationPermission(context)) return
        client = LocationServices.getFusedLocationProviderClient(context)
        client!!.requestLocationUpdates(TrackingHelper().getLocationRequest(5000), callback, Looper.getMainLooper())
        isLocating = true
    }

    /**
     * When locating never started, client is null and nothing is removed.
     */
    fun stopLocating() {
        client?.removeLocationUpdates(callback)
        isLocating = false
    }
}
