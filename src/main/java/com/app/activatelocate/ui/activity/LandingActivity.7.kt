package com.app.activatelocate.ui.activity

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.interface_.OnPositionUpdate
import com.app.activatelocate.interface_.SpinnerItemClickListner
import com.app.activatelocate.model.profile.profile
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.CommonMethods
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.here.sdk.core.Color
import com.here.sdk.core.GeoCircle
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.GeoPolygon
import com.here.sdk.core.GeoPolyline
import com.here.sdk.core.Metadata
import com.here.sdk.mapview.MapImage
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapPolygon
import com.here.sdk.mapview.MapPolyline
import com.here.sdk.mapview.MapView
import com.here.sdk.routing.CarOptions
import com.here.sdk.routing.Maneuver
import com.here.sdk.routing.ManeuverAction
import com.here.sdk.routing.Route
import com.here.sdk.routing.RoutingEngine
import com.here.sdk.routing.Section
import com.here.sdk.routing.Waypoint
import de.hdodenhof.circleimageview.CircleImageView

class LandingActivity : AppBaseActivity(), SpinnerItemClickListner, OnPositionUpdate, CommonMethods.DialogCallBack {

    companion object {
        private val TAG: String = LandingActivity::class.java.simpleName
    }

    private var circle: GeoCircle?=null
    private lateinit var mapCirclePolygon: MapPolygon
    private var routeFlag=false
    private lateinit var routingEngine: RoutingEngine

    val m_mapObjectList = ArrayList<MapMarker>()

    private var radius:String?=null
    private var GeoLocation_name:String?=null
    private var Geo_lat:String?=null
    private var Geo_lng:String?=null


    private val mapPolylines: MutableList<MapPolyline> = ArrayList()

    private fun savedata(profile1: profile?) {
        // profile1 must be non-null.
        Preferences.saveData("rating", profile1!!.rating)
        Preferences.saveData("USER_PROFILE_IMAGE", profile1.images)
        Preferences.saveData("Subscription_plan", profile1.subscriptionPlan)
        Preferences.saveData("disarm_pin", profile1.disarmPin)
        // Glide rejects loads for an activity that is being torn down.
        if (!isFinishing) {
            Glide.with(this)
                .load(profile1.images)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.profile)
                .into(findViewById<CircleImageView>(R.id.img_profile))
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, every activity in this task's affinity is finished, so
        // back leaves the app.
        ActivityCompat.finishAffinity(this)
    }
    private fun cleanMap(stopLocating: Boolean = true) {
        if (m_mapObjectList.isNotEmpty()) {
            clearRoute()
            findViewById<MapView>(R.id.map_fragment).mapScene.removeMapMarkers(m_mapObjectList)
            m_mapObjectList.clear()
        }
    }

    fun getMiles(distance:Double):String{
        // Applies a kilometre-to-mile factor with no rounding, so 10.0 gives about 6.21, possibly
        // with trailing float digits.
        val miles=distance*(0.621)
        return miles.toString()
    }


