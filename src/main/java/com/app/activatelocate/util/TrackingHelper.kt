/*
 * Location helpers. They build a high-accuracy request, check Play Services and fine location
 * permission, and detect that both the GPS and network providers are off. They also show a
 * one-button dialog. GPSTracker relies on the permission check here.
 */
package com.app.activatelocate.util

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationRequest

class TrackingHelper {

    /**
     * The fastest interval is half the requested one, so 10000 ms allows updates as often as every
     * 5000 ms.
     */
    fun getLocationRequest(interval: Long): LocationRequest =
        LocationRequest.create().setInterval(interval).setFastestInterval(interval / 2)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

    fun isPlayServicesAvailable(context: Context) =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    fun isHaveLocationPermission(context: Context) =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    // True when no location provider is on: the caller then asks the user to turn location on.
    fun isLocationProviderDisabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return !manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun showPositiveDialogWithListener(
        context: Context, title: String, message: String, listener: IPositiveNegativeListener, positiveText: String, cancelable: Boolean
    ) {
        // The dialog has no negative button. When cancelable is false, only the positive button
        // closes it.
        AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
            .setPositiveButton(positiveText) { _, _ -> listener.onPositive() }.show()
    }
}
