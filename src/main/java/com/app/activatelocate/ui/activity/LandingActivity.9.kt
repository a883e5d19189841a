package com.app.activatelocate.ui.activity

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat

import com.app.activatelocate.R
import com.app.activatelocate.interface_.OnPositionUpdate
import com.app.activatelocate.interface_.SpinnerItemClickListner
import com.app.activatelocate.navigation.PositioningExample
import com.app.activatelocate.retrofitClient.ApiCallBackInterFace
import com.app.activatelocate.service.LocationUpdateService
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.CommonMethods
import com.app.activatelocate.util.IPositiveNegativeListener
import com.app.activatelocate.util.TrackingHelper
import com.firebase.client.Firebase
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.LanguageCode
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.MapPolyline
import com.here.sdk.mapview.MapScheme
import com.here.sdk.mapview.MapView
import com.here.sdk.search.Place
import com.here.sdk.search.SearchCallback
import com.here.sdk.search.SearchEngine
import com.here.sdk.search.SearchError
import com.here.sdk.search.SearchOptions
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class LandingActivity : AppBaseActivity(), SpinnerItemClickListner, OnPositionUpdate,
    CommonMethods.DialogCallBack {
    private lateinit var locationCallback: LocationCallback
    private lateinit var locationProviderClient: FusedLocationProviderClient
    private var mBound = false
    private var mService: LocationUpdateService? = null
    private lateinit var positioningExample: PositioningExample
    private var safeHousePreviousTapLocation: String? = null
    private lateinit var searchEngine: SearchEngine
    private var serviceInent: Intent? = null
    private var timer: CountDownTimer? = null

    private var fav_location_call: String? = null
    var currentLat: Double? = 0.0
    var currentLong: Double? = 0.0
    private var GeoLocation_name: String? = null


    private var Geo_lat: String? = null
    private var Geo_lng: String? = null

    private var sh_lat: Double? = 0.0
    private var sh_Long: Double? = 0.0
    private var safeHouseLocationName: String? = null
    private var countryName: String? = null
    private var selectedString: String? = null

    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(p0: ComponentName?, p1: IBinder?) {

            // The cast assumes the bound service returns its LocalBinder, which holds only for a
            // service in the same process.
            val binder = p1 as LocationUpdateService.LocalBinder
            mService = binder.service

        }

        override fun onServiceDisconnected(p0: ComponentName?) {

            // Clearing the reference makes later mService?. calls no-ops until the service
            // reconnects.
            mService = null
            mBound = false


        }
    }
    private val uiHelper = TrackingHelper()

    private var mapScheme: MapScheme = MapScheme.NORMAL_DAY


    companion object {
        /**
         * Companion members are shared by all instances of this activity.
         */
        var sosLongPress = false
        /**
         * Must be assigned before requestLocationUpdate runs, or reading it throws.
         */
        lateinit var locationRequest: LocationRequest
    }

    override fun onDestroy() {
        super.onDestroy()
        stopService(serviceInent)
        timer!!.cancel()
        // positioningExample is lateinit and may never have been assigned. The check avoids
        // UninitializedPropertyAccessException.
        if (::positioningExample.isInitialized)
            positioningExample.stopLocating()
        findViewById<MapView>(R.id.map_fragment).onDestroy()
    }

    private fun reverseGeocode(position: GeoCoordinates?, tvLocationName: AppCompatEditText) {
        // The saved safe-house coordinates are reset before the search. They are set again only
        // when the search succeeds, so after an error they stay 0.0.
        if (sh_lat != 0.0) {
            sh_lat = 0.0
            sh_Long = 0.0
        }
        val searchOptions = SearchOptions()
        searchOptions.languageCode = LanguageCode.EN_GB
        // Only place[0] is read, so a single result is enough.
        searchOptions.maxItems = 1

        searchEngine.search(position!!, searchOptions, object : SearchCallback {
            override fun onSearchCompleted(error: SearchError?, place: MutableList<Place>?) {
                if (error != null)
                    Toast.makeText(this@LandingActivity, error.toString(), Toast.LENGTH_SHORT).show()
                else {
                    sh_lat = position.latitude
                    sh_Long = position.longitude


                    // With no error, at least one place is expected, and only the first is read.
                    safeHouseLocationName = place!![0].address.country
                    if (!safeHousePreviousTapLocation.equals(safeHouseLocationName))
                        // selectedString must be set before the search completes. "GeoFencingTap"
                        // sends the result to the geofence form; any other value sends it to the
                        // safe-house form.
                        if (selectedString!! == "GeoFencingTap") {


                            GeoLocation_name = place[0].address.addressText
                            Geo_lat = position.latitude.toString()
                            Geo_lng = position.longitude.toString()


                            if (findViewById<View>(R.id.save_geofence_new_layout).visibility == View.GONE)
                                findViewById<View>(R.id.save_geofence_new_layout).visibility = View.VISIBLE


                            findViewById<AppCompatEditText>(R.id.name_ofarea).setText(place[0].address.addressText)


                        } else {

                            safeHousePreviousTapLocation = place[0].address.addressText
                            tvLocationName.setText(place[0].address.addressText)
                            findViewById<AppCompatTextView>(R.id.tv_heading_location).text =
                                getString(R.string.save_safe_house)
                            if (findViewById<View>(R.id.fav_loaction).visibility == View.GONE)
                                findViewById<View>(R.id.fav_loaction).visibility = View.VISIBLE
                            findViewById<AppCompatEditText>(R.id.tv_phone_no).visibility = View.GONE
                            findViewById<AppCompatImageView>(R.id.locate_icon).visibility = View.GONE
                            findViewById<AppCompatTextView>(R.id.tv_safe_house).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility = View.GONE
                        }
                }
            }

        })

    }


    private fun CustomeMarkerModel(
        destLatitute: Double,
        destLong: Double,
        images: String,
        name: String,
        mobile: String?
    ) {

        if (!images.isBlank()) {

            Picasso.get().load(images).placeholder(R.drawable.ic_marker)
                .into(object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        markerbitmap = bitmap
                        // The bitmap is forced to 100x100 px whatever its aspect ratio; filtering
                        // smooths the resize. The route is drawn only on this success path.
                        val scaled = Bitmap.createScaledBitmap(markerbitmap!!, 100, 100, true)
                        val mapImage = MapImageFactory.fromBitmap(scaled)
                        createMapLabelMarker(destLatitute, destLong, mapImage, name)
                        createRoute(
                            currentLat, currentLong, destLatitute,
                            destLong
                        )
                    }

                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                    }
                })
        } else {

            // With no image URL, only the default marker is placed and no route is drawn.
            val mapImage =
                MapImageFactory.fromResource(applicationContext.resources, R.drawable.ic_marker)
            createMapLabelMarker(destLatitute, destLong, mapImage, name)

        }



        // The distance is measured from currentLat/currentLong, which remain 0.0 until the first
        // location fix.
        val distance = CommonMethods.getDistanceFromTwoLocation(
            currentLat, currentLong,
            destLatitute,
            destLong
        )

        val dist: String? = getMiles(distance)

        findViewById<AppCompatTextView>(R.id.tv_description).text = "$dist miles"
        findViewById<AppCompatImageView>(R.id.img_go).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_near_me).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility = View.VISIBLE
        // Holds the tapped marker's mobile number, which may be null.
        fav_location_call = mobile
        findViewById<AppCompatTextView>(R.id.tv_name)!!.text = name
        findViewById<AppCompatTextView>(R.id.tv_lat_long).text = "Lat/Long :$destLatitute /$destLong"

    }

    private fun signInAnonymously() {

        // The legacy Firebase client needs its Android context set before a Firebase reference is
        // built.
        Firebase.setAndroidContext(applicationContext)
        val mAuth = FirebaseAuth.getInstance()

        mAuth.signInAnonymously()
            .addOnCompleteListener(
                this
            ) { task ->
                if (task.isSuccessful) {
                    // Sign in succeeded: register the anonymous user's UID

                    Log.e("TAG", "signInAnonymously:success")
                    val user = mAuth.currentUser
                    if(user != null)
                    {
                        Log.e("TAG", "Auth UID :- "+user.uid)
                        val firebase = Firebase("https://YOUR_FIREBASE_PROJECT_ID.firebaseio.com/")
                        firebase.child("AuthUsers").child(user.uid).setValue(true)
                    }

                } else {

                    Log.e("TAG", "signInAnonymously:failure", task.exception)
                }
            }
    }


    private fun triggerRevGeocodeRequest(activity: Context, curr_lat: Double, curr_lng: Double) {

        val curr_position = GeoCoordinates(curr_lat, curr_lng)

        val searchOptions = SearchOptions()
        searchOptions.languageCode = LanguageCode.EN_GB
        searchOptions.maxItems = 1

        searchEngine.search(curr_position, searchOptions, object : SearchCallback {
            override fun onSearchCompleted(error: SearchError?, place: MutableList<Place>?) {
                if (error != null) {
                    Toast.makeText(this@LandingActivity, error.toString(), Toast.LENGTH_SHORT).show()
                    // On a search error, no country-code request is sent.
                    return
                }
                // countryName is assigned before sendCountrycodeOnserver() is evaluated as the
                // request argument.
                countryName = place!![0].address.country


                // 114 identifies the country-code request in the API callback
                executeTask(114, sendCountrycodeOnserver(), this@LandingActivity as ApiCallBackInterFace)


            }

        })


    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 2200 matches the request code passed in requestLocationUpdate. grantResults[0] is the
        // only permission requested there.
        if (requestCode == 2200)
            // A cancelled permission request returns an empty array, and the failed index is
            // absorbed here.
            try {
                when (grantResults[0]) {
                    // Granted: re-entering requestLocationUpdate now passes the permission check
                    // and reaches requestLocationUpdates.
                    PackageManager.PERMISSION_GRANTED -> requestLocationUpdate()
                    PackageManager.PERMISSION_DENIED -> {
                        Toast.makeText(this, "Location Permission denied", Toast.LENGTH_SHORT)
                            .show()
                        finish()
                    }
                }
            } catch (e: Exception) {
            }

    }

    private fun requestLocationUpdate() {

        val context: Context = this

        if (!uiHelper.isHaveLocationPermission(context)) {

            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),

                2200
            )
            // Updates are requested later, once the permission result returns through
            // onRequestPermissionsResult.
            return

        }
        if (uiHelper.isLocationProviderEnabled(context))
        {
            uiHelper.showPositiveDialogWithListener(context, "Need Location",
                "For tracking purpose need location permission", object : IPositiveNegativeListener
                {
                    override fun onPositive() {
                        cleanMap()
                        if (::positioningExample.isInitialized)
                            positioningExample.stopLocating()
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                }, "Turn On", false)

        }
        // Results are delivered on the calling thread's looper. On a thread without a looper, no
        // updates are requested.
        Looper.myLooper()?.let {
            locationProviderClient.requestLocationUpdates(
                locationRequest,
                locationCallback, it
            )
        }

    }


    private fun createLocationCallback() {

        // Flag 1 is Context.BIND_AUTO_CREATE. mService is assigned only in onServiceConnected,
        // which runs after this returns, so the next call is skipped while mService is still null.
        bindService(Intent(this, LocationUpdateService::class.java), mServiceConnection, 1)
        mService?.requestLocationUpdates()
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                if (locationResult.lastLocation == null)
                    return

                val latLng =
                    LatLng(locationResult.lastLocation!!.latitude, locationResult.lastLocation!!.longitude)
                // currentLat and currentLong start at 0.0, so 0.0/0.0 means no fix has arrived
                // yet. The first real fix clears the map and rebuilds the map view; later fixes
                // only update the coordinates.
                if (currentLat == 0.0 && currentLong == 0.0) {
                    cleanMap()
                    currentLong = locationResult.lastLocation!!.longitude
                    currentLat = locationResult.lastLocation!!.latitude


                    if (::positioningExample.isInitialized)
                        setupMapFragmentView(mapScheme)
                } else {
                    currentLong = locationResult.lastLocation!!.longitude
                    currentLat = locationResult.lastLocation!!.latitude
                }

                Log.e("Location", "Landing>>> " + latLng.latitude + " , " + latLng.longitude)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // The intent is kept so onDestroy stops the same service that was bound here.
        serviceInent = Intent(this, LocationUpdateService::class.java)
        bindService(serviceInent!!, mServiceConnection, Context.BIND_AUTO_CREATE)


    }

    override fun onStop() {

        if (mBound) {
            unbindService(mServiceConnection)
            // Resetting the flag keeps a later onStop from unbinding twice.
            mBound = false
        }
        super.onStop()
    }

    private fun setCenterOfMap(lat: Double, lng: Double) {
        // lookAt moves the camera only; the zoom level is unchanged.
        findViewById<MapView>(R.id.map_fragment)
            .camera.lookAt(GeoCoordinates(lat, lng))
    }

    private fun setCameraZoom(value: Double) {
        findViewById<MapView>(R.id.map_fragment)
            .camera.zoomTo(value)
    }

    private fun getMapViewCenter(): GeoCoordinates {

        // This is the camera target, not the device location.
        return findViewById<MapView>(R.id.map_fragment).camera.state.targetCoordinates
    }


    private fun clearRoute() {
        try {

            // Each polyline is removed from the scene before the list is emptied, so the list and
            // the scene stay in step.
            for (mapRoute in mapPolylines)
                findViewById<MapView>(R.id.map_fragment).mapScene.removeMapPolyline(
                    mapRoute
                )
            mapPolylines.clear()


        } catch (e: Exception) {
            e.printStackTrace()
        }


    }
    /**
     * Tracks every polyline added to the scene so clearRoute can remove them.
     */
    private val mapPolylines: MutableList<MapPolyline> = ArrayList()
}
