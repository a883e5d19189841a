/*
 * onStartJob returns true because the last-location lookup finishes asynchronously. Its listener
 * calls jobFinished without rescheduling, even when no location is known.
 */
package com.app.activatelocate.service.LocationUpdateTask

import android.app.job.JobParameters
import android.app.job.JobService
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.util.TrackingHelper
import com.google.android.gms.location.LocationServices

// The job CommonMethods.scheduleJob sets: it saves the last known position as current_lat/current_long.
class TestJobService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        Preferences.init(this)
        // Without permission the job ends at once with false and nothing is saved.
        if (!TrackingHelper().isHaveLocationPermission(this)) return false
        LocationServices.getFusedLocationProviderClient(this).lastLocation.addOnSuccessListener { location ->
            if (location != null) {
                Preferences.saveData("current_lat", location.latitude.toString())
                Preferences.saveData("current_long", location.longitude.toString())
            }
            jobFinished(params, false)
        }
        return true
    }

    /**
     * Returning false means a stopped job is not rescheduled.
     */
    override fun onStopJob(params: JobParameters) = false
}
