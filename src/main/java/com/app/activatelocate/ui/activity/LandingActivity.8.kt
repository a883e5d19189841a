package com.app.activatelocate.ui.activity

import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.app.activatelocate.R
import com.app.activatelocate.interface_.OnPositionUpdate
import com.app.activatelocate.interface_.SpinnerItemClickListner
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.CommonMethods
import com.google.android.gms.location.LocationRequest
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.gestures.TapListener
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.util.ArrayList

class LandingActivity : AppBaseActivity(),SpinnerItemClickListner, OnPositionUpdate,
    CommonMethods.DialogCallBack {
    var fav_location_call: String? = null

    //Map
    val m_mapObjectList:ArrayList<MapMarker> = ArrayList<MapMarker>()
    private var accessOption: String="0"

    var currentLat: Double? = 0.0
    var currentLong: Double? = 0.0
    var destLatitute: Double? = 0.0
    var destLong: Double? = 0.0
    private var selectedString: String? = null

    companion object {
        lateinit var locationRequest: LocationRequest
        var sosLongPress = false
    }

    // Hides the marker details when the map is tapped
    val mListener = TapListener { touchPoint ->
        findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_show_markerdata_btn).visibility = View.GONE
    }

    private fun NotificationDataShowOnMap() {
        selectedString = "Notification"
        // Nothing below runs when "type" is missing or blank, but selectedString is already set to
        // "Notification" by then.
        if (!intent.getStringExtra("type").isNullOrBlank()) {
            val userlat: String? = intent.getStringExtra("sender_lattitude")
            val userlong: String? = intent.getStringExtra("sender_longitude")
            val senderName: String? = intent.getStringExtra("sender_name")
            val mobile: String? = intent.getStringExtra("sender_mobile")
            val senderMsg: String? = intent.getStringExtra("message")
            val senderProfile = intent.getStringExtra("image")
            val incidentDetails = intent.getStringExtra("incidentDetails")
            val incidentDate = intent.getStringExtra("incidentDate")
            val incidentImpact = intent.getStringExtra("incidentImpact")
            val incidentType = intent.getStringExtra("incidentType")
            val incidentCasualty = intent.getStringExtra("incidentCasualty")
            val incidentRecommendation = intent.getStringExtra("incidentRecommendation")

            destLatitute = userlat?.toDouble()
            destLong = userlong?.toDouble()
            // Any other image value is loaded through Picasso. The marker and the whole panel are
            // filled only inside onBitmapLoaded, so if the load fails nothing is shown.
            if (senderProfile != ""){
                // The sender's image is used as the map marker
                Picasso.get().load(senderProfile).into(object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        markerbitmap = bitmap
                        // The bitmap is forced to 100x100 pixels whatever its aspect ratio. The
                        // same scaled bitmap also fills incident_image below.
                        val scaledBitmap = Bitmap.createScaledBitmap(markerbitmap!!, 100, 100, true) // Set desired width and height
                        val mapImage = MapImageFactory.fromBitmap(scaledBitmap)
                        val marker = MapMarker(
                            GeoCoordinates(
                                (userlat?.toDouble() ?: 0.0), (userlong?.toDouble() ?: 0.0)
                            ), mapImage
                        )
                        findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(marker)

                        // A missing coordinate becomes 0.0 here, so the map centres on that axis
                        // at zero instead of throwing.
                        setCenterOfMap(userlat?.toDouble() ?: 0.0, userlong?.toDouble() ?: 0.0)
                        m_mapObjectList.add(marker)
                        findViewById<MapView>(R.id.map_fragment).gestures.tapListener = mListener
                        // currentLat and currentLong start at 0.0. If they have not been updated
                        // before this runs, the distance is measured from 0,0.
                        val distance: Int = CommonMethods.getDistanceFromTwoLocation(
                            currentLat, currentLong, destLatitute!!, destLong!!
                        )
                        findViewById<AppCompatImageView>(R.id.locate_icon).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility = View.VISIBLE
                        if (!incidentDate.isNullOrEmpty()) {
                            findViewById<AppCompatTextView>(R.id.tv_date).visibility = View.VISIBLE
                            findViewById<AppCompatTextView>(R.id.tv_date).text =
                                CommonMethods.getConvertedDateTime(incidentDate)
                        }

                        // accessOption becomes "4" only on this path. The resource-marker incident
                        // path leaves it at its previous value.
                        if (intent.getStringExtra("type") == "incident") {
                            accessOption = "4"
                            findViewById<LinearLayout>(R.id.incident_view).visibility = View.VISIBLE
                            findViewById<AppCompatTextView>(R.id.incident_date).text = incidentDate?.let {
                                CommonMethods.getConvertedDateTime(
                                    it
                                )
                            }

                            findViewById<AppCompatTextView>(R.id.incident_type).text = incidentType

                            findViewById<ImageView>(R.id.incident_image).setImageBitmap(scaledBitmap)

                            // tv_date was just made visible above; incidents hide it again because
                            // incident_date carries the date instead.
                            findViewById<AppCompatTextView>(R.id.tv_date).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.tv_imapct_view).visibility = View.VISIBLE
                            findViewById<AppCompatTextView>(R.id.tv_casualty).visibility = View.VISIBLE

                            // An impact outside the four known levels still renders, in white.
                            val mColor = incidentImpact?.let { getColorForImpact(it) }

                            val building_details =
                                incidentImpact?.let { mColor?.let { it1 -> makeContentBoldForImpact(it, it1) } }

                            findViewById<AppCompatTextView>(R.id.tv_imapct_value).text = building_details

                            // toString drops the bold span, so casualty and recommendation appear
                            // as plain text inside combinedValues.
                            val casualty = makeContentBold(incidentCasualty!!).toString()
                            val recommendation =
                                makeContentBold(incidentRecommendation!!).toString()
                            val combinedValues =
                                "Casualty: $casualty\nRecommendation: $recommendation"
                            findViewById<AppCompatTextView>(R.id.tv_casualty).text = combinedValues
                            findViewById<AppCompatTextView>(R.id.tv_msg).visibility = View.VISIBLE
                            findViewById<AppCompatTextView>(R.id.tv_name).text = senderName
                            findViewById<AppCompatTextView>(R.id.tv_msg).text = makeContentBold(senderMsg!!)
                            // The doubles are concatenated with Kotlin's default formatting and no
                            // separator after the label. For example, "12.5" and "77.25" give
                            // "Lat/Long12.5 /77.25".
                            findViewById<AppCompatTextView>(R.id.tv_lat_long).text =
                                "Lat/Long" + userlat!!.toDouble() + " /" + userlong!!.toDouble()

                            val tv_incidentdetails = findViewById<AppCompatTextView>(
                                R.id.tv_incidentdetails
                            )
                            tv_incidentdetails.visibility = View.VISIBLE
                            tv_incidentdetails.text = incidentDetails
                            findViewById<AppCompatTextView>(R.id.tv_description).text =
                                "${getMiles(distance.toDouble())} miles"
                            findViewById<AppCompatImageView>(R.id.img_call).visibility = View.GONE
                            findViewById<AppCompatImageView>(R.id.img_chat).visibility = View.GONE
                        } else {
                            findViewById<AppCompatTextView>(R.id.tv_msg).visibility = View.GONE
                            if (intent.getStringExtra("type") == "sos") {
                                findViewById<AppCompatTextView>(R.id.tv_name).text = makeContentBold("SOS Emergency")
                            } else {
                                findViewById<AppCompatTextView>(R.id.tv_name).text = makeContentBold(senderMsg!!)
                            }

                            findViewById<AppCompatTextView>(R.id.tv_lat_long).text =
                                "Lat/Long" + userlat!!.toDouble() + " /" + userlong!!.toDouble()
                            findViewById<AppCompatTextView>(R.id.tv_description).text =
                                "${getMiles(distance.toDouble())} miles"
                            // The sender's mobile is kept for calling only on the non-incident
                            // paths; incident views also hide img_call and img_chat.
                            fav_location_call = mobile

                        }
                    }

                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {

                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                    }
                })
            }

            else{
                // With no sender image, the bundled ic_marker drawable is used as the marker, and
                // the panel is filled immediately.
                val mapImage = MapImageFactory.fromResource(
                    getApplicationContext().resources, R.drawable.ic_marker
                )
                val marker = MapMarker(
                    GeoCoordinates(
                        destLatitute!!, destLong!!
                    ), mapImage
                )
                findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(marker)

                setCenterOfMap(destLatitute!!, destLong!!)
                m_mapObjectList.add(marker)

                findViewById<MapView>(R.id.map_fragment).gestures.tapListener = mListener
                // The distance here is taken from the raw strings with a 0.0 fallback, while the
                // marker above uses destLatitute and destLong.
                val distance: Int = CommonMethods.getDistanceFromTwoLocation(
                    currentLat, currentLong, userlat?.toDouble() ?: 0.0, userlong?.toDouble() ?: 0.0
                )
                findViewById<AppCompatImageView>(R.id.locate_icon).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility = View.VISIBLE
                // img_go is hidden only when the marker comes from the bundled resource.
                findViewById<AppCompatImageView>(R.id.img_go).visibility = View.GONE

                if (intent.getStringExtra("type") == "incident") {
                    findViewById<LinearLayout>(R.id.incident_view).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.incident_date).text = incidentDate?.let {
                        CommonMethods.getConvertedDateTime(
                            it
                        )
                    }

                    findViewById<AppCompatTextView>(R.id.incident_type).text = incidentType

                    findViewById<ImageView>(R.id.incident_image).setImageResource(R.drawable.ic_marker)
                    findViewById<AppCompatTextView>(R.id.tv_date).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.tv_imapct_view).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_casualty).visibility = View.VISIBLE

                    val mColor = incidentImpact?.let { getColorForImpact(it) }

                    val building_details =
                        incidentImpact?.let { mColor?.let { it1 -> makeContentBoldForImpact(it, it1) } }

                    findViewById<AppCompatTextView>(R.id.tv_imapct_value).text = building_details

                    val casualty = makeContentBold(incidentCasualty!!).toString()
                    val recommendation = makeContentBold(incidentRecommendation!!).toString()
                    val combinedValues = "Casualty: $casualty\nRecommendation: $recommendation"
                    findViewById<AppCompatTextView>(R.id.tv_casualty).text = combinedValues
                    findViewById<AppCompatTextView>(R.id.tv_msg).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_name).text = senderName
                    findViewById<AppCompatTextView>(R.id.tv_msg).text = makeContentBold(senderMsg!!)
                    findViewById<AppCompatTextView>(R.id.tv_lat_long).text =
                        "Lat/Long" + userlat!!.toDouble() + " /" + userlong!!.toDouble()

                    val tv_incidentdetails = findViewById<AppCompatTextView>(
                        R.id.tv_incidentdetails
                    )
                    tv_incidentdetails.visibility = View.VISIBLE
                    tv_incidentdetails.text = incidentDetails
                    findViewById<AppCompatTextView>(R.id.tv_description).text =
                        "${getMiles(distance.toDouble())} miles"
                    findViewById<AppCompatImageView>(R.id.img_call).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.img_chat).visibility = View.GONE
                } else {
                    // incident_view is hidden explicitly here, which clears it if an earlier
                    // incident left it visible.
                    findViewById<LinearLayout>(R.id.incident_view).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_msg).visibility = View.GONE
                    if (intent.getStringExtra("type") == "sos") {
                        findViewById<AppCompatTextView>(R.id.tv_name).text = makeContentBold("SOS Emergency")
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_name).text = makeContentBold(senderMsg!!)
                    }
                    // This branch prints the parsed destination fields rather than reparsing the
                    // strings; the output format is the same.
                    findViewById<AppCompatTextView>(R.id.tv_lat_long).text =
                        "Lat/Long" + destLatitute!!.toDouble() + " /" + destLong!!
                    findViewById<AppCompatTextView>(R.id.tv_description).text =
                        "${getMiles(distance.toDouble())} miles"
                    fav_location_call = mobile

                }
            }
        }
    }
    /**
     * Matching is exact and case-sensitive. For example, "extreme" or an empty string falls
     * through to white "#ffffff".
     */
    internal fun getColorForImpact(text: String):String {
        var color = "#ffffff"
        when (text) {
            "Extreme" -> {
                color = "#FF0000"
            }
            "High" -> {
                color = "#FFA500"
            }
            "Low" -> {
                color = "#00FF00"
            }
            "Medium" -> {
                color = "#FFFF00"
            }
        }
        return color
    }
    internal fun makeContentBoldForImpact(text: String,mColor:String): Spanned {
        val mSpanned: Spanned
        // The colour is placed into the font attribute unquoted, and the text is inserted as is,
        // so any markup characters in it are parsed as HTML.
        val mContent = "<b><font color=" + mColor + ">" + text + "</font></b>"
        // FROM_HTML_MODE_LEGACY exists only from API 24. Older devices use the single-argument
        // call, which parses the same way.
        mSpanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(mContent, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(mContent)
        }
        return mSpanned
    }

    internal fun makeContentBold(text: String): Spanned {
        val bold = SpannableStringBuilder()
        val bss = StyleSpan(Typeface.BOLD)
        // The builder is new and empty, so start is always 0 and the span covers the whole text.
        var start = bold.length
        bold.append(text)
        // INCLUSIVE_EXCLUSIVE means text later inserted at the start becomes bold, while text
        // appended at the end does not.
        bold.setSpan(bss, start, bold.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return bold
    }
}
