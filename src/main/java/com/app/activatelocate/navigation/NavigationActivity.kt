/*
 * Shows a map that draws a route between two coordinates taken from the launching intent, with one
 * button that starts or stops navigation. init loads the map scene and, once the load succeeds,
 * builds an App helper from the map view, message view and both coordinates; the button then hands
 * off to it in device-location or simulated mode. The activity also has its own route path:
 * createRoute calculates a car route, showRouteOnMap draws it with start and end markers, and
 * startGuidance feeds simulated locations into a VisualNavigator. Markers, polylines and the
 * location indicator are kept in fields so cleanMap can remove them, and MapView lifecycle calls
 * are forwarded from the activity callbacks.
 */
package com.app.activatelocate.navigation

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.app.activatelocate.R
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.DialogUtil
import com.here.sdk.core.Color
import com.here.sdk.core.GeoBox
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.GeoOrientationUpdate
import com.here.sdk.core.Location
import com.here.sdk.core.LocationListener
import com.here.sdk.core.errors.InstantiationErrorException
import com.here.sdk.mapview.LocationIndicator
import com.here.sdk.mapview.MapError
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapPolyline
import com.here.sdk.mapview.MapScene
import com.here.sdk.mapview.MapScheme
import com.here.sdk.mapview.MapView
import com.here.sdk.mapview.VisibilityState
import com.here.sdk.navigation.LocationSimulator
import com.here.sdk.navigation.LocationSimulatorOptions
import com.here.sdk.navigation.VisualNavigator
import com.here.sdk.routing.CarOptions
import com.here.sdk.routing.Route
import com.here.sdk.routing.RoutingEngine
import com.here.sdk.routing.Section
import com.here.sdk.routing.Waypoint
import java.util.ArrayList
import java.util.Date

class NavigationActivity : AppBaseActivity() {
    private lateinit var destinationGeoCoordinates: GeoCoordinates
    private lateinit var startGeoCoordinates: GeoCoordinates
    private lateinit var locationIndicator: LocationIndicator
    /**
     * The four coordinates are filled in by init, so the non-null assertions in createRoute and
     * the scene callback rely on init having run first.
     */
    private var sourceLat: Double? = null
    private var sourceLong: Double? = null
    private var destLat: Double? = null
    private var desLong: Double? = null
    private var m_route: Route? = null
    private var m_geoBoundingBox: GeoBox? = null
    /**
     * Holds every polyline that showRouteOnMap added, so clearRoute can remove exactly those and
     * then empty the list.
     */
    private val mapPolylines: MutableList<MapPolyline> = ArrayList()

    /**
     * Markers added by addCircleMapMarker; cleanMap removes them from the scene and clears this
     * list.
     */
    private val m_mapObjectList = ArrayList<MapMarker>()
    private lateinit var routingEngine: RoutingEngine

