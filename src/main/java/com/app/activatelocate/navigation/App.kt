/*
 * Plans a car route from source to destination, draws it with start and end markers, and hands it
 * to a VisualNavigator whose maneuver texts appear in messageView. Positions then come either from
 * fused device updates through deviceCallback or from a LocationSimulator driving the same
 * navigator. Each start clears the previous route first, and clearMapButtonPressed and detach stop
 * the feeds and remove what was drawn.
 */
package com.app.activatelocate.navigation

import android.os.Looper
import android.widget.TextView
import com.app.activatelocate.R
import com.app.activatelocate.util.TrackingHelper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.here.sdk.core.Color
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.GeoOrientationUpdate
import com.here.sdk.core.Location
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapPolyline
import com.here.sdk.mapview.MapView
import com.here.sdk.navigation.LocationSimulator
import com.here.sdk.navigation.LocationSimulatorOptions
import com.here.sdk.navigation.ManeuverNotificationListener
import com.here.sdk.navigation.VisualNavigator
import com.here.sdk.routing.CarOptions
import com.here.sdk.routing.Route
import com.here.sdk.routing.RoutingEngine
import com.here.sdk.routing.Waypoint
import java.util.Date

// Turn-by-turn guidance from source to destination, fed by the device location or by a simulator.
class App(
    private val activity: NavigationActivity, private val mapView: MapView, private val messageView: TextView,
    private val source: GeoCoordinates, private val destination: GeoCoordinates
) {
    private val routingEngine = RoutingEngine()
    private val visualNavigator = VisualNavigator()
    private val client = LocationServices.getFusedLocationProviderClient(activity)
    private val markers = ArrayList<MapMarker>()
    private var polyline: MapPolyline? = null
    private var simulator: LocationSimulator? = null

    private val deviceCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // Results without a last fix are skipped; others become a Location stamped with the
            // fix time.
            val fix = result.lastLocation ?: return
            visualNavigator.onLocationUpdated(Location(GeoCoordinates(fix.latitude, fix.longitude)).apply { time = Date(fix.time) })
        }
    }

    init {
        visualNavigator.maneuverNotificationListener = ManeuverNotificationListener { messageView.text = it }
        mapView.camera.lookAt(source)
        mapView.camera.zoomTo(14.0)
    }

    /**
     * The permission check runs only after the route is ready; without permission the route stays
     * drawn and the message shows the permission text instead of the length.
     */
    fun addRouteDeviceLocation() = calculateRoute {
        if (TrackingHelper().isHaveLocationPermission(activity))
            client.requestLocationUpdates(TrackingHelper().getLocationRequest(1000), deviceCallback, Looper.getMainLooper())
        else messageView.setText(R.string.navigation_permission)
    }

    fun addRouteSimulatedLocation() = calculateRoute { route ->
        simulator = LocationSimulator(route, LocationSimulatorOptions()).apply {
            setListener(visualNavigator)
            start()
        }
    }

    private fun calculateRoute(startGuidance: (Route) -> Unit) {
        // Removes any earlier route and stops earlier feeds so two sources never drive the
        // navigator at once.
        clearMapButtonPressed()
        routingEngine.calculateRoute(arrayListOf(Waypoint(source), Waypoint(destination)), CarOptions()) { error, routes ->
            if (error != null) {
                messageView.text = "Error while calculating a route: $error"
                return@calculateRoute
            }
            val route = routes!![0]
            polyline = MapPolyline(route.geometry, 20f, Color.valueOf(0f, 0.56f, 0.54f, 0.63f)).also { mapView.mapScene.addMapPolyline(it) }
            addMarker(source, R.drawable.green_dot)
            addMarker(destination, R.drawable.red_dot)
            mapView.camera.lookAt(route.boundingBox, GeoOrientationUpdate(0.0, 45.0))
            messageView.text = activity.getString(R.string.navigation_length, route.lengthInMeters)
            visualNavigator.startRendering(mapView)
            // The route is set before startGuidance, so the first position already has a route to
            // follow.
            visualNavigator.route = route
            startGuidance(route)
        }
    }

    private fun addMarker(position: GeoCoordinates, image: Int) {
        val marker = MapMarker(position, MapImageFactory.fromResource(activity.resources, image))
        mapView.mapScene.addMapMarker(marker)
        markers.add(marker)
    }

    fun clearMapButtonPressed() {
        // Feeds stop first so no update reaches the navigator after its route is cleared.
        detach()
        visualNavigator.route = null
        // Works with nothing drawn: a null polyline is skipped and an empty marker list removes
        // nothing.
        polyline?.let { mapView.mapScene.removeMapPolyline(it) }
        polyline = null
        mapView.mapScene.removeMapMarkers(markers)
        markers.clear()
        messageView.text = ""
    }

    fun detach() {
        client.removeLocationUpdates(deviceCallback)
        simulator?.setListener(null)
        simulator = null
    }
}
