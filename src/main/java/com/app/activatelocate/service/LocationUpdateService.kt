/*
 * Bound service that does nothing until requestLocationUpdates is called. It then takes fused
 * location fixes on the main looper. Each fix is saved as current_lat/current_long in Preferences
 * and broadcast under ACTION_BROADCAST, carrying the Location in EXTRA_LOCATION. Clients bind
 * through LocalBinder to reach the service, and onDestroy removes the updates.
 */
package com.app.activatelocate.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.ui.activity.LandingActivity
import com.app.activatelocate.util.TrackingHelper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class LocationUpdateService : Service() {

    inner class LocalBinder : Binder() {
        fun getService(activity: LandingActivity) = this@LocationUpdateService
    }

    private val binder = LocalBinder()
    private lateinit var client: FusedLocationProviderClient

    private val callback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // A result without a last location is ignored.
            val location = result.lastLocation ?: return
            Preferences.saveData("current_lat", location.latitude.toString())
            Preferences.saveData("current_long", location.longitude.toString())
            // setPackage limits delivery to receivers inside this app.
            sendBroadcast(Intent(ACTION_BROADCAST).setPackage(packageName).putExtra(EXTRA_LOCATION, location))
        }
    }

    override fun onCreate() {
        super.onCreate()
        Preferences.init(this)
        client = LocationServices.getFusedLocationProviderClient(this)
    }

    override fun onBind(intent: Intent): IBinder = binder

    fun requestLocationUpdates() {
        // Without location permission nothing is requested, so no fixes or broadcasts follow.
        if (TrackingHelper().isHaveLocationPermission(this))
            client.requestLocationUpdates(TrackingHelper().getLocationRequest(10000), callback, Looper.getMainLooper())
    }

    override fun onDestroy() {
        // Removing the callback stops fixes from arriving after the service is gone.
        client.removeLocationUpdates(callback)
        super.onDestroy()
    }

    companion object {
        const val ACTION_BROADCAST = "com.app.activatelocate.locationupdatesforegroundservice.broadcast"
        const val EXTRA_LOCATION = "com.app.activatelocate.locationupdatesforegroundservice.location"
    }
}