    private lateinit var visualNavigator: VisualNavigator
    private lateinit var locationSimulator: LocationSimulator
    lateinit var app: App
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.navigation_activity)
        init(savedInstanceState)
    }

    private fun init(savedInstanceState: Bundle?) {
        // The MapView gets onCreate here, before loadScene is called on it below.
        findViewById<MapView>(R.id.m_map_fragment).onCreate(savedInstanceState)
        // A missing extra becomes 0.0, so these fields are never null after init, and an absent
        // coordinate silently becomes latitude or longitude 0.
        sourceLat = intent.getDoubleExtra("source_lat", 0.0)
        sourceLong = intent.getDoubleExtra("source_long", 0.0)
        destLat = intent.getDoubleExtra("dest_lat", 0.0)
        desLong = intent.getDoubleExtra("dest_long", 0.0)

        // Configure and handle Map Scheme
        findViewById<Button>(R.id.naviCtrlButton).setText(getString(R.string.start_navi))
        findViewById<MapView>(R.id.m_map_fragment).mapScene.loadScene(
            MapScheme.NORMAL_DAY,
            MapScene.LoadSceneCallback { errorCode: MapError? ->
                if (errorCode == null) {

                    val m_mapView = findViewById<MapView>(R.id.m_map_fragment)
                    val messageTextView = findViewById<TextView>(R.id.message_view)
                    val sourceLocation = GeoCoordinates(
                        sourceLat!!,
                        sourceLong!!
                    )
                    val destinationLocation = GeoCoordinates(
                        destLat!!,
                        desLong!!
                    )
                    // app is assigned only when the scene loads without error. The button handler
                    // and onDestroy check it, so a failed load leaves it uninitialized.
                    app = App(
                        this,
                        m_mapView, messageTextView, sourceLocation, destinationLocation
                    )
                }
                // This runs whether or not the load reported an error, because it sits outside the
                // null check.
                findViewById<MapView>(R.id.m_map_fragment).mapScene.setLayerVisibility(
                    "heresdk_layer_traffic_flow",
                    VisibilityState.VISIBLE
                )
            })


        // If the engine cannot be created, the RuntimeException ends onCreate.
        try {
            routingEngine = RoutingEngine()
        } catch (e: InstantiationErrorException) {
            throw java.lang.RuntimeException("Initialization of RoutingEngine failed: " + e.error.name)
        }


        findViewById<Button>(R.id.naviCtrlButton).setOnClickListener {
            // Without a loaded scene there is no app to navigate with.
            if (!::app.isInitialized) return@setOnClickListener
            // The button's state is kept only in its label: text equal to start_navi means idle,
            // and any other text means navigation is running.
            if (findViewById<Button>(R.id.naviCtrlButton).text.toString().trim() == getString(
                    R.string.start_navi
                )
            ) {
                // The positive button ("NAVIGATION") starts App with the device location and the
                // negative one ("SIMULATION") starts it with simulated locations; either one
                // relabels the button to stop_navi.
                DialogUtil.showTwoButtonDialog(
                    this@NavigationActivity,
                    "Choose Mode",
                    "NAVIGATION",
                    "SIMULATION",
                    object :
                        DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                        override fun onPositiveButtonClick() {
                            app.addRouteDeviceLocation()
                            findViewById<Button>(R.id.naviCtrlButton).setText(getString(R.string.stop_navi))
                        }

                        override fun onNegativeButtonClick() {
                            app.addRouteSimulatedLocation()
                            findViewById<Button>(R.id.naviCtrlButton).setText(getString(R.string.stop_navi))
                        }


                    })
            } else {
                // Stopping clears App's map content and resets the label, so the next press opens
                // the mode dialog again.
                app.clearMapButtonPressed()
                findViewById<Button>(R.id.naviCtrlButton).setText(getString(R.string.start_navi))
            }
        }
    }

    /**
     * Builds a two-waypoint car route from the intent coordinates, draws it, frames the camera on
     * it and starts simulated guidance.
     */
    private fun createRoute() {
        startGeoCoordinates = GeoCoordinates(sourceLat!!, sourceLong!!)
        destinationGeoCoordinates = GeoCoordinates(destLat!!, desLong!!)

        val startWaypoint = Waypoint(startGeoCoordinates)
        val destinationWaypoint = Waypoint(destinationGeoCoordinates)

        val waypoints = ArrayList(listOf(startWaypoint, destinationWaypoint))

        // The result arrives in this callback, and only after that does any drawing or guidance
        // start.
        routingEngine.calculateRoute(waypoints, CarOptions()) { routingError, routes ->
            if (routingError == null) {
                // Only the first returned route is used.
                val route = routes!![0]
                m_route = route

                // Show route as polyline.
                showRouteOnMap(route)

                m_geoBoundingBox = route.boundingBox
                // Calculate the camera position (center and zoom factor) from the given bounding box.
                val mapOrientationUpdate =
                    GeoOrientationUpdate(0.0, 45.0)
                findViewById<MapView>(R.id.m_map_fragment).camera.lookAt(
                    m_geoBoundingBox!!, mapOrientationUpdate
                )
                startGuidance(route)
            } else {
                Toast.makeText(
                    this,
                    "Error while calculating a route:$routingError",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Calls cleanMap first, so only one route, with its pair of markers, is on the map at a time.
     */
    private fun showRouteOnMap(route: Route) {
        // Show route on map


        cleanMap()


        val routeGeoPolyline = route.geometry
        // The line width is 20 and the colour is a teal RGB with alpha 0.63, so map detail stays
        // partly visible under the route.
        val routeMapPolyline = MapPolyline(
            routeGeoPolyline,
            20f,
            Color.valueOf(0f, 0.56f, 0.54f, 0.63f)
        )
        findViewById<MapView>(R.id.m_map_fragment).mapScene.addMapPolyline(routeMapPolyline)
        mapPolylines.add(routeMapPolyline)

        // The start marker uses the first section's departure and the end marker uses the last
        // section's arrival; for a one-section route both come from sections[0].
        val startPoint = route.sections[0].departurePlace.mapMatchedCoordinates
        val destination =
            route.sections[route.sections.size - 1].arrivalPlace.mapMatchedCoordinates


        addCircleMapMarker(startPoint, R.drawable.green_dot)
        addCircleMapMarker(destination, R.drawable.red_dot)
        for (section in route.sections) {
            logManeuverInstructions(section)
        }
    }


    /**
     * Removes the tracked markers, detaches the location indicator from the map lifecycle if one
     * was created, and then removes the polylines.
     */
    private fun cleanMap() {
        findViewById<MapView>(R.id.m_map_fragment).mapScene.removeMapMarkers(
            m_mapObjectList
        )
        m_mapObjectList.clear()
        // locationIndicator is set only in addLocationIndicator, so this guard stops an
        // uninitialized lateinit access.
        if (::locationIndicator.isInitialized) {
            findViewById<MapView>(R.id.m_map_fragment).removeLifecycleListener(locationIndicator)
        }
        clearRoute()

    }

    private fun clearRoute() {
        for (mapPolyline in mapPolylines) {
            findViewById<MapView>(R.id.m_map_fragment).mapScene.removeMapPolyline(
                mapPolyline
            )
        }
        mapPolylines.clear()
    }

    /**
     * Writes one debug line for each maneuver, giving its text, action name and coordinates.
     */
    private fun logManeuverInstructions(section: Section) {
        val tag = "tag"
        for (maneuver in section.maneuvers) {
            val maneuverAction = maneuver.action

            val maneuverLocation = maneuver.coordinates
            val maneuverInfo = maneuver.text
                .toString() + ", Action: " + maneuverAction.name + ", Location: " + maneuverLocation
            Log.d(tag, maneuverInfo)
        }
    }

    /**
     * Each marker is recorded in m_mapObjectList so cleanMap can remove it later.
     */
    private fun addCircleMapMarker(geoCoordinates: GeoCoordinates, resourceId: Int) {
        val mapImage = MapImageFactory.fromResource(applicationContext.resources, resourceId)
        val mapMarker = MapMarker(geoCoordinates, mapImage)
        findViewById<MapView>(R.id.m_map_fragment).mapScene.addMapMarker(mapMarker)
        m_mapObjectList.add(mapMarker)
    }

    /**
     * Each call creates a new VisualNavigator and replaces the field; an
     * InstantiationErrorException becomes a RuntimeException.
     */
    private fun startGuidance(route: Route) {
        try {
            visualNavigator = VisualNavigator()
        } catch (e: InstantiationErrorException) {
            throw RuntimeException("Initialization of VisualNavigator failed: " + e.error.name)
        }

        // This enables a navigation view including a rendered navigation arrow.
        visualNavigator.startRendering(findViewById<MapView>(R.id.m_map_fragment))

        // Here we set up a listener to get instructions on the maneuvers to take
        // while driving.
        visualNavigator.setManeuverNotificationListener { maneuverText: String ->
            Log.d("ManeuverNotifications", maneuverText)
        }
        // The route is set before the location source starts, so the first simulated positions are
        // matched against it.
        visualNavigator.route = route
        setupLocationSource(visualNavigator, route)
    }

    /**
     * The VisualNavigator is passed in as the LocationListener, so simulated positions taken from
     * the route geometry drive the rendered navigation.
     */
    private fun setupLocationSource(locationListener: LocationListener, route: Route) {
        try {
            // Provides fake GPS signals based on the route geometry.
            locationSimulator = LocationSimulator(route, LocationSimulatorOptions())
        } catch (e: InstantiationErrorException) {
            throw RuntimeException("Initialization of LocationSimulator failed: " + e.error.name)
        }
        locationSimulator.setListener(locationListener)
        locationSimulator.start()
    }

    /**
     * Moves the camera to the given point without changing zoom.
     */
    private fun setCenterOfMap(startLatitude: Double, startLongitude: Double) {
        findViewById<MapView>(R.id.m_map_fragment).camera.lookAt(
            GeoCoordinates(
                startLatitude,
                startLongitude
            )
        )
    }

    private fun setCameraZoom(zoomLevel: Double) {
        findViewById<MapView>(R.id.m_map_fragment).camera.zoomTo(zoomLevel)
    }

    //Show user location on Map
    private fun addLocationIndicator(
        geoCoordinates: GeoCoordinates,
        locationIndicatorStyle: LocationIndicator.IndicatorStyle
    ) {
        // A LocationIndicator is intended to mark the user's current location,
        // including a bearing direction.
        locationIndicator = LocationIndicator()

        // Use NAVIGATION or PEDESTRIAN for different modes and styling.
        locationIndicator.setLocationIndicatorStyle(locationIndicatorStyle)

        // A LocationIndicator listens to the lifecycle of the map view.
        locationIndicator.updateLocation(Location(geoCoordinates).apply {
            // The location gets the current time as its timestamp.
            time = Date()
        })
        // Registering the indicator as a lifecycle listener is what cleanMap undoes with
        // removeLifecycleListener.
        findViewById<MapView>(R.id.m_map_fragment).addLifecycleListener(locationIndicator)
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.m_map_fragment).onResume()
    }

    /**
     * Besides pausing the MapView, this removes all tracked map objects and clears the navigator's
     * route, so pausing the activity throws away the route this activity drew.
     */
    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.m_map_fragment).onPause()

        cleanMap()
        // The guard is needed because visualNavigator is created only once guidance has started.
        if (::visualNavigator.isInitialized)
            visualNavigator.route = null

    }

    override fun onDestroy() {
        super.onDestroy()
        // app exists only after a successful scene load, so detach is skipped otherwise; it runs
        // before the MapView is destroyed.
        if (::app.isInitialized)
            app.detach()
        findViewById<MapView>(R.id.m_map_fragment).onDestroy()
    }


}
