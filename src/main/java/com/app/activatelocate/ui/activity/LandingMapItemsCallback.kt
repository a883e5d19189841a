/*
 * Handles a pick on the HERE map view. For each picked marker it stores the marker's coordinates
 * on LandingActivity as the destination, fills the marker details panel on the UI thread, and asks
 * the activity to draw a route from the current position. The panel content is chosen first by
 * whether the marker metadata has a fav_id, then by the activity's selectedString mode, then by
 * which metadata keys are present. Marker text comes packed in metadata strings that are split on
 * "--", "," or "-". When the pick hits no marker, the progress dialog is hidden; in two modes a
 * tap listener is then installed that places a single movable marker and reverse geocodes its
 * spot, and in any other mode a toast is shown.
 */
package com.app.activatelocate.ui.activity

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.app.activatelocate.R
import com.app.activatelocate.util.CommonMethods
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapView
import com.here.sdk.mapview.MapViewBase
import com.here.sdk.mapview.PickMapItemsResult
import com.squareup.picasso.Picasso

/**
 * Holds only the activity reference, and every view lookup, field write and helper call goes
 * through it, so it must be built with the activity whose layout holds the view ids used below.
 */
class LandingMapItemsCallback(private val landingActivity: LandingActivity) : MapViewBase.PickMapItemsCallback {

