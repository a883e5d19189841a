/*
 * Map taps and search-result clicks both go through pick. pick keeps a single marker, moves the
 * camera, records picked and sets name. A tapped point first gets its coordinates as the name,
 * then a reverse geocode may swap in an address. The search runs PlaceListActivity.searchPlaces
 * around the current camera target and lists the results with PlaceAdapter.
 */
package com.app.activatelocate.ui.PlacePiker

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.activatelocate.R
import com.app.activatelocate.adapter.PlaceAdapter
import com.app.activatelocate.interface_.ForeignConslateClickListner
import com.app.activatelocate.interface_.PlaceItemClick
import com.app.activatelocate.ui.activity.PlaceListActivity
import com.app.activatelocate.util.AppBaseActivity
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.LanguageCode
import com.here.sdk.gestures.TapListener
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapScheme
import com.here.sdk.search.SearchEngine
import com.here.sdk.search.SearchOptions
import kotlinx.android.synthetic.main.activity_place_picker.*

// Pick a place by tapping the map or searching; gives back name, lat and lng (a blank name when left without one).
class HereMapPlacePickerActivity : AppBaseActivity(), ForeignConslateClickListner, PlaceItemClick {
    private var marker: MapMarker? = null
    private var picked: GeoCoordinates? = null
    private var name = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_picker)
        // Preset so that leaving by back or img_back returns RESULT_CANCELED with an empty name.
        setResult(RESULT_CANCELED, Intent().putExtra("name", ""))
        map_fragment.onCreate(savedInstanceState)
        map_fragment.mapScene.loadScene(MapScheme.NORMAL_DAY) {
            // The camera moves only after the scene has loaded: to PlaceListActivity's saved
            // position at zoom 14.
            map_fragment.camera.lookAt(PlaceListActivity.savedPosition())
            map_fragment.camera.zoomTo(14.0)
        }
        map_fragment.gestures.tapListener = TapListener { pick(map_fragment.viewToGeoCoordinates(it), null) }
        place_recycler.layoutManager = LinearLayoutManager(this)
        edSearch.setSingleLine()
        // Any editor action runs the search, and returning true consumes the event.
        edSearch.setOnEditorActionListener { _, _, _ ->
            PlaceListActivity.searchPlaces(edSearch.text.toString(), map_fragment.camera.state.targetCoordinates) {
                place_recycler.adapter = PlaceAdapter(it, this, this)
            }
            true
        }
        img_back.setOnClickListener { finish() }
        btn_submitt.setOnClickListener {
            val position = picked
            // With nothing picked yet, a toast shows and the screen stays open.
            if (position == null) showToast(getString(R.string.pick_place))
            else {
                setResult(RESULT_OK, Intent().putExtra("name", name).putExtra("lat", position.latitude.toString())
                    .putExtra("lng", position.longitude.toString()))
                finish()
            }
        }
    }

    private fun pick(position: GeoCoordinates, title: String?) {
        picked = position
        // The previous marker is removed before the new one is added, so at most one is on the
        // map.
        marker?.let { map_fragment.mapScene.removeMapMarker(it) }
        marker = MapMarker(position, MapImageFactory.fromResource(resources, R.drawable.ic_marker)).also { map_fragment.mapScene.addMapMarker(it) }
        map_fragment.camera.lookAt(position)
        // A tap's name starts as coordinates. For example, 51.5 and -0.12 become "51.50000,
        // -0.12000".
        name = title ?: "%.5f, %.5f".format(position.latitude, position.longitude)
        tv_name.text = name
        // Asks for one English result. Its address replaces the name only if no newer pick has
        // happened since (picked still equals position) and the address text is not blank.
        if (title == null) SearchEngine().search(position, SearchOptions().apply { languageCode = LanguageCode.EN_GB; maxItems = 1 }) { error, places ->
            if (error == null && picked == position && places[0].address.addressText.isNotBlank()) {
                name = places[0].address.addressText
                tv_name.text = name
            }
        }
    }

    override fun onclick(name: String, image: String) {}

    override fun onItemClick(title: String, latitude: String, longitude: String) {
        // Coordinates arrive as strings, and a non-numeric one throws NumberFormatException.
        pick(GeoCoordinates(latitude.toDouble(), longitude.toDouble()), title)
    }
}
