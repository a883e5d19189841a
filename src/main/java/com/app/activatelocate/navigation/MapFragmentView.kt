/*
 * Shows a map and runs simulated turn-by-turn guidance between the source and destination
 * coordinates passed to the constructor. Construction loads the map scene, creates a RoutingEngine
 * and wires the start/stop button. A click with no route calls createRoute, whose callback stores
 * the route, frames its bounding box and passes it to startGuidance. startGuidance draws guidance
 * with a VisualNavigator fed by a LocationSimulator that replays the route. The stop branch reuses
 * m_route, m_geoBoundingBox, visualNavigator and locationSimulator, which a successful route
 * calculation has set.
 */
package com.app.activatelocate.navigation

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.app.activatelocate.R
import com.here.sdk.core.GeoBox
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.GeoOrientationUpdate
import com.here.sdk.core.LocationListener
import com.here.sdk.core.errors.InstantiationErrorException
import com.here.sdk.mapview.MapError
import com.here.sdk.mapview.MapScheme
import com.here.sdk.mapview.MapView
import com.here.sdk.navigation.LocationSimulator
import com.here.sdk.navigation.LocationSimulatorOptions
import com.here.sdk.navigation.ManeuverNotificationListener
import com.here.sdk.navigation.VisualNavigator
import com.here.sdk.routing.CarOptions
import com.here.sdk.routing.Route
import com.here.sdk.routing.RoutingEngine
import com.here.sdk.routing.RoutingError
import com.here.sdk.routing.Waypoint

class MapFragmentView(m_activity: MainActivity,sourceLat:Double,sourceLong:Double,destLat:Double,desLong:Double){
    /**
     * Supplies both the map, through getMapReference, and the button view.
     */
    private val m_activity: MainActivity = m_activity
    private lateinit var startGeoCoordinates: GeoCoordinates
    var sourceLat=0.0
    var sourceLong=0.0
    var destLat=0.0
    var desLong=0.0
    private lateinit var  destinationGeoCoordinates: GeoCoordinates

    private lateinit var routingEngine: RoutingEngine
    private lateinit var  locationSimulator: LocationSimulator
    /**
     * Null means no guidance is running, and the button click branches on this.
     */
    private var m_route: Route? = null
    private var m_naviControlButton: Button? = null
    /**
     * Kept after guidance starts so the stop branch can frame the same area again.
     */
    private var m_geoBoundingBox: GeoBox? = null
    private lateinit var visualNavigator: VisualNavigator
    private var m_foregroundServiceStarted = false

    /**
     * The four coordinate fields are assigned after both init calls. createRoute reads them only
     * on a button click, which comes after construction has finished.
     */
    init {
        initMapFragment()
        initNaviControlButton()
        this.sourceLat=sourceLat
        this.sourceLong=sourceLong
        this.destLat=destLat
        this.desLong=desLong
    }

    private fun getMapFragment(): MapView {
        return (m_activity.supportFragmentManager.findFragmentById(R.id.map_fragment) as MapView)
    }

    /**
     * The scene callback ignores its MapError, then centres on the source and zooms to 13.2. A
     * RoutingEngine failure is rethrown as a RuntimeException, so construction fails instead of
     * leaving the lateinit engine unset.
     */
    private fun initMapFragment() {
        m_activity.getMapReference()!!.mapScene.loadScene(MapScheme.NORMAL_DAY) { _: MapError? ->
            setCenterOfMap(sourceLat,sourceLong)
            setCameraZoom(13.2)
        }
        try {
            routingEngine = RoutingEngine()
        } catch (e: InstantiationErrorException) {
            throw RuntimeException("Initialization of RoutingEngine failed: " + e.error.name)
        }
    }

    private fun addNavigationListeners() {
    }

     private fun startNavigation() {
     }

