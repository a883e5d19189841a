/*
 * A Picasso Target that keeps the loaded image on LandingActivity, scales it to 100 by 100 pixels
 * and places it as a HERE SDK map marker at the activity's destination. The activity's
 * destLatitute, destLong and m_mapObjectList must be set before the load finishes, or the !!
 * checks throw. Failed and preparing loads do nothing, so a failed image shows no marker and no go
 * button. Picasso holds targets weakly, so the caller must keep a strong reference until the
 * callback runs.
 */
package com.app.activatelocate.ui.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.app.activatelocate.R
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Puts the loaded marker image at the destination, centres the map there and shows the go button.
 */
class MarkerBitmapTarget(private val activity: LandingActivity) : Target {

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
         activity.markerbitmap = bitmap

           // The scale ignores aspect ratio, so a 200 by 100 image becomes a square 100 by 100
           // marker; a null bitmap throws here.
           var scaled = Bitmap.createScaledBitmap(activity.markerbitmap!!, 100, 100, true)
          var mapImage = MapImageFactory.fromBitmap(scaled) ;
          var anchor =    GeoCoordinates(activity.destLatitute!!, activity.destLong!!)
              var mapMarker = MapMarker(anchor,mapImage)
                  // The map is centred on the destination before the marker is added.
                  activity.setCenterOfMap(activity.destLatitute!!, activity.destLong!!)
                  // Keeping the marker in the activity's list gives it a reference outside the map
                  // scene as well.
                  activity.m_mapObjectList!!.add(mapMarker)
                  activity.findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(mapMarker)
          // The tap listener and go button are set only once a marker is on the map.
          activity.findViewById<MapView>(R.id.map_fragment).gestures.setTapListener(activity.mListener)
          activity.findViewById<AppCompatImageView>(R.id.img_go).visibility = View.VISIBLE
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {

    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

    }
}
