package com.app.activatelocate.ui.activity

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.activatelocate.R
import com.app.activatelocate.adapter.GroupNameAdapter
import com.app.activatelocate.adapter.ImageAdapter
import com.app.activatelocate.adapter.NearMeAdapter
import com.app.activatelocate.adapter.SafeHouseAdapter
import com.app.activatelocate.adapter.SpinnerCustomeAdapter
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.interface_.OnPositionUpdate
import com.app.activatelocate.interface_.SpinnerItemClickListner
import com.app.activatelocate.model.BaseResponse
import com.app.activatelocate.model.EmergencyContact.EmergencyContactResponse
import com.app.activatelocate.model.EmergencyContact.SeletedContacts
import com.app.activatelocate.model.Geofencing.GeofenceGetResponse
import com.app.activatelocate.model.IncidentModel.IncidenetResponse
import com.app.activatelocate.model.NotificationModel.NotificationResponse
import com.app.activatelocate.model.favLocation.GetScheduleResponse
import com.app.activatelocate.model.favLocation.Keyword
import com.app.activatelocate.model.favLocation.ResponseGetFavLoaction
import com.app.activatelocate.model.favLocation.ResponseSafeHouseLocation
import com.app.activatelocate.model.favLocation.SafeHouse
import com.app.activatelocate.model.mapsGroups.ChatMemberData
import com.app.activatelocate.model.mapsGroups.GroupListResponse
import com.app.activatelocate.model.mapsGroups.GroupMemberResponse
import com.app.activatelocate.model.nearByMe.ResponseNearByContact
import com.app.activatelocate.model.nearByMe.nearbyme
import com.app.activatelocate.model.profile.profileResponse
import com.app.activatelocate.model.sos.KeywordResponse
import com.app.activatelocate.model.sos.ResendSosResponse
import com.app.activatelocate.model.sos.SosResponse
import com.app.activatelocate.navigation.PositioningExample
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.CommonMethods
import com.app.activatelocate.util.DialogUtil
import com.google.android.gms.location.LocationRequest
import com.here.sdk.core.GeoCircle
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.Metadata
import com.here.sdk.gestures.TapListener
import com.here.sdk.mapview.MapImage
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.util.ArrayList
import okhttp3.ResponseBody

import unnamed.NotificationList
import unnamed.groupList

class LandingActivity : AppBaseActivity(), SpinnerItemClickListner,OnPositionUpdate,CommonMethods.DialogCallBack{
    private var currentLat: Double? = null
    private var currentLong: Double? = null

    private var listner:SpinnerItemClickListner?=null
    private var model: java.util.ArrayList<SeletedContacts>? = null
    private var emergencyContact: ArrayList<String>? = null
    private  var keymodel: java.util.ArrayList<Keyword>? = null
    val keywordlist: java.util.ArrayList<Keyword> = java.util.ArrayList<Keyword>()
    private var nearMeUserList:java.util.ArrayList<nearbyme>? = null
    private var grouplistModel: java.util.ArrayList<groupList>?= null
    private var groupNameGroupList: ArrayList<groupList>? = null
    private var memberChatList: ArrayList<ChatMemberData> = ArrayList()
    private var scheduleId: String? = ""
    private var safeHouseModel:ArrayList<SafeHouse>?=null
    private var checkinLat: Double? = null
    private var checkinLong: Double? = null
    private lateinit var positioningExample:PositioningExample
    val m_mapObjectList: ArrayList<MapMarker>? = ArrayList()
    var m_tap_marker: MapMarker? = null
    private var fav_location_call: String? = null
    private var circle: GeoCircle? = null
    lateinit var mListener : TapListener
    private var reqTypeGeofence: String? = null
    private var GeoLocation_name: String? = null
    private var geofenceFlag: Boolean? = null
    private var radius: String? = null
    private var Geo_lat: String? = null
    private var Geo_lng: String? = null
    private var groupName: String? = null
    private  var GeoFencename: String? = null
    private var alertString: String? = null
    private var destLatitute: Double? = null
    private var destLong: Double? = null
    private var alertCountList: ArrayList<NotificationList>?=null
    private var selectedString: String? = null
    companion object{
        var sosLongPress = false
        lateinit var locationRequest: LocationRequest
    }

