package com.app.activatelocate.ui.activity

import android.util.Log

import androidx.appcompat.widget.AppCompatEditText

import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.interface_.OnPositionUpdate
import com.app.activatelocate.interface_.SpinnerItemClickListner
import com.app.activatelocate.navigation.PositioningExample
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.CommonMethods
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.Location
import com.here.sdk.gestures.TapListener
import com.here.sdk.mapview.MapImage
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapView
import com.pubnub.api.Callback
import com.pubnub.api.Pubnub
import java.util.ArrayList
import org.json.JSONObject

class LandingActivity : AppBaseActivity(), SpinnerItemClickListner, OnPositionUpdate,
    CommonMethods.DialogCallBack {
    var m_tap_marker: MapMarker? = null
    private lateinit var positioningExample: PositioningExample
    private var pubnub: Pubnub? = null
    var phoneTreeUser = ""
    val m_mapObjectList = ArrayList<MapMarker>()
    private var phoneTreeNo: String? = null
    private var currentLat: Double? = 0.0
    private var currentLong: Double? = 0.0
    private var selectedString: String? = null

    // While a safe house or geofence is being placed, a tap on the map moves the tap marker
    // to the tapped spot and looks up its address.
    override fun onPositionChanged(location: Location) {
        // Each position update installs a fresh tap listener that replaces the previous one, so
        // taps do nothing until the first update arrives.
        findViewById<MapView>(R.id.map_fragment).gestures.tapListener = TapListener { touchPoint ->
            Log.d("map clicked", "" + touchPoint.x + " -- " + touchPoint.y)
            // selectedString must be set before any tap arrives. Only these two exact mode strings
            // react to taps.
            if (selectedString!! ==("Save Safe House/Locations") || selectedString!! =="GeoFencingTap") {
                cleanMap()
                if (!sosLongPress) {
                    this@LandingActivity.setCameraZoom(18.0)
                    val touchedGeoCoords =  findViewById<MapView>(R.id.map_fragment).viewToGeoCoordinates(touchPoint)!!
                    val mapImage: MapImage = MapImageFactory.fromResource(this@LandingActivity.applicationContext.resources
                        ,R.drawable.ic_marker
                    )
                    // The first tap creates the marker. Later taps take the old marker off the map
                    // and put a new one at the tapped spot.
                    if (m_tap_marker == null) {

                        m_tap_marker = MapMarker(GeoCoordinates(
                            touchedGeoCoords.latitude
                            , touchedGeoCoords.longitude
                        ), mapImage)



                        this@LandingActivity.setCameraZoom(18.0)

                        findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(m_tap_marker!!)
                        m_mapObjectList.add(m_tap_marker!!)
                        val tvLocationName = findViewById<AppCompatEditText>(R.id.tv_location_name)
                        reverseGeocode(touchedGeoCoords, tvLocationName)

                    } else {
                        if (m_tap_marker != null) {
                            findViewById<MapView>(R.id.map_fragment).mapScene.removeMapMarker(m_tap_marker!!)
                        }
                        m_tap_marker!!.coordinates = GeoCoordinates(
                            touchPoint.x
                            , touchPoint.y
                        )
                        m_tap_marker = MapMarker(GeoCoordinates(touchedGeoCoords.latitude
                            , touchedGeoCoords.longitude
                        ), mapImage)
                        this@LandingActivity.setCameraZoom(18.0)
                        findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(m_tap_marker!!)
                        m_mapObjectList.add(m_tap_marker!!)
                        val tvLocationName = findViewById<AppCompatEditText>(R.id.tv_location_name)
                        reverseGeocode(touchedGeoCoords, tvLocationName)
                    }
                } else {
                    sosLongPress = true
                }
            }
        }
    }

    private fun stopLocating() {
        // The guard makes stopping a no-op when positioning was never set up.
        if (::positioningExample.isInitialized) {
            positioningExample.stopLocating()
        }
    }

    private fun sendLocationOnPubnub() {
        // A latitude of exactly 0.0 counts as "no fix yet", so nothing is sent until
        // updateLocationOnPubnub stores a position.
        if (currentLat!=0.0) {
            // This is a case-sensitive, exact match on the plan name. Every other plan sends
            // nothing.
            if (Preferences.getData("Subscription_plan", "").equals
                (
                    getString(
                        R.string.plan_name3
                    ), false
                )
            ) {
                Log.e("Pubnub", "Landing Send Location my")
                val jsonObj = JSONObject()
                jsonObj.put("chn", Preferences.getData("PUBNUB_CHANNEL", ""))
                // rq_tp "1" carries this user's own position, and "2" carries the phone-tree
                // user's details.
                jsonObj.put("rq_tp", "1")
                jsonObj.put("lg", currentLong)
                jsonObj.put("lt", currentLat)
                jsonObj.put("userId", Preferences.getData("_ID", ""))
                publishLocation(Preferences.getData("SERVER_CHANNEL", "")!!, jsonObj)

            }
        }
    }

    fun sendOtherUserLocationOnPubnub() {
        if (Preferences.getData("Subscription_plan", "").equals
            (
                getString(
                    R.string.plan_name3
                ), false
            )
        ) {
            Log.e("Pubnub", "Landing Send Location other")
            val jsonObj = JSONObject()
            jsonObj.put("chn", Preferences.getData("PUBNUB_CHANNEL", ""))
            jsonObj.put("rq_tp", "2")
            jsonObj.put("userId", Preferences.getData("other_user_id", ""))
            jsonObj.put("phone", phoneTreeNo)
            jsonObj.put("name", phoneTreeUser)
            jsonObj.put("image", phoneTreeUserImage)
            publishLocation(Preferences.getData("SERVER_CHANNEL", "")!!, jsonObj)

        }
    }

    fun updateLocationOnPubnub(currentLat: Double, currentLong: Double) {
        if (Preferences.getData("Subscription_plan", "").equals
            (
                getString(
                    R.string.plan_name3
                ), false
            )
        ) {
            Log.e("Pubnub", "Landing Update from service")
            val jsonObj = JSONObject()
            jsonObj.put("chn", Preferences.getData("PUBNUB_CHANNEL", ""))
            jsonObj.put("rq_tp", "1")
            jsonObj.put("lg", currentLong)
            jsonObj.put("lt", currentLat)
            jsonObj.put("userId", Preferences.getData("_ID", ""))
            updateLocation(Preferences.getData("SERVER_CHANNEL", "")!!, jsonObj)
            // The coordinates are stored only when the plan matches, so on other plans
            // sendLocationOnPubnub keeps skipping.
            this.currentLat = currentLat
            this.currentLong = currentLong
        }

    }

    fun updateLocation(channel: String, messages: JSONObject) {
        // Each call overwrites the shared messageObject, so the last caller's message is what gets
        // published.
        messageObject = messages
        channelName = channel
        val callback = object : Callback() {
            override fun successCallback(channel: String?, message: Any?) {

                try {
                    println(message)
                    // The reply is parsed only to check that it is JSON, and the result is
                    // discarded. A parse failure is printed, not rethrown.
                    JSONObject(message.toString())

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Publishing always goes to the stored SERVER_CHANNEL. The channel argument is only kept
        // in channelName. pubnub must be assigned before this call.
        pubnub!!.publish(
            Preferences.getData("SERVER_CHANNEL", "")!!,
            messageObject, callback
        )
    }

    private  var messageObject: JSONObject? = null
    private lateinit var channelName: String
    private var phoneTreeUserImage: String = ""

    fun publishLocation(channel: String, messages: JSONObject) {
        messageObject = messages
        channelName = channel
        val callback = object : Callback() {
            override fun successCallback(channel: String?, message: Any?) {

                try {
                    println(message)
                    JSONObject(message.toString())
                    Log.d("error" , "json")

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        pubnub!!.publish(
            Preferences.getData("SERVER_CHANNEL", "")!!,
            messageObject, callback
        )

    }

    companion object {
        /**
         * This lives in the companion object, so one flag is shared by every LandingActivity
         * instance. While it is true, taps never place a marker.
         */
        private var sosLongPress = false
    }
}
