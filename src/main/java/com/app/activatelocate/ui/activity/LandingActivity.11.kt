package com.app.activatelocate.ui.activity

import android.graphics.Bitmap
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.interface_.OnPositionUpdate
import com.app.activatelocate.interface_.SpinnerItemClickListner
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.CircleTransform
import com.app.activatelocate.util.CommonMethods
import com.google.android.gms.location.LocationRequest
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.gestures.TapListener
import com.here.sdk.mapview.MapImage
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapView
import com.pubnub.api.Callback
import com.pubnub.api.Pubnub
import com.pubnub.api.PubnubError
import com.pubnub.api.PubnubException
import com.squareup.picasso.Picasso
import org.json.JSONObject
import unnamed.NewContent

class LandingActivity : AppBaseActivity(),
    SpinnerItemClickListner, OnPositionUpdate,
    CommonMethods.DialogCallBack {

    private var pubnub: Pubnub? = null

    private var currentLat: Double? = null
    private var currentLong: Double? = null

    private var destLatitute: Double? = null
    private var destLong: Double? = null

    var mMarker: MapMarker? = null

    private var accessOption: String? = null

    private val m_mapObjectList: ArrayList<MapMarker>? = ArrayList()

    private var m_positionIndicatorFixed: MapMarker? = null

    private var phoneTreeUserImage: String? = ""

    val mListener: TapListener = TapListener { }

    // Listens on the PubNub channel for location updates: moves the destination marker,
    // draws routes and checks geofence enter and exit alerts.
    private fun subscribe(message: String) {
        try {
            pubnub!!.subscribe(
                Preferences.getData("PUBNUB_CHANNEL", ""),
                object : Callback() {
                    // Connect, disconnect, reconnect and error events are ignored; only
                    // successCallback acts on traffic.
                    override fun connectCallback(channel: String?, message: Any?) {

                    }

                    override fun disconnectCallback(channel: String?, message: Any?) {

                    }

                    override fun reconnectCallback(channel: String?, message: Any?) {

                    }

                    override fun successCallback(
                        channel: String?,
                        message: Any?
                    ) {
                        // A null message throws here.
                        Log.e(
                            "pubnub_location_update",
                            "pubnub location update" + message!!
                        )

                        // A message that is not a JSON object throws here, outside the inner try,
                        // so the catch below never sees it.
                        val jsonObject = JSONObject(message.toString())
                        // When "content" is an array rather than an object, getJSONObject throws
                        // and the catch below treats the message as a list of geofence entries. A
                        // missing or non-numeric coordinate throws NumberFormatException and also
                        // lands there.
                        try {

                            // In phone-tree mode only messages whose sender equals otherUserId
                            // move the marker. Any other message takes the else branch.
                            if (phoneTreeUserFlag && (jsonObject.optString("sender")
                                    .equals(otherUserId))
                            ) {
                                val contentObj = jsonObject.getJSONObject("content")
                                destLatitute = contentObj.optString("latitude").toDouble()
                                destLong = contentObj.optString("longitude").toDouble()

                                // PubNub delivers callbacks off the UI thread, so the map scene
                                // and views are changed only inside runOnUiThread.
                                runOnUiThread {
                                    // Once mMarker exists, updates only move it. Until then each
                                    // message rebuilds the map.
                                    if (mMarker == null) {

                                        cleanMap()

                                        // With an image URL the marker is built later by
                                        // PhoneTreeImageTarget once Picasso loads the image.
                                        // Without one, a default ic_marker marker is added right
                                        // away.
                                        if (!(phoneTreeUserImage!!.isBlank())) {
                                            Picasso.get().load(phoneTreeUserImage!!)
                                                .placeholder(R.drawable.ic_marker).transform(
                                                    CircleTransform()
                                                )
                                                .into(PhoneTreeImageTarget(this@LandingActivity))
                                        } else {
                                            // No route is drawn for this default marker.
                                            routeFlag = false
                                            phoneTreeUserFlag = true
                                            val mapImage: MapImage =
                                                MapImageFactory.fromResource(
                                                    applicationContext.resources,
                                                    R.drawable.ic_marker
                                                )
                                            val marker = MapMarker(
                                                GeoCoordinates(
                                                    destLatitute!!,
                                                    destLong!!
                                                ), mapImage
                                            )
                                            findViewById<com.here.sdk.mapview.MapView>(R.id.map_fragment).getMapScene()
                                                .addMapMarker(marker)
                                            m_mapObjectList!!.add(marker)
                                            setCenterOfMap(destLatitute!!, destLong!!)
                                            // mListener has an empty body, so this replaces any
                                            // earlier tap handling with one that does nothing.
                                            findViewById<com.here.sdk.mapview.MapView>(R.id.map_fragment).getGestures()
                                                .setTapListener(mListener)
                                            findViewById<AppCompatImageView>(R.id.img_go).visibility =
                                                View.VISIBLE
                                        }
                                    } else {
                                        mMarker!!.coordinates =
                                            GeoCoordinates(destLatitute!!, destLong!!)
                                    }
                                }
                            } else {
                                val contentObj = jsonObject.getJSONObject("content")
                                val lattitude = contentObj.optString("latitude")

                                // Only accessOption "2" with a non-blank latitude draws the
                                // destination. Other options ignore object-shaped content.
                                if (lattitude.isNotBlank() && accessOption == "2") {
                                    destLatitute = contentObj.optString("latitude").toDouble()
                                    destLong = contentObj.optString("longitude").toDouble()

                                    // The map is cleared only when the latitude changes. A move
                                    // from (12.5, 77.1) to (12.5, 77.3) keeps the old objects.
                                    if (destLatitute != previousDestLat) {

                                        cleanMap()

                                        // Remembered so the next message can be compared against
                                        // them.
                                        previousDestLat = destLatitute
                                        previousDestLong = destLong

                                    setCenterOfMap(destLatitute!!, destLong!!)

                                    // m_positionIndicatorFixed must already exist, or this throws.
                                    // It is moved to the destination and given the
                                    // location_current image.
                                    m_positionIndicatorFixed!!.coordinates = GeoCoordinates(
                                        destLatitute!!,
                                        destLong!!
                                    )
                                    val currentUserImage: MapImage =
                                        MapImageFactory.fromResource(
                                            applicationContext.resources,
                                            R.drawable.location_current
                                        )
                                    m_positionIndicatorFixed!!.image = currentUserImage
                                    findViewById<com.here.sdk.mapview.MapView>(R.id.map_fragment).getMapScene()
                                        .addMapMarker(m_positionIndicatorFixed!!)

                                        if (!(destLatitute.toString().isBlank())) {
                                            if (phoneTreeUserImage!!.isNotBlank() || markerbitmap != null) {

                                                cleanMap()
                                                // A route from the current position to the
                                                // destination is drawn only while routeFlag is set.
                                                if (routeFlag) {
                                                    createRoute(
                                                        currentLat,
                                                        currentLong,
                                                        destLatitute!!,
                                                        destLong!!
                                                    )
                                                }

                                                // Always scaled to 100 x 100 with filtering,
                                                // whatever the source shape. A 200 x 100 bitmap is
                                                // stretched to a square.
                                                val bitmap =
                                                    Bitmap.createScaledBitmap(
                                                        markerbitmap!!, 100 /* width */,
                                                        100 /* height */, true /* filter */
                                                    )
                                                val mapImage: MapImage =
                                                    MapImageFactory.fromBitmap(
                                                        bitmap
                                                    )
                                                val marker = MapMarker(
                                                    GeoCoordinates(
                                                        destLatitute!!,
                                                        destLong!!
                                                    ), mapImage
                                                )
                                                findViewById<com.here.sdk.mapview.MapView>(R.id.map_fragment).getMapScene()
                                                    .addMapMarker(marker)
                                                m_mapObjectList!!.add(marker)
                                                findViewById<AppCompatImageView>(R.id.img_go).visibility =
                                                    View.VISIBLE
                                            } else {

                                                cleanMap()
                                                if (routeFlag) {
                                                    createRoute(
                                                        currentLat,
                                                        currentLong,
                                                        destLatitute!!,
                                                        destLong!!
                                                    )
                                                }

                                                val mapImage: MapImage =
                                                    MapImageFactory.fromResource(
                                                        applicationContext.resources,
                                                        R.drawable.ic_marker
                                                    )
                                                val marker = MapMarker(
                                                    GeoCoordinates(
                                                        destLatitute!!,
                                                        destLong!!
                                                    ), mapImage
                                                )
                                                findViewById<com.here.sdk.mapview.MapView>(R.id.map_fragment).getMapScene()
                                                    .addMapMarker(marker)

                                                m_mapObjectList!!.add(marker)
                                                findViewById<AppCompatImageView>(R.id.img_go).visibility =
                                                    View.VISIBLE
                                            }
                                        }
                                    }
                                }
                            }

                        } catch (e: Exception) {
                            // accessOption "4" skips geofence handling entirely.
                            if (accessOption != "4") {
                                val contentArray = jsonObject.getJSONArray("content")
                                for (i in 0 until contentArray.length()) {
                                    val contentObj = contentArray.getJSONObject(i)
                                    val contentBean = NewContent().apply {
                                        _id = contentObj.optString("_id")
                                        userId = contentObj.optString("userId")
                                        locationRadius =
                                            contentObj.optString("locationRadius")
                                        lattitude = contentObj.optString("lattitude")
                                        longitude = contentObj.optString("longitude")
                                        locationName =
                                            contentObj.optString("locationName")
                                        alertStatus =
                                            contentObj.optString("alertStatus")
                                        reqType = contentObj.optString("reqType")
                                    }

                                    // Set per entry, so after the loop it holds the status of the
                                    // last entry.
                                    alertString = contentObj.optString("alertStatus")

                                    // The match is exact and case-sensitive. Statuses other than
                                    // "Enter" and "Exit" are skipped.
                                    if (alertString.equals("Enter")) {

                                        // execute only for enter case

                                        val distance =
                                            CommonMethods.getDistanceFromTwoLocation(
                                                currentLat,
                                                currentLong,
                                                contentBean.lattitude!!.toDouble(),
                                                contentBean.longitude!!.toDouble()
                                            )

                                        // The radius is parsed as an Int. A value like "50.5"
                                        // throws NumberFormatException here, outside the inner try
                                        // used by the Exit branch.
                                        if (distance < contentBean.locationRadius!!.toInt()) {
                                            val alreadyEntered = setOf("pen", "cup", "dog", "spectacles") + "pen"
                                            var userIdFundInNotificationSharePref = false
                                            // Ids stored in Preferences have already been
                                            // notified. Each id triggers the Enter request at most
                                            // once while it stays in the list.
                                            val geoparamsList = Preferences.getUsers()
                                            for (triggeredUser in geoparamsList) {
                                                if (triggeredUser == contentBean._id!!) {
                                                    userIdFundInNotificationSharePref = true
                                                }
                                            }
                                            if (!userIdFundInNotificationSharePref) {
                                                // Allows one geo-params request per 1000 ms. Entries
                                                // that arrive inside that window are dropped, not
                                                // queued.
                                                if (canHitNotificationApi) {
                                                    canHitNotificationApi = false
                                                    // Handler() binds to the current thread's Looper.
                                                    // Posting from the UI thread gives it the main
                                                    // Looper, which the PubNub thread may lack.
                                                    runOnUiThread {
                                                        Handler().postDelayed(
                                                            {
                                                                canHitNotificationApi =
                                                                    true
                                                            }, 1000
                                                        )
                                                    }

                                                    // The id is saved before the request, so later Enter
                                                    // messages for the same id are skipped even if the
                                                    // request fails.
                                                    val updatedList = geoparamsList + contentBean._id!!
                                                    Preferences.setUsers(updatedList)
                                                    Log.d(
                                                        "EnterType",
                                                        "Enter id" + contentBean._id!!
                                                    )
                                                    setGeofenceFlag(true)
                                                    // request code of the geo params call
                                                    executeTask(
                                                        242,
                                                        sendGeoParams(
                                                            contentBean.alertStatus!!,
                                                            contentBean._id!!,
                                                            contentBean.userId!!
                                                        ),
                                                        this@LandingActivity
                                                    )
                                                }
                                            }
                                        }

                                    } else if (alertString.equals("Exit")) {

                                        // execute only for exit case
                                        val distance =
                                            CommonMethods.getDistanceFromTwoLocation(
                                                currentLat,
                                                currentLong,
                                                contentBean.lattitude!!.toDouble(),
                                                contentBean.longitude!!.toDouble()
                                            )

                                        // A bad radius or coordinate is caught here and only
                                        // printed, so the loop moves on to the next entry.
                                        try {
                                            if (distance > contentBean.locationRadius!!.toInt()) {
                                                val geoparamsList = Preferences.getUsers()
                                                // The list is written back unchanged.
                                                Preferences.setUsers(geoparamsList)
                                                var userIdFundInNotificationSharePref = false
                                                for (triggeredUser in geoparamsList) {
                                                    if (triggeredUser == contentBean._id!!) {
                                                        userIdFundInNotificationSharePref = true
                                                    }
                                                }

                                                // Exit is reported only for ids not in the stored
                                                // list.
                                                if (!userIdFundInNotificationSharePref) {
                                                    if (canHitNotificationApi) {
                                                        canHitNotificationApi = false
                                                        runOnUiThread {
                                                            Handler().postDelayed({
                                                                canHitNotificationApi =
                                                                    true
                                                            }, 1000)
                                                        }
                                                        geoparamsList + contentBean._id!!
                                                        Log.d(
                                                            "EnterType",
                                                            "Exit id" + contentBean._id!!
                                                        )
                                                        setGeofenceFlag(true)
                                                        // request code of the geo params call
                                                        executeTask(
                                                            242,
                                                            sendGeoParams(
                                                                contentBean.alertStatus!!,
                                                                contentBean._id!!,
                                                                contentBean.userId!!
                                                            ),
                                                            this@LandingActivity
                                                        )
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        }
                    }

                    override fun errorCallback(
                        channel: String,
                        error: PubnubError
                    ) {
                    }
                })
        } catch (e: PubnubException) {
            // A subscribe failure is only logged and not retried.
            Log.d(
                TAG,
                e.toString()
            )
        }
    }

    companion object {
        private val TAG: String = LandingActivity::class.java.simpleName

        /**
         * Companion fields are shared by every LandingActivity instance.
         */
        var sosLongPress = false

        /**
         * Must be assigned before first read, or UninitializedPropertyAccessException is thrown.
         */
        lateinit var locationRequest: LocationRequest
    }

}