    fun createRoute(currentLat: Double?, currentLong: Double?, destLatitute1: Double, destLong1: Double) {
        val startGeoCoordinates = GeoCoordinates(currentLat!!, currentLong!!)
        val destinationGeoCoordinates = GeoCoordinates(destLatitute1, destLong1)
        val routingOptions = CarOptions()
        val waypoints =
            listOf(
                Waypoint(startGeoCoordinates),
                Waypoint(destinationGeoCoordinates)
            )

        val ll=ArrayList(waypoints)
        // The progress dialog is hidden first, so it closes on both success and error.
        routingEngine.calculateRoute(ll, routingOptions, { routingError, routes ->
            hideProgressDialog()
            if (routingError == null) {
                routeFlag=true
                // The route list is read only when routingError is null, and only the first route
                // is drawn.
                val route = routes!![0]
                showRouteOnMap(route)
                findViewById<AppCompatImageView>(R.id.img_go).visibility=View.VISIBLE
                    stopLocating()

            } else {
                val error = routingError.toString()
                Toast.makeText(
                    this,
                    "Error while calculating a route:$error",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })

    }

    private fun showRouteOnMap(route: Route) {
        // Markers from the previous route are removed before this one is drawn. cleanMap clears
        // only when the marker list is non-empty, and only then calls clearRoute.
        cleanMap()
        val routeGeoPolyline: GeoPolyline = route.geometry
        val widthInPixels = 20f
        val routeMapPolyline: MapPolyline?
        routeMapPolyline = MapPolyline(
            routeGeoPolyline,
            widthInPixels,
            Color.valueOf(0f, 0.56f, 0.54f, 0.63f)
        )

        findViewById<MapView>(R.id.map_fragment).mapScene.addMapPolyline(routeMapPolyline)
        mapPolylines.add(routeMapPolyline)

        // The start marker uses the first section's departure and the end marker uses the last
        // section's arrival, so a multi-section route gets one marker pair.
        val startGeoCoordinates = route.sections[0].departurePlace.mapMatchedCoordinates

        val lastSectionIndex = route.sections.size - 1
        val destinationGeoCoordinates =
            route.sections[lastSectionIndex].arrivalPlace.mapMatchedCoordinates
        addCircleMapMarker(startGeoCoordinates, R.drawable.ic_marker)
        addCircleMapMarker(destinationGeoCoordinates, R.drawable.ic_location)

        for (section in route.sections) {
            logManeuverInstructions(section)
        }
    }

    private fun logManeuverInstructions(section: Section) {
        Log.d(TAG, "Log maneuver instructions per route section:")
        val maneuverInstructions: List<Maneuver> = section.maneuvers
        for (maneuverInstruction in maneuverInstructions) {
            val maneuverAction: ManeuverAction = maneuverInstruction.action
            val maneuverLocation: GeoCoordinates = maneuverInstruction.coordinates
            val maneuverInfo =
                maneuverInstruction.text + ", Action: " + maneuverAction.name + ", Location: " + maneuverLocation.toString()
            Log.d(TAG, maneuverInfo)
        }
    }

    private fun addCircleMapMarker(geoCoordinates: GeoCoordinates, resourceId: Int) {
        val mapImage =
            MapImageFactory.fromResource(applicationContext.resources, resourceId)
        val mapMarker = MapMarker(geoCoordinates, mapImage)
        findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(mapMarker)
        // Tracked here so cleanMap can remove the marker later.
        m_mapObjectList.add(mapMarker)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result for request code 3. data must be non-null here.
        if (requestCode == 3) {
              val name=data!!.getStringExtra("name")
            // A blank name ignores the result and keeps the previous area selection.
            if (name?.isBlank() == true){

            }else{
                GeoLocation_name=data.getStringExtra("name")
                Geo_lat=data.getStringExtra("lat")
                Geo_lng=data.getStringExtra("lng")
                if (GeoLocation_name!!.isNotEmpty()){
                    findViewById<AppCompatEditText>(R.id.name_ofarea).setText(GeoLocation_name)
                    setCenterOfMap(Geo_lat!!.toDouble(),Geo_lng!!.toDouble())
                }
            }

        }
    }

    /**
     * The circle is centred on the current map view centre. radius must be set to a numeric string
     * before this runs.
     */
    private fun addCircleObject() {
        val lat: Double = getMapViewCenter().latitude
        val lng: Double = getMapViewCenter().longitude
        val geoCoordinates = GeoCoordinates(lat, lng)
        circle = GeoCircle(geoCoordinates, radius!!.toDouble())
        val geoPolygon = GeoPolygon(circle!!)
        val fillColor: Color = Color.valueOf(0f, 0.56f, 0.54f, 0.63f)
        // Only the latest polygon is held here, so removeCircle removes that one.
        mapCirclePolygon = MapPolygon(geoPolygon,fillColor)
        findViewById<MapView>(R.id.map_fragment).mapScene.addMapPolygon(mapCirclePolygon)
    }

    internal fun removeCircle() {
        // Before any circle is drawn this is a no-op.
        if (::mapCirclePolygon.isInitialized){
            findViewById<MapView>(R.id.map_fragment).mapScene.removeMapPolygon(mapCirclePolygon)
        }

    }


    private fun createMapLabelMarker(sender_lattitude:Double,
                                     sender_longitude:Double,
                                     img: MapImage,
                                     message:String?) {
        val anchorPoint = GeoCoordinates(sender_lattitude, sender_longitude)
        val mapMarker = MapMarker(anchorPoint, img)
        val metaData: Metadata = Metadata()
        // The message is stored under the "eng" metadata key and must not be null.
        metaData.setString("eng", message!!)

        mapMarker.metadata = metaData
        findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(mapMarker)
        m_mapObjectList.add(mapMarker)
        stopLocating()

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent replaces the old one, so later reads of intent see the notification's
        // extras.
        setIntent(intent)

        NotificationDataShowOnMap()

    }



}
