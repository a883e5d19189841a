/*
 * Runs a text search for places near the last position saved in preferences and lists the results.
 * The string extra "type" is both the query and the screen title. A progress dialog is shown
 * before the search, and the search callback hides it and installs the adapter. Tapping a row
 * returns its title and coordinates to the caller in the extras "name", "lat" and "lng", then
 * closes the screen. The search and the saved-position lookup sit in the companion, so they need
 * no instance of the screen.
 */
package com.app.activatelocate.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.activatelocate.R
import com.app.activatelocate.adapter.PlaceAdapter
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.interface_.ForeignConslateClickListner
import com.app.activatelocate.interface_.PlaceItemClick
import com.app.activatelocate.model.favLocation.PlaceListmodel
import com.app.activatelocate.util.AppBaseActivity
import com.here.sdk.core.GeoBox
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.LanguageCode
import com.here.sdk.search.SearchEngine
import com.here.sdk.search.SearchOptions
import com.here.sdk.search.TextQuery
import kotlinx.android.synthetic.main.place_list.*

// The places around me that match the keyword in extra "type"; a tap gives back name, lat and lng.
class PlaceListActivity : AppBaseActivity(), ForeignConslateClickListner, PlaceItemClick {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.place_list)
        // A missing extra becomes an empty query and an empty title.
        val type = intent.getStringExtra("type") ?: ""
        tv_title.text = type
        place_recycler.layoutManager = LinearLayoutManager(this)
        img_back.setOnClickListener { finish() }
        // Passing false makes the dialog non-cancelable, so it stays up until the search callback
        // hides it.
        showProgressDialog(false)
        searchPlaces(type, savedPosition()) {
            hideProgressDialog()
            place_recycler.adapter = PlaceAdapter(it, this, this)
        }
    }

    // Clicks reported through ForeignConslateClickListner do nothing on this screen.
    override fun onclick(name: String, image: String) {}

    override fun onItemClick(title: String, latitude: String, longitude: String) {
        setResult(RESULT_OK, Intent().putExtra("name", title).putExtra("lat", latitude).putExtra("lng", longitude))
        finish()
    }

    companion object {
        /**
         * A saved coordinate that does not parse as a number falls back to 0.0 on its own axis.
         */
        fun savedPosition() = GeoCoordinates(
            Preferences.getData("current_lat", "")!!.toDoubleOrNull() ?: 0.0,
            Preferences.getData("current_long", "")!!.toDoubleOrNull() ?: 0.0
        )

        fun searchPlaces(query: String, center: GeoCoordinates, result: (ArrayList<PlaceListmodel>) -> Unit) {
            // The search box reaches one degree on each side of the center. For example, a center
            // of 48.0, 11.0 gives corners 47.0, 10.0 and 49.0, 12.0.
            val area = GeoBox(GeoCoordinates(center.latitude - 1, center.longitude - 1), GeoCoordinates(center.latitude + 1, center.longitude + 1))
            val options = SearchOptions().apply { languageCode = LanguageCode.EN_GB; maxItems = 20 }
            // The error argument is ignored. A null place list is mapped as empty, so the callback
            // then receives an empty list.
            SearchEngine().search(TextQuery(query, TextQuery.Area(area)), options) { _, places ->
                result(places.orEmpty().mapTo(ArrayList()) { place ->
                    PlaceListmodel().apply {
                        title = place.title
                        vicnity = place.address.addressText
                        // Coordinates are kept as strings because onItemClick hands them back as
                        // string extras.
                        latitude = place.geoCoordinates!!.latitude.toString()
                        longitude = place.geoCoordinates!!.longitude.toString()
                    }
                })
            }
        }
    }
}