    /**
     * Routes by car from source to destination. On a routing error only a toast is shown and
     * m_route stays null, so the next click tries again.
     */
    private fun createRoute() {
        /* for calculate route*/
        startGeoCoordinates = GeoCoordinates(sourceLat, sourceLong)
        destinationGeoCoordinates = GeoCoordinates(destLat, desLong)
        val startWaypoint = Waypoint(startGeoCoordinates)
        val destinationWaypoint = Waypoint(destinationGeoCoordinates)
        val wayPoints: List<Waypoint> = ArrayList(listOf(startWaypoint, destinationWaypoint))
        routingEngine.calculateRoute(
            wayPoints, CarOptions()
        ) { routingError: RoutingError?, routes: List<Route?>? ->
            if (routingError == null) {
                // Only the first returned route is used.
                m_route = routes!![0]
                m_geoBoundingBox = m_route!!.boundingBox
                // Bearing 0 with a 45 degree tilt gives a tilted, north-up view of the whole
                // route.
                val geoOrientation = GeoOrientationUpdate(0.0, 45.0)
                m_activity.getMapReference()!!.camera.lookAt(m_geoBoundingBox!!, geoOrientation)
                startGuidance(m_route!!)
            } else {
                Toast.makeText(
                    m_activity,
                    "Error while calculating a route:$routingError",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * A new VisualNavigator is created on each start and rendered on the activity's map. Maneuver
     * texts go only to the log.
     */
    private fun startGuidance(route: Route) {
        try {
            visualNavigator = VisualNavigator()
        } catch (e: InstantiationErrorException) {
            throw RuntimeException("Initialization of VisualNavigator failed: " + e.error.name)
        }

        // This enables rendering of guidance (manoeuvre) arrows on the map.
        visualNavigator.startRendering(m_activity.getMapReference()!!)

        // Print guidance information as log messages.
        visualNavigator.maneuverNotificationListener =
            ManeuverNotificationListener { maneuverText: String ->
                Log.d("ManeuverNotifications", maneuverText)
            }
        // The navigator has the route before the simulator starts sending locations to it.
        visualNavigator.setRoute(route)
        setupLocationSource(visualNavigator, route)
    }

    /**
     * The VisualNavigator is passed here as the LocationListener. The simulator, using default
     * options, sends it positions along the route until it is stopped.
     */
    private fun setupLocationSource(locationListener: LocationListener, route: Route) {
        try {
            locationSimulator = LocationSimulator(route, LocationSimulatorOptions())
        } catch (e: InstantiationErrorException) {
            throw RuntimeException("Initialization of LocationSimulator failed: " + e.error.name)
        }
        locationSimulator.setListener(locationListener)
        locationSimulator.start()
    }


    private fun initNaviControlButton() {
        m_naviControlButton = m_activity.findViewById<View>(R.id.startstop) as Button
        m_naviControlButton!!.setText(R.string.start_navi)
        m_naviControlButton!!.setOnClickListener {
            // The button toggles. With no route, a click calculates one. With a route, it stops
            // the guidance, resets the camera and clears m_route, so the next click calculates again.
            if (m_route == null) {
                createRoute()
            } else {
                // These lateinit fields are set because a non-null m_route means the success
                // branch ran startGuidance.
                locationSimulator.stop()
                visualNavigator.stopRendering()
                // A zero tilt returns the camera to a flat, north-up view of the same bounding
                // box.
                val mapMeasureZoom = GeoOrientationUpdate(0.0, 0.0)
                m_activity.getMapReference()!!.camera.lookAt(m_geoBoundingBox!!, mapMeasureZoom)

                m_naviControlButton!!.setText(R.string.start_navi)
                m_route = null
            }

        }
    }

    /**
     * Moves the camera target only and leaves the zoom as it was.
     */
    private fun setCenterOfMap(lat: Double,lng: Double) {
        m_activity.getMapReference()!!.camera.lookAt(
        GeoCoordinates(lat, lng))
        }

    private fun setCameraZoom(value: Double) {
        m_activity.getMapReference()!!.camera.zoomTo(value)
    }

}
