/*
 * Opens the activity_main layout, forwards onCreate to its MapView and builds a MapFragmentView
 * from four coordinate extras.
 */
package com.app.activatelocate.navigation

import android.os.Bundle
import com.app.activatelocate.R
import com.app.activatelocate.util.AppBaseActivity
import com.here.sdk.mapview.MapView

// Host of MapFragmentView: a map and a start/stop button, with the same extras as NavigationActivity.
class MainActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Throws if the layout lacks map_fragment; the map gets onCreate before anything else uses
        // it.
        getMapReference()!!.onCreate(savedInstanceState)
        // Missing extras read as 0.0; the new object is not kept in a field here.
        MapFragmentView(
            this, intent.getDoubleExtra("source_lat", 0.0), intent.getDoubleExtra("source_long", 0.0),
            intent.getDoubleExtra("dest_lat", 0.0), intent.getDoubleExtra("dest_long", 0.0)
        )
    }

    fun getMapReference(): MapView? = findViewById(R.id.map_fragment)
}
