/*
 * Reads the coordinates stored under "current_lat" and "current_long" once, in onCreate. If a
 * value is missing or not a number, 0.0 is used instead. The share button returns both coordinates
 * with RESULT_OK and closes the screen. Cancel and back only close it, so the caller gets no
 * coordinates.
 */
package com.app.activatelocate.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.util.AppBaseActivity
import com.google.android.gms.maps.MapView

/**
 * Returns the device's current position (the one it tells the user it sends) to the caller as string extras.
 */
class ActivityShareLocation : AppBaseActivity() {
    private var currentLat = 0.0
    private var currentLng = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_fragment)
        // Throws if getData returns null. An empty or non-numeric string becomes 0.0, while a
        // string such as "12.5" becomes 12.5.
        currentLat = Preferences.getData("current_lat", "")!!.toDoubleOrNull() ?: 0.0
        currentLng = Preferences.getData("current_long", "")!!.toDoubleOrNull() ?: 0.0
        findViewById<TextView>(R.id.tv_share_livelocation).setOnClickListener {
            val intent = Intent()
            // The coordinates are sent as strings, for example 0.0 becomes "0.0", so the caller
            // must read them as string extras.
            intent.putExtra("lat", "" + currentLat)
            intent.putExtra("lng", "" + currentLng)
            setResult(RESULT_OK, intent)
            finish()

        }

        // No result is set here, so the caller receives RESULT_CANCELED.
        findViewById<TextView>(R.id.tv_cancel_current).setOnClickListener { finish() }

        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }
    }

    private fun getMapFragment(): MapView? {
        return supportFragmentManager.findFragmentById(R.id.snap_map_container) as MapView?
    }


}