    // Negative right offset makes the group member images overlap each other
    class OverlapDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            parent.getChildAdapterPosition(view)
            // The negative right offset pulls each next item 30 pixels to the left. With
            // 100-pixel-wide images, the second image starts at 70 instead of 100.
            outRect.set(0, 0, vertOverlap, 0)
        }

        companion object {
            /**
             * This value is in raw pixels, not dp, so the visible overlap differs between screen
             * densities.
             */
            private const val vertOverlap = -30
        }
    }

    /**
     * Runs after the base class has handled the result. Each branch reads response.string() at
     * most once, because an OkHttp body can be consumed only once; branch 227 never reads it.
     */
    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        when (taskCode) {
            111 -> {
                val contactBean = (parseJson(response.string(), EmergencyContactResponse::class.java)) as EmergencyContactResponse
                if (contactBean!!.responseStatus == 1) {

                    findViewById<AppCompatImageView>(R.id.locate_icon).isEnabled =true
                    model = contactBean.responseData?.getEmergencyContact!!.seletedContacts


                    //Add  Default Select Contact

                    val contacts = SeletedContacts()
                    contacts.name="Select Contact"

                    // The placeholder goes at index 0 so the spinner's first row is a prompt and
                    // real contacts start at index 1. It is added to the parsed response list
                    // itself.
                    model!!.add(0,contacts)

                    // emergencyContact must already be non-null. It is cleared so a repeated
                    // response replaces the spinner rows instead of appending to them.
                    if (emergencyContact!!.size>0)
                    {
                        emergencyContact!!.clear()
                    }

                    for (seletedContacts in model!!) {
                        // Every contact needs a non-null name or the !! throws. The placeholder's
                        // name is set above so it passes.
                        emergencyContact!!.add(seletedContacts.name!!)

                    }

                    val arrayAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, emergencyContact!!)
                    findViewById<AppCompatTextView>(R.id.geo_fencing).visibility= View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_near_me).visibility= View.GONE
                    arrayAdapter.setDropDownViewResource(R.layout.spinner_item)
                    val contactSpinner : AppCompatSpinner = findViewById(R.id.edit_select_contact)
                    contactSpinner.adapter = arrayAdapter


                } else{
                    showToast("No emergency contact added")
                    findViewById<AppCompatSpinner>(R.id.edit_select_contact).visibility=View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.locate_icon).isEnabled =true


                }
            }
            113 -> {

                val sosBaseResponse= (parseJson(response.string(), SosResponse::class.java)) as SosResponse
            }
            114 -> {
                val sosOtpBaseResponse= (parseJson(response.string(), ResendSosResponse::class.java)) as ResendSosResponse

                if(sosOtpBaseResponse.responseStatus!=0)
                {
                    val data= sosOtpBaseResponse.responseData


                    // screenLock is checked first, so when both flags are true the app leaves for
                    // ActivateApp and the stand-to state is never shown.
                    if (data!!.otp!!.screenLock==true)
                    {
                        startNextActivity(ActivateApp::class.java)
                        Preferences.saveData("sos_pressed",false)
                    }


                    else if (data.otp!!.standTo==true)
                    {
                        findViewById<AppCompatImageView>(R.id.locate_icon).setBackgroundResource(R.drawable.sos_pressed)
                        findViewById<AppCompatTextView>(R.id.stand_to).visibility=View.VISIBLE
                        // sosLongPress lives in the companion object, so it is shared by every
                        // instance. Branch 256 resets it when the server answers "disabled".
                        sosLongPress=true

                    }

                }
                else{
                    // The stored session is wiped only when responseInvalid is 1. Any other
                    // failure leaves the login data in place.
                    if (Integer.valueOf(sosOtpBaseResponse.responseInvalid).toString() == "1") {
                        // All stored user fields are blanked, and then the back stack is cleared
                        // so the user cannot navigate back into the landing screen.
                        Preferences.saveData("EMAIL", "")
                        Preferences.saveData("MOBILE", "")
                        Preferences.saveData("DEBUG_MODE", "")
                        Preferences.saveData("CREATED_AT", "")
                        Preferences.saveData("SESSION_TOKEN", "")
                        Preferences.saveData("_ID", "")
                        Preferences.saveData("USER_PROFILE_IMAGE", "")
                        Preferences.saveData("USER_NAME", "")
                        clearBackStackAndStartNextActivity(HomeActivity::class.java)
                    }

                }

            }
            112 -> {

                val profileBaseresponse= (parseJson(response.string(), profileResponse::class.java)) as profileResponse

                if (profileBaseresponse.responseStatus == 1) {
                    val data = profileBaseresponse.responseData
                    savedata(data?.profile)

                    // The profile must carry trialPlanExpired, or the !! throws. The upgrade popup
                    // shows only when it is true.
                    if (data?.profile?.trialPlanExpired!!)
                    {
                        showUpgradePopUP()
                    }
                }

            }
            227 -> {
                findViewById<View>(R.id.fav_loaction).visibility=View.GONE
                // This branch never reads its own body. It hides the favourite-location view and
                // then requests the list again through task 228.
                executeTask(228,sendSessionParam(),this)
            }
            228 -> {
                val favloaction= (parseJson(response.string(), ResponseGetFavLoaction::class.java)) as ResponseGetFavLoaction
                // The map is cleared first so markers from the previous mode do not mix with the
                // favourites.
                cleanMap()
                selectedString=getString(R.string.track_Trace)
                findViewById<AppCompatTextView>(R.id.save_location_txt).visibility= View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_near_me).visibility= View.VISIBLE
                findViewById<AppCompatTextView>(R.id.geo_fencing).visibility= View.GONE
                findViewById<AppCompatTextView>(R.id.tv_near_me).text=getString(R.string.contacts)
                val data = favloaction.responseData
                if(data!!.favorite.size>0)
                {


                    for (favorite in data!!.favorite!!) {
                        // After the loop, fav_location_call holds the phone of the last favourite
                        // in the list.
                        fav_location_call = favorite.phone

                       val distancMetre = CommonMethods.getDistanceFromTwoLocation(currentLat, currentLong,favorite.lattitude!!.toDouble(),
                                favorite.longitude!!.toDouble())
                        findViewById<MapView>(R.id.map_fragment).gestures.tapListener=mListener
                        var mapMarker: MapMarker
                        var geoCoordinates: GeoCoordinates? = null
                        val image: MapImage = MapImageFactory.fromResource(applicationContext.resources, R.drawable.location_fav)
                        run {
                            geoCoordinates = GeoCoordinates(favorite.lattitude.toDouble(), favorite.longitude.toDouble())
                            mapMarker = MapMarker(geoCoordinates!!, image)
                            var metaData: Metadata = Metadata()
                            // The name and distance are joined with "--", so splitting the text
                            // gives the name first and the distance second.
                            metaData.setString("location_detail", favorite.locationName!!+"--"+distancMetre)
                            mapMarker.metadata = metaData
                            findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(mapMarker)
                            // Markers are recorded in m_mapObjectList as well as added to the map
                            // scene.
                            m_mapObjectList!!.add(mapMarker)
                        }


                        }}


                else{
                    showAlert(this,"",getString(R.string.no_fav_location))
                }
            }
            229 -> {
                val baseResponse = (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse

                if (baseResponse.responseMsgCode == getString(R.string.deleted))
                {

                }
                cleanMap()

                findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility= View.GONE
                // The favourites list is reloaded after this result whatever message code comes
                // back.
                executeTask(228,sendSessionParam(),this)

            }

            256 -> {

                val responseMessage= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse
                // Undoes the stand-to state that branch 114 set: restores the icon, hides the
                // label and resets sosLongPress.
                if (responseMessage.responseMsgCode.equals("disabled")) {
                    findViewById<AppCompatImageView>(R.id.locate_icon).setBackgroundResource(R.drawable.map_location_logo)
                    findViewById<AppCompatTextView>(R.id.stand_to).visibility=View.GONE
                    sosLongPress = false
                }
            }

            251 -> {
                val baseResponse= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse


                // "processFailed" is replaced with a readable message. Any other code is shown as
                // it was received.
                if (baseResponse.responseMsgCode=="processFailed")
                {
                    showToast("User not Using Activate Locate App")
                } else{
                    showToast(baseResponse.responseMsgCode)
                }

            }

            252 -> {
                val baseResponse= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse
            }

            257 -> {


                val incidentsBaseResponse = (parseJson(response.string(), IncidenetResponse::class.java)) as IncidenetResponse
                val data = incidentsBaseResponse.responseData
                if (data!!.incidents.size>0) {

                    for (incidents in data!!.incidents!!) {

                        // Each icon loads asynchronously, so incident markers appear in whatever
                        // order the bitmaps arrive. An icon that fails to load adds no marker,
                        // because onBitmapFailed does nothing.
                        Picasso.get().load(incidents.icon).into(object : Target {
                            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                                markerbitmap = bitmap

                                // Every icon is scaled to 90 x 90 pixels whatever its source size,
                                // and the scaling is filtered.
                                val bmp = Bitmap.createScaledBitmap(markerbitmap!!, 90, 90, true)


                                var mapMarker: MapMarker
                                var geoCoordinates: GeoCoordinates? = null
                                val map_marker = MapImageFactory.fromBitmap(bmp)
                                run {
                                    geoCoordinates = GeoCoordinates(incidents.lattitude!!.toDouble(), incidents.longitude!!.toDouble())
                                    mapMarker = MapMarker(geoCoordinates!!, map_marker)
                                    var metaData: Metadata = Metadata()
                                    // Nine fields are joined with "--" in this order: type,
                                    // locationName, incidentDetails, burnTime, impact,
                                    // recommendation, casualities, title, icon. A null field is
                                    // written as the text "null", so a missing burnTime gives
                                    // "...--details--null--impact--...".
                                    metaData.setString("location_detail", incidents.type + "--" + incidents.locationName!!
                                            + "--" + incidents.incidentDetails + "--" + incidents.burnTime + "--" + incidents.impact + "--" + incidents.recommendation
                                            + "--" + incidents.casualities + "--" + incidents.title + "--" + incidents.icon)
                                    mapMarker.metadata = metaData
                                    findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(mapMarker)
                                    m_mapObjectList!!.add(mapMarker)
                                    findViewById<MapView>(R.id.map_fragment).gestures.tapListener = mListener
                                    // The camera recentres on every incident as its icon arrives,
                                    // so it ends on whichever incident loaded last, not
                                    // necessarily the last one in the list.
                                    setCenterOfMap(incidents.lattitude!!.toDouble(),incidents.longitude!!.toDouble())

                                }


                            }

                            override fun onBitmapFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {

                            }

                            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                            }
                        })
                    }
                }


            }
            116 -> {
                val notificationResponse= (parseJson(response.string(), NotificationResponse::class.java)) as NotificationResponse
                if(notificationResponse!!.responseStatus ==1) {


                    val data= notificationResponse.responseData
                    // A successful response with a count of 0 changes nothing, so any badge
                    // already shown stays. The badge is hidden only in the final else branch.
                    if(data!!.count!=0)
                    {
                        findViewById<AppCompatTextView>(R.id.sos_alert_count).visibility=View.VISIBLE
                        findViewById<AppCompatImageView>(R.id.img_alert).setBackgroundResource(R.drawable.alert_sel)
                        findViewById<AppCompatTextView>(R.id.sos_alert_count).text= data!!.count.toString()
                        alertCountList=data.notificationList as ArrayList<NotificationList>
                    }

                }
                else if (notificationResponse.responseInvalid ==1) {
                    // Same session wipe as in branch 114: stored user fields are blanked and the
                    // back stack is cleared.
                    Preferences.saveData("EMAIL", "")
                    Preferences.saveData("MOBILE", "")
                    Preferences.saveData("DEBUG_MODE", "")
                    Preferences.saveData("CREATED_AT", "")
                    Preferences.saveData("SESSION_TOKEN", "")
                    Preferences.saveData("_ID", "")
                    Preferences.saveData("USER_PROFILE_IMAGE", "")
                    Preferences.saveData("USER_NAME", "")
                    clearBackStackAndStartNextActivity(HomeActivity::class.java)

                }else
                {
                    findViewById<AppCompatTextView>(R.id.sos_alert_count).visibility=View.GONE
                    findViewById<AppCompatImageView>(R.id.img_alert).setBackgroundResource(R.drawable.alet)
                }
            }
            118 -> {
                val baseResponse= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse
                showToast("This user is not using ActivateLocate App " + baseResponse.responseMsgCode)
            }
            239 -> {

                val userResponse= (parseJson(response.string(), ResponseNearByContact::class.java)) as ResponseNearByContact

                if (userResponse.responseStatus==1) {
                    cleanMap()

                    val data = userResponse.responseData
                    if (data!!.nearbyme.size>0) {
                        // nearMeUserList is the same list as data.nearbyme. The placeholder at
                        // index 0 has a blank id and coordinates of 0.0, 0.0, so that row does not
                        // stand for a real user.
                        nearMeUserList = data!!.nearbyme as ArrayList<nearbyme>?
                        var nearbyme = nearbyme()
                            nearbyme.set_id("")
                            nearbyme.images=""
                            nearbyme.latitude=0.0
                            nearbyme.longitude=0.0
                            nearbyme.mobile=""
                            nearbyme.username="Select Near By User"

                        nearMeUserList!!.add(0,nearbyme)
                        findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility= View.VISIBLE
                        // keywordlist is emptied when the spinner switches to nearby users so the
                        // keyword options do not linger.
                        keywordlist!!.clear()

                        val nearUserAdapter= NearMeAdapter(this,nearMeUserList!!,listner)
                        val contactSpinner : AppCompatSpinner = findViewById(R.id.edit_select_contact)
                        contactSpinner.adapter = nearUserAdapter
                    } else {
                        cleanMap()
                        showAlert(this,"Alert","Near by contact not found")


                    }
                }
                else{
                    showAlert(this,"","Near by contact not found")
                }
            }
            236 -> {

                val baseResponse= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse
                if (baseResponse!!.responseStatus==1) {
                    // The stored user set is emptied only on success.
                    Preferences.setUsers(emptySet())
                    cleanMap()
                    showToast(baseResponse.responseMsgCode)
                    if (m_tap_marker != null) {
                        findViewById<MapView>(R.id.map_fragment).mapScene.removeMapMarker(m_tap_marker!!)
                    }
                    if (circle != null) {
                        removeCircle()
                    }
                }
                // These coordinates are reset even when the status is not 1, before the circle is
                // drawn again.
                Geo_lat ="0.0"
                Geo_lng ="0.0"
                findViewById<AppCompatTextView>(R.id.tv_geo_location_name).text = GeoFencename
                findViewById<AppCompatTextView>(R.id.tv_geo_location_name).visibility= View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility= View.VISIBLE
                findViewById<View>(R.id.save_geofence_new_layout).visibility=View.GONE
                findViewById<View>(R.id.edit_delete_geofence).visibility=View.VISIBLE
                // The circle is drawn again whatever the status, after the name label and edit
                // controls are shown.
                addCircleObject()
            }
            237 -> {

                val geofenceGetResponse= (parseJson(response.string(), GeofenceGetResponse::class.java)) as GeofenceGetResponse
                if(geofenceGetResponse!!.responseStatus==1) {

                    findViewById<View>(R.id.edit_delete_geofence).visibility=View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_geo_location_name).text=geofenceGetResponse.responseData!!.geo!!.locationName
                    findViewById<AppCompatTextView>(R.id.tv_near_me).visibility= View.GONE
                    findViewById<AppCompatTextView>(R.id.geo_fencing).visibility= View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility= View.VISIBLE
                    alertString = geofenceGetResponse.responseData!!.geo!!.alertStatus
                    GeoLocation_name = geofenceGetResponse.responseData!!.geo!!.locationName
                    radius  = geofenceGetResponse.responseData!!.geo!!.locationRadius
                    Geo_lat = geofenceGetResponse.responseData!!.geo!!.lattitude
                    Geo_lng = geofenceGetResponse.responseData!!.geo!!.longitude
                    // "1" records that a geofence already exists, and the else branch sets "0"
                    // when none does.
                    reqTypeGeofence = "1"
                    setCenterOfMap(Geo_lat!!.toDouble(),Geo_lng!!.toDouble())
                    findViewById<View>(R.id.save_geofence_new_layout).visibility=View.GONE

                    addCircleObject()
                    findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility = View.VISIBLE

                }
                else{

                    reqTypeGeofence = "0"
                    DialogUtil.showOkCancelDialog(this, getString(R.string.geo_fencing),
                            getString(R.string.geofence_alert),object: DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                        override fun onPositiveButtonClick() {

                            // The positive button switches to geofence tap mode so the user can
                            // pick a location on the map.
                            setSelectedString("GeoFencingTap")
                        }

                        override fun onNegativeButtonClick() {

                            findViewById<View>(R.id.save_geofence_new_layout).visibility=View.GONE
                        }

                    })


                    // Zooms in to level 16 so a location can be tapped precisely when creating a
                    // geofence.
                    setCameraZoom(16.00)
                }
            }
            238 -> {

                val baseResponse= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse
                if (baseResponse!!.responseStatus==1) {
                    Geo_lat ="0.0"
                    Geo_lng ="0.0"
                    showToast(baseResponse.responseMsgCode)
                    findViewById<View>(R.id.edit_delete_geofence).visibility=View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility= View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_near_me).visibility= View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.geo_fencing).visibility= View.VISIBLE
                    removeCircle()

                }
            }
            235 -> {

                val baseResponse= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse

                if (baseResponse!!.responseStatus==1) {

                    findViewById<AppCompatImageView>(R.id.locate_icon).visibility=View.VISIBLE
                    // checkinLat and checkinLong are only assigned in the schedule branch (234).
                    // This result must therefore follow a loaded schedule, otherwise the !!
                    // throws.
                    createRoute(currentLat,currentLong,checkinLat!!,checkinLong!!)
                    destLatitute=checkinLat
                    destLong=checkinLong

                   showToast("check in successfully")

                }
            }
            234 -> {
                showProgressDialog(false)
                 val baseResponse= (parseJson(response.string(), GetScheduleResponse::class.java)) as GetScheduleResponse

                if (baseResponse!!.responseStatus==1) {

                    //Show upcoming Location
                    val data= baseResponse.responseData

                    // With an empty schedule, the upcoming-location fields become INVISIBLE rather
                    // than GONE, so they keep their space while the not-found text shows.
                    if (data!!.schedule.size>0)
                    {
                        val data= baseResponse.responseData
                        var checkUpcomingdate:String
                        for (upcoming in data!!.schedule){
                            findViewById<AppCompatImageView>(R.id.locate_icon).visibility=View.GONE
                            var currentDate=CommonMethods.getCurrentDateOnly()
                            findViewById<View>(R.id.upcoming_checkin_layout).visibility=View.VISIBLE
                            checkUpcomingdate=  CommonMethods.formatDate(upcoming.date)
                            // Both sides are formatted date strings, so the check-in controls show
                            // only when both use the same format.
                            if (checkUpcomingdate.toString()==currentDate)
                            {

                                findViewById<AppCompatImageView>(R.id.chekin_img).visibility=View.VISIBLE
                                findViewById<AppCompatTextView>(R.id.tv_checkin).visibility=View.VISIBLE

                            }

                            else{
                                findViewById<AppCompatImageView>(R.id.chekin_img).visibility=View.GONE
                                findViewById<AppCompatTextView>(R.id.tv_checkin).visibility=View.GONE
                            }

                            findViewById<AppCompatTextView>(R.id.tv_upcoming_location_name).text=upcoming.location_name
                            scheduleId=upcoming._id
                            checkinLat=upcoming.lattitude.toDouble()
                            checkinLong=upcoming.longitude.toDouble()
                            findViewById<AppCompatTextView>(R.id.upcoming_location_datetime).text=""+CommonMethods.getConvertedDate(upcoming.date)+"  "+upcoming.arrival_time


                            //Update location on map

                            cleanMap()
                            // cleanMap runs on every pass of the schedule loop, so only the last
                            // schedule's marker is left on the map. With three schedules, only the
                            // third shows. scheduleId, checkinLat and checkinLong also end up
                            // holding the last schedule's values.
                            var mapMarker: MapMarker
                            var geoCoordinates: GeoCoordinates? = null
                            val map_marker = MapImageFactory.fromResource(applicationContext.resources, R.drawable.ic_marker)
                            run {
                                geoCoordinates = GeoCoordinates(upcoming.lattitude.toDouble(), upcoming.longitude.toDouble())
                                mapMarker = MapMarker(geoCoordinates!!, map_marker)
                                findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(mapMarker)
                                m_mapObjectList!!.add(mapMarker)
                            }
                            // The progress dialog opened above is closed on each pass of the loop
                            // and also in the empty branch.
                            hideProgressDialog()

                        }
                    }
                    else{
                        findViewById<View>(R.id.upcoming_checkin_layout).visibility=View.VISIBLE
                        findViewById<AppCompatImageView>(R.id.locate_icon).visibility=View.INVISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_upcoming_location).visibility=View.INVISIBLE
                        findViewById<AppCompatImageView>(R.id.img_checkin).visibility=View.INVISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_upcoming_location_name).visibility=View.INVISIBLE
                        findViewById<AppCompatImageView>(R.id.time).visibility=View.INVISIBLE
                        findViewById<AppCompatTextView>(R.id.upcoming_location_datetime).visibility=View.INVISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_schedule_notfound).visibility=View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_checkin).visibility=View.GONE

                        hideProgressDialog()
                    }

                }
            }
            224 -> {
                val keywordResponse= (parseJson(response.string(), KeywordResponse::class.java)) as KeywordResponse
                if (keywordlist.size>0) {
                    keywordlist.clear()
                }
                // keymodel is the parsed response list itself, so the placeholder at index 0 is
                // added to it before it is copied into keywordlist.
                keymodel = keywordResponse.responseData!!.keywordData
                val keyword = Keyword()
                keyword.name = "Select Options"
                keyword.image = ""
                keymodel!!.add(0,keyword)
                keywordlist.addAll(keymodel!!)
                // The isInitialized check avoids an access error when positioning was never
                // started.
                if (::positioningExample.isInitialized) {
                    positioningExample.stopLocating()
                }
                val keywordAdapter= SpinnerCustomeAdapter(this,keywordlist,listner)
                val contactSpinner : AppCompatSpinner = findViewById(R.id.edit_select_contact)
                contactSpinner.adapter = keywordAdapter
                // Zooms out to level 10 while a keyword is chosen.
                setCameraZoom(10.0)
            }
            242 -> {
                val baseResponse= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse
                geofenceFlag = false
            }
            244 ->{
                val groupListResponse= (parseJson(response.string(), GroupListResponse::class.java)) as GroupListResponse

                if (groupListResponse!!.responseStatus==1) {

                    val data=groupListResponse.responseData
                    if (groupNameGroupList!!.size>0)
                    {
                        groupNameGroupList!!.clear()
                    }
                    // The placeholder group has an empty id, so index 0 is the "select group"
                    // prompt and not a real group.
                    grouplistModel = data!!.groupList as ArrayList<groupList>?
                    var dataFilter=groupList()
                    dataFilter.setGroupName(getString(R.string.select_group))
                    dataFilter.set_id("")
                    grouplistModel!!.add(0,dataFilter)
                    groupNameGroupList!!.addAll(grouplistModel!!)

                }
                else{
                    grouplistModel= ArrayList()
                    val groupList= groupList()
                    groupList.setGroupName(getString(R.string.select_group))
                    groupList.set_id("")
                    grouplistModel!!.add(0,groupList)
                    groupNameGroupList!!.addAll(grouplistModel!!)

                }
                // The adapter is set in both branches, so the spinner always has at least the
                // placeholder row.
                val groupnamesAdapter= GroupNameAdapter(this,groupNameGroupList!!,listner)
                val contactSpinner : AppCompatSpinner = findViewById(R.id.edit_select_contact)
                contactSpinner.adapter = groupnamesAdapter
            }
            245 -> {
                val groupMemberResponse= (parseJson(response.string(), GroupMemberResponse::class.java)) as GroupMemberResponse

                findViewById<AppCompatImageView>(R.id.locate_icon).visibility = View.GONE

                findViewById<AppCompatTextView>(R.id.tv_create_group).visibility = View.GONE

                findViewById<View>(R.id.rl_member_details).visibility = View.VISIBLE



                findViewById<AppCompatTextView>(R.id.tv_group_name).text = groupName


                val customListImage: ArrayList<String> = ArrayList()
                val names_list: ArrayList<String> = ArrayList()

                if (customListImage.size > 0) {
                    customListImage.clear()
                    names_list.clear()

                }
                cleanMap()

                // Emptied first so that members from a previously opened group do not accumulate.
                if (memberChatList.size>0){
                    memberChatList.clear()
                }

                val data = groupMemberResponse.responseData
                for (member in data!!.memberList) {
                    // Null entries are skipped entirely, with no name, image or marker.
                    if (member != null) {

                        names_list.add(member.name!!)
                        customListImage.add(member.images!!)


                        var chatMemberData= ChatMemberData()
                        chatMemberData.name = member.name
                        chatMemberData.id = chatMemberData.id
                        chatMemberData.images = chatMemberData.images
                        memberChatList.add(chatMemberData)

                        val map_marker = MapImageFactory.fromResource(applicationContext.resources, R.drawable.ic_marker)

                        // A member with a blank latitude still gets a name and an image but no map
                        // marker. A non-blank latitude must parse as a number, and so must the
                        // longitude.
                        if (!member.latitude!!.isBlank())
                        {

                            createMapLabelMarker(member.latitude!!.toDouble(),member.longitude!!.toDouble(),map_marker, member.name)


                        }
                    }
                }

                val manager = LinearLayoutManager(applicationContext)
                manager.orientation = LinearLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.group_member_images).layoutManager = manager
                findViewById<RecyclerView>(R.id.group_member_images).addItemDecoration(OverlapDecoration())
                findViewById<RecyclerView>(R.id.group_member_images).setHasFixedSize(true)
                findViewById<RecyclerView>(R.id.group_member_images).adapter = ImageAdapter(this, customListImage)

                //GroupMember Name
                val s = TextUtils.join(", ", names_list);
                findViewById<AppCompatTextView>(R.id.group_member_name).text = s.toString();
            }
            253 -> {

                val baseResponse= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse

                if (baseResponse!!.responseMsgCode.equals( "dataSaved")) {
                    findViewById<View>(R.id.fav_loaction).visibility=View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_near_me).visibility= View.GONE
                    findViewById<AppCompatTextView>(R.id.geo_fencing).visibility= View.GONE
                    findViewById<AppCompatImageView>(R.id.locate_icon).visibility=View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_safe_house).visibility= View.VISIBLE
                    showAlert(this,"","Safe house location saved")
                    // After a save, the safe-house list is requested again through task 230 to
                    // refresh the spinner and markers.
                    executeTask(230,sostData,this)

                }

            }

             255 -> {

                val baseResponse= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse


                if (baseResponse!!.responseMsgCode.equals( "dataSaved")) {
                    cleanMap()
                    findViewById<View>(R.id.fav_loaction).visibility=View.GONE
                    findViewById<AppCompatImageView>(R.id.locate_icon).visibility=View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_safe_house).visibility= View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility= View.GONE
                    // Same refresh as in branch 253, after the old markers and the marker detail
                    // panel are cleared.
                    executeTask(230,sostData,this)
                }

            }



            230-> {
                val safehouseLocationResponse= (parseJson(response.string(), ResponseSafeHouseLocation::class.java)) as ResponseSafeHouseLocation
                val data= safehouseLocationResponse.responseData
                safeHouseModel= data!!.safehouse as ArrayList<SafeHouse>

                var safeHouse= SafeHouse()
                    safeHouse.setLocationName(getString(R.string.select_safehouse))
                    safeHouse.set_id("")
                    safeHouse.setLattitude("")
                    safeHouse.setLongitude("")
                    safeHouse.setPhone("")
                    safeHouse.setUserId("")
                // The placeholder has an empty id and coordinates, so index 0 is the prompt row.
                safeHouseModel!!.add(0,safeHouse)

                findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility = View.VISIBLE

                val safehouseAdapter= SafeHouseAdapter(this,safeHouseModel!!,listner)
                val contactSpinner : AppCompatSpinner = findViewById(R.id.edit_select_contact)
                contactSpinner.adapter = safehouseAdapter

                    var mapMarker: MapMarker
                    var geoCoordinates: GeoCoordinates? = null
                    val map_marker = MapImageFactory.fromResource(applicationContext.resources, R.drawable.ic_marker)



                for (safehouse in data!!.safehouse){
                    // The zoom is set on every pass of the loop. With an empty list the loop does
                    // not run and the zoom stays as it was.
                    setCameraZoom(18.00)

                    // safeHouseModel is the same list object as data.safehouse, since the cast
                    // does not copy it. The placeholder added at index 0 is therefore also visited
                    // by this loop, and its empty latitude is what keeps it off the map.
                    if (safehouse.lattitude!! != "") {
                        run {
                            geoCoordinates = GeoCoordinates(safehouse.lattitude!!.toDouble(), safehouse.longitude!!.toDouble())
                            mapMarker = MapMarker(geoCoordinates!!, map_marker)
                            var metaData: Metadata = Metadata()
                            metaData.setString("location_detail", safehouse.locationName!!)
                            mapMarker.metadata = metaData
                            findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(mapMarker)
                            m_mapObjectList!!.add(mapMarker)
                            findViewById<MapView>(R.id.map_fragment).gestures.tapListener = mListener
                        }
                    }

                }


            }
        }
    }

}