    /**
     * A null result returns at once with no UI change. A non-null result whose marker list is null
     * throws at the !! below, because only emptiness is checked there.
     */
    override fun onPickMapItems(pickResult: PickMapItemsResult?) {

        if (pickResult == null) {
            return
        }
        val markers = pickResult.getMarkers()

        // With several markers the loop runs once per marker: destLatitute and destLong end at the
        // last marker, while each iteration makes its own runOnUiThread block and its own
        // createRoute call.
        if (markers!!.isNotEmpty()) {
            for (markerData in markers) {
                // Written before the UI block and before createRoute, so the route request at the
                // end of this iteration uses this marker's position.
                landingActivity.destLatitute = markerData.coordinates.latitude
                landingActivity.destLong = markerData.coordinates.longitude

                // runOnUiThread runs the block at once when already on the main thread and posts
                // it otherwise; the view changes inside it need the main thread.
                landingActivity.runOnUiThread {

                    // Favourite markers carry their id (fav_id); the others go by the mode in
                    // selectedString.
                    if (markerData.metadata?.getString("fav_id") != null) {

                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_name).setText(markerData.metadata!!.getString("location_detail")!!.substringBeforeLast("--"))
                        // Stored on the activity for use outside this callback; the !! holds
                        // because the branch condition already checked that fav_id is non-null.
                        landingActivity.favloactionId = markerData.metadata!!.getString("fav_id")!!
                        val miles = landingActivity.getMiles(markerData.metadata!!.getString("location_detail")!!.substringAfterLast("--").toDouble())
                        // The phone value is passed as it stands, so it may be null when the
                        // marker metadata has no phone entry.
                        landingActivity.setFav_location_call(markerData.metadata!!.getString("phone"))
                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_description).setText("${miles} miles")
                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_delete_location).setText(landingActivity.getString(R.string.delete_location))
                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_lat_long).setText("Lat/Long :${markerData.coordinates.latitude}/ ${markerData.coordinates.longitude}")
                        // For a favourite the panel shows the delete action and the back link, and
                        // the near-me and geo-fencing controls are hidden.
                        landingActivity.findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility =
                            View.VISIBLE
                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_delete_location).visibility =
                            View.VISIBLE
                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_near_me).visibility =
                            View.GONE
                        landingActivity.findViewById<AppCompatTextView>(R.id.geo_fencing).visibility =
                            View.GONE
                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility =
                            View.VISIBLE
                    } else if (landingActivity.selectedString!! == landingActivity.getString(R.string.safe_house)) {

                        // selectedString!! throws if no mode has been set, and it is reached for
                        // every marker without a fav_id. In this mode the panel shows only the raw
                        // location_detail and the coordinates; call, chat, locate, go and
                        // safe-house controls are hidden.
                        landingActivity.findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility =
                            View.VISIBLE
                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_name).text =
                            markerData.metadata!!.getString("location_detail")
                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_lat_long).text =
                            "Lat/Long :${markerData.coordinates.latitude}/ ${markerData.coordinates.longitude}"
                        landingActivity.findViewById<AppCompatImageView>(R.id.img_call).visibility =
                            View.GONE
                        landingActivity.findViewById<AppCompatImageView>(R.id.img_chat).visibility =
                            View.GONE
                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_near_me).visibility =
                            View.GONE
                        landingActivity.findViewById<AppCompatTextView>(R.id.geo_fencing).visibility =
                            View.GONE
                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility =
                            View.VISIBLE
                        landingActivity.findViewById<AppCompatImageView>(R.id.locate_icon).visibility =
                            View.GONE
                        landingActivity.findViewById<AppCompatImageView>(R.id.img_go).visibility =
                            View.GONE
                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_safe_house).visibility =
                            View.GONE
                    } else if (landingActivity.selectedString!! == "Incident") {

                        // An incident marker without location_detail leaves the panel unchanged,
                        // but it still gets a route after the UI block.
                        if (markerData.metadata?.getString("location_detail") != null) {

                            // Shows the incident views (message, details, impact, casualty) and
                            // hides the call, chat, go, locate and geo-fencing controls.
                            landingActivity.findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility =
                                View.VISIBLE
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_near_me).visibility =
                                View.GONE
                            landingActivity.findViewById<AppCompatImageView>(R.id.img_go).visibility =
                                View.GONE
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_msg).visibility =
                                View.VISIBLE
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_incidentdetails).visibility =
                                View.VISIBLE
                            landingActivity.findViewById<LinearLayout>(R.id.incident_view).visibility = View.VISIBLE

                            landingActivity.findViewById<RelativeLayout>(R.id.tv_imapct_view).visibility = View.VISIBLE
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_imapct_value).visibility = View.VISIBLE
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_casualty).visibility = View.VISIBLE

                            landingActivity.findViewById<AppCompatImageView>(R.id.img_call).visibility = View.GONE
                            landingActivity.findViewById<AppCompatImageView>(R.id.img_chat).visibility = View.GONE
                            landingActivity.findViewById<AppCompatTextView>(R.id.geo_fencing).visibility = View.GONE
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility = View.VISIBLE
                            landingActivity.findViewById<AppCompatImageView>(R.id.locate_icon).visibility = View.GONE
                            landingActivity.findViewById<LinearLayout>(R.id.call_layout).visibility = View.GONE
                            landingActivity.findViewById<AppCompatImageView>(R.id.img_go).visibility = View.GONE

                            var locationDetails =
                                markerData.metadata!!.getString("location_detail")

                            // The !! cannot fail here, because the enclosing check proved
                            // location_detail is non-null.
                            Log.d("locationDetails",locationDetails!!)
                            // Unlike the other branches, the distance comes from the activity's
                            // current position to the marker, not from the metadata; it feeds
                            // getMiles below.
                            var currentDistance= CommonMethods.getDistanceFromTwoLocation(landingActivity.currentLat,landingActivity.currentLong,markerData.coordinates.latitude,markerData.coordinates.longitude)

                            // location_detail holds the incident fields separated by "--"
                            landingActivity.findViewById<AppCompatTextView>(R.id.incident_type).text = markerData.metadata!!.getString("location_detail")!!.split("--").get(0)
                            // Field indices used: 0 type, 1 name, 2 details, 3 date, 4 impact, 5
                            // recommendation, 6 casualty, 7 message, 8 image URL. A value with
                            // fewer than nine fields throws IndexOutOfBoundsException at the first
                            // missing index, after the earlier fields have already been set.
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_name).text = markerData.metadata!!.getString("location_detail")!!.split("--").get(1)
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_incidentdetails).text = markerData.metadata!!.getString("location_detail")!!.split("--").get(2)
                            // Field 3 is passed as raw text to getConvertedDateTime, which
                            // produces the displayed date.
                            landingActivity.findViewById<AppCompatTextView>(R.id.incident_date).text = CommonMethods.getConvertedDateTime(markerData.metadata!!.getString("location_detail")!!.split("--").get(3))
                            // The impact text in field 4 picks a colour, and the same text is then
                            // styled with that colour for tv_imapct_value.
                            var color_impact=landingActivity.getColorForImpact(markerData.metadata!!.getString("location_detail")!!.split("--").get(4))
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_imapct_value).text = landingActivity.makeContentBoldForImpact(markerData.metadata!!.getString("location_detail")!!.split("--").get(4),color_impact)

                            // Field 6 is read before field 5, but both become plain strings and
                            // are joined with casualty first, so the view shows "Casualty: …" then
                            // "Recommendation: …" on two lines.
                            val casualtyStr= landingActivity.makeContentBold(markerData.metadata!!.getString("location_detail")!!.split("--").get(6)).toString()
                            val recomend=landingActivity.makeContentBold(markerData.metadata!!.getString("location_detail")!!.split("--").get(5)).toString()
                            val result = "Casualty: $casualtyStr\nRecommendation: $recomend"

                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_casualty).setText(result)
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_msg).text = landingActivity.makeContentBold(markerData.metadata!!.getString("location_detail")!!.split("--").get(7))

                            var miles = landingActivity.getMiles(currentDistance)
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_description).text ="${miles} miles"


                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_lat_long).text ="Lat/Long :${markerData.coordinates.latitude}/ ${markerData.coordinates.longitude}"

                            var imageUrl=markerData.metadata!!.getString("location_detail")!!.split("--").get(8)
                            // An empty field 8 skips image loading. Any other value goes to
                            // Picasso, which delivers the loaded image to a MarkerImageTarget
                            // built for the activity.
                            if(imageUrl!=""){

                                Picasso.get().load(imageUrl).into(MarkerImageTarget(landingActivity))

                            }


                        }
                    }

                    else if (landingActivity.selectedString!! == landingActivity.getString(R.string.track_Trace)) {

                        // In track-and-trace mode, location_detail is read as "<name>--<distance>"
                        // with split, so a name that contains "--" shifts the distance to a later
                        // index. Index 1 must parse as a Double.
                        if (markerData.metadata?.getString("location_detail") != null) {
                            landingActivity.findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility =
                                View.VISIBLE

                            val arrMetaData = markerData.metadata?.getString("location_detail")!!.split("--")
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_name).text =
                                arrMetaData.get(0)

                            val miles = landingActivity.getMiles(arrMetaData.get(1).toDouble())

                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_description).text =
                                "${miles} miles"

                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_lat_long).text =
                                "Lat/Long :${markerData.coordinates.latitude}/ ${markerData.coordinates.longitude}"
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_near_me).visibility =
                                View.GONE
                            landingActivity.findViewById<AppCompatTextView>(R.id.geo_fencing).visibility =
                                View.GONE
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility =
                                View.VISIBLE
                        } else if (markerData.metadata?.getCustomValue("key_search_result")?.getTag() != null) {
                            Log.d("marker data", "${ markerData.metadata?.getCustomValue("key_search_result")?.getTag()}")

                            landingActivity.findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility =
                                View.VISIBLE
                            val arrMetaData =
                                markerData.metadata?.getCustomValue("key_search_result")?.getTag()!!.split(",")
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_name).text =
                                arrMetaData.get(0)

                            val miles = landingActivity.getMiles(arrMetaData.get(1).toDouble())

                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_description).text =
                                "${arrMetaData.get(2)} and distance is ${miles} miles"

                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_lat_long).text =
                                "Lat/Long :${markerData.coordinates.latitude}/ ${markerData.coordinates.longitude}"
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_near_me).visibility =
                                View.GONE
                            landingActivity.findViewById<AppCompatTextView>(R.id.geo_fencing).visibility =
                                View.GONE
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility =
                                View.VISIBLE

                        }

                        // Runs after either inner branch and overrides their GONE settings, so in
                        // this mode near-me and geo-fencing are always shown, even when neither
                        // metadata form matched.
                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility =
                            View.VISIBLE
                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_near_me).visibility =
                            View.VISIBLE
                        landingActivity.findViewById<AppCompatTextView>(R.id.geo_fencing).visibility =
                            View.VISIBLE
                    } else if (landingActivity.selectedString!! == "Notification") {

                        // In this mode the panel is left as it is and only a route from the
                        // current position to this marker is requested; the destination was set
                        // just before the UI block.
                        landingActivity.createRoute(
                            landingActivity.currentLat,
                            landingActivity.currentLong,
                            landingActivity.destLatitute!!,
                            landingActivity.destLong!!
                        )

                    } else if (markerData.metadata?.getCustomValue("key_search_result")?.getTag() != null) {

                        // This fallback applies when no mode matched and the marker has a
                        // search-result tag. It uses the same "<name>,<distance>,<text>" format as
                        // the track-and-trace case.
                        landingActivity.findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility =
                            View.VISIBLE
                        Log.d("marker data", "${markerData.metadata?.getCustomValue("key_search_result")?.getTag()}")
                        val arrMetaData =
                            markerData.metadata?.getCustomValue("key_search_result")?.getTag()!!.split(",")
                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_name).text =
                            arrMetaData.get(0)

                        val miles = landingActivity.getMiles(arrMetaData.get(1).toDouble())

                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_description).text =
                            "${arrMetaData.get(2)} and distance is ${miles} miles"

                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_lat_long).text =
                            "Lat/Long :${markerData.coordinates.latitude}/ ${markerData.coordinates.longitude}"
                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_near_me).visibility =
                            View.GONE
                        landingActivity.findViewById<AppCompatTextView>(R.id.geo_fencing).visibility =
                            View.GONE
                        landingActivity.findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility =
                            View.VISIBLE
                    } else if (markerData.metadata?.getString("location_detail") != null) {

                        // This last fallback covers any remaining marker with location_detail. It
                        // hides the call layout and shows the name and description split by the
                        // rule below.
                        landingActivity.findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility =
                            View.VISIBLE

                        landingActivity.findViewById<LinearLayout>(R.id.call_layout).visibility =
                            View.GONE

                        // Splits at the last single "-", unlike the "--" used above. "Ann-Marie-2 miles"
                        // gives name "Ann-Marie" and description "2 miles"; a value with no hyphen
                        // is all name, with an empty description.
                        val arrMetaData: List<String> =
                            markerData.metadata?.getString("location_detail")!!.let { listOf(it.substringBeforeLast("-"), it.substringAfterLast("-", "")) };
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_name).text =
                            arrMetaData.get(0)

                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_description).text =
                            arrMetaData.get(1)

                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_lat_long).text =
                            "Lat/Long :${markerData.coordinates.latitude}/ ${markerData.coordinates.longitude}"

                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_near_me).visibility =
                            View.GONE
                            landingActivity.findViewById<AppCompatTextView>(R.id.geo_fencing).visibility =
                            View.GONE
                            landingActivity.findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility =
                            View.VISIBLE
                    }


                }

                // Runs for every picked marker whatever branch the UI block takes, right after
                // that block has run or been queued. destLatitute and destLong were assigned
                // non-null values at the top of this iteration.
                landingActivity.createRoute(
                    landingActivity.currentLat,
                    landingActivity.currentLong,
                    landingActivity.destLatitute!!,
                    landingActivity.destLong!!
                )
            }
        } else {
            // On an empty pick the progress dialog is hidden first in both sub-cases below.
            landingActivity .hideProgressDialog()
            // The mode is compared against literal strings here rather than string resources. In
            // these two modes a new tap listener replaces the map's current one, so later taps
            // place the marker. In any other mode a short toast reports that no marker is
            // available.
            if (landingActivity.selectedString!! == "Save Safe House/Locations" ||landingActivity.selectedString!! == "GeoFencingTap") {

                  landingActivity.findViewById<MapView>(R.id.map_fragment).gestures.setTapListener {
                      it->
                      Log.d("map clicked",it.x.toString()+" -- "+it.y)
                      // cleanMap runs on every tap, before the sosLongPress check, so the map is
                      // cleared even when no marker is placed.
                      landingActivity. cleanMap()

                      // While sosLongPress is false, a tap places a marker. When it is true, the
                      // tap only sets it to true again and places nothing.
                      if (!LandingActivity.sosLongPress) {

                              // viewToGeoCoordinates returns null for a screen point that does not
                              // map onto the globe, and the !! turns that into an exception.
                              val geoCoordinates: GeoCoordinates =  landingActivity.findViewById<MapView>(R.id.map_fragment).viewToGeoCoordinates(it)!!

                              landingActivity. cameraZoom = 13.0

                              // The same marker image is used for the first tap and for every
                              // later tap.
                              val m_imageCustom = MapImageFactory.fromResource(
                                  landingActivity.applicationContext.resources,
                                  R.drawable.ic_marker
                              )

                              // The first tap creates the marker, adds it to the scene and to
                              // m_mapObjectList, then reverse geocodes the point into the
                              // tv_location_name field.
                              if (landingActivity.m_tap_marker == null) {
                                  landingActivity.m_tap_marker = MapMarker(GeoCoordinates(geoCoordinates.latitude, geoCoordinates.longitude), m_imageCustom)

                                  landingActivity. cameraZoom = 13.0

                                  landingActivity.findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(landingActivity.m_tap_marker!!)

                                  landingActivity. m_mapObjectList!!.add(landingActivity.m_tap_marker!!)

                                  landingActivity.reverseGeocode(geoCoordinates,  landingActivity.findViewById<AppCompatEditText>(R.id.tv_location_name))

                              } else {
                                  // On later taps the old marker is removed from the scene and a
                                  // new one is made at the tapped point, so only one tap marker is
                                  // shown. Each new marker is also appended to m_mapObjectList.
                                  if (landingActivity.m_tap_marker != null) {

                                      landingActivity.findViewById<MapView>(R.id.map_fragment)!!.mapScene.removeMapMarker(landingActivity.m_tap_marker!!)
                                  }

                                  landingActivity.m_tap_marker!!.coordinates =
                                      GeoCoordinates(it.x, it.y)

                                  landingActivity.m_tap_marker = MapMarker(GeoCoordinates(geoCoordinates.latitude, geoCoordinates.longitude), m_imageCustom)

                                  landingActivity. cameraZoom = 13.0

                                  landingActivity.findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(landingActivity.m_tap_marker!!)

                                  landingActivity. m_mapObjectList!!.add(landingActivity.m_tap_marker!!)

                                  // The location name field is refilled from the new point on
                                  // every repeat tap.
                                  landingActivity.reverseGeocode(geoCoordinates, landingActivity. findViewById<AppCompatEditText>(R.id.tv_location_name))
                              }

                      } else {
                          LandingActivity.sosLongPress = true
                      }



                  }

            } else Toast.makeText(
                landingActivity,
                "0 marker available",
                Toast.LENGTH_SHORT
            )
                .show()
        }



    }
}
