package com.app.activatelocate.ui.activity

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.CountDownTimer
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.interface_.OnPositionUpdate
import com.app.activatelocate.interface_.SpinnerItemClickListner
import com.app.activatelocate.model.EmergencyContact.EmergencyContactRequest
import com.app.activatelocate.model.EmergencyContact.SeletedContacts
import com.app.activatelocate.model.EmergencyContact.ShareLIveLocationRequest
import com.app.activatelocate.model.Geofencing.SaveGeoFenceRequest
import com.app.activatelocate.model.Geofencing.SendGeoFenceNotificationRequest
import com.app.activatelocate.model.chat.PhoneTreeInvetaionRequest
import com.app.activatelocate.model.chat.UserModel
import com.app.activatelocate.model.checkinModel.UserScheduleRequest
import com.app.activatelocate.model.chooseSubscriptionPlan.SubscriptionPlanRequest
import com.app.activatelocate.model.favLocation.RequestRemoveLocation
import com.app.activatelocate.model.favLocation.RequestsaveFavLocation
import com.app.activatelocate.model.mapsGroups.GroupMemberListRequest
import com.app.activatelocate.model.sos.ResendSosOtpRequest
import com.app.activatelocate.model.sos.SOSenableRequest
import com.app.activatelocate.model.sos.SendSosOtpResquest
import com.app.activatelocate.model.sos.SosAlertRequest
import com.app.activatelocate.navigation.PositioningExample
import com.app.activatelocate.service.AudioService
import com.app.activatelocate.ui.fragment.ChatsUersListFragment
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.CommonMethods
import com.google.android.gms.location.LocationRequest
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.mapview.MapScheme
import com.here.sdk.mapview.MapView
import de.hdodenhof.circleimageview.CircleImageView
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class LandingActivity : AppBaseActivity(),
    SpinnerItemClickListner, OnPositionUpdate,
    CommonMethods.DialogCallBack {


    private var scheduleId: String? = ""
    private var favloactionId: String = ""
    private val timeCountInMilliSeconds: Long = 5 * 1000

    private var mapScheme: MapScheme? = null
    private var positioningExample: PositioningExample? = null

    private var radius: String? = ""
    private var countryName: String? = null
    private var accessOption: String? = ""
    private var reqTypeGeofence: String? = ""
    private var updateChatCountReceiver: BroadcastReceiver? = null
    private var chatIntentFilter: IntentFilter? = null

    private var currentLat : Double? = 0.0
    private var currentLong : Double? = 0.0

    private var GeoLocation_name: String? = ""
    private var Geo_lat: String? = ""
    private var Geo_lng: String? = ""

    private var routeFlag: Boolean = false

    private var alertString: String? = ""

    private var sh_lat: Double? = 0.0
    private var sh_Long: Double? = 0.0

    private var safeHouseId: String = ""

    private var referenceTotalCount: DatabaseReference? = null
    private var total_count: String? = null
    private var timer: CountDownTimer? = null

    private fun chatListSetup() {
        // Both flags are cleared before leaving for the chat list.
        routeFlag = false
        phoneTreeUserFlag = false
        // While sosLongPress is true (STAND-TO mode), the chat list is not opened and the user is
        // told how to leave the mode.
        if (!sosLongPress) {
            startNextActivityWithoutFinish(
                ChatsUersListFragment::class.java
            )
            // setValue replaces the whole Users/<_ID> node, so the unread total is reset to 0 each
            // time the chat list is opened.
            val database = FirebaseDatabase.getInstance()
            referenceTotalCount =
                database.getReference("Users").child(Preferences.getData("_ID", "")!!)
            val userModel = UserModel()
            userModel.setUser_name(Preferences.getData("USER_NAME", ""))
            userModel.setImage(Preferences.getData("USER_PROFILE_IMAGE", ""))
            userModel.setTotal_count(0)
            userModel.setUser_id(Preferences.getData("_ID", "")!!)
            userModel.setCreated_date(System.currentTimeMillis())
            referenceTotalCount!!.setValue(userModel)
            total_count = "0"
        } else {
            sosLongPress = true
            showAlert(
                this, "STAND-TO",

                "Please long tap on SOS button to deactivate STAND-TO mode"
            )
        }
    }

    private fun mapView(mapString: String) {
        // A string matching none of the three map names leaves the scheme and locating unchanged.
        if (mapString == getString(R.string.normal_map)) {
            mapScheme = MapScheme.NORMAL_DAY
            positioningExample?.stopLocating()
            setupMapFragmentView(mapScheme)
        } else if (mapString == getString(R.string.satellite_map)) {
            mapScheme = MapScheme.SATELLITE
            positioningExample?.stopLocating()
            setupMapFragmentView(mapScheme)
        } else if (mapString == getString(R.string.road_map)) {
            mapScheme = MapScheme.HYBRID_DAY
            positioningExample?.stopLocating()
            setupMapFragmentView(mapScheme)
        }
    }

    private var sosTimer: CountDownTimer? = null

    private fun startCountdownTimer() {
        findViewById<AppCompatImageView>(R.id.img_alarm).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.textViewTime).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_disalarm).visibility = View.VISIBLE
        // These controls stay disabled for the whole countdown and are re-enabled only in
        // onFinish.
        findViewById<AppCompatImageView>(R.id.locate_icon).isEnabled = false
        findViewById<CircleImageView>(R.id.img_profile).isEnabled = false
        findViewById<AppCompatSpinner>(R.id.edit_select_contact).isEnabled = false
        findViewById<RelativeLayout>(R.id.ll_phone_tree).isEnabled = false
        // Counts down 5000 ms with a tick each second. Integer division truncates, so a tick at
        // 4999 ms shows 4.
        sosTimer = object : CountDownTimer(timeCountInMilliSeconds, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<AppCompatTextView>(R.id.textViewTime).setText(
                    "" + millisUntilFinished / 1000
                )
            }

            override fun onFinish() {

                val serviceIntent = Intent(applicationContext, AudioService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startService(serviceIntent)
                } else {
                    startService(serviceIntent)
                }
                findViewById<AppCompatTextView>(R.id.textViewTime).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_disalarm).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.img_alarm).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.locate_icon).isEnabled = true
                findViewById<CircleImageView>(R.id.img_profile).isEnabled = true
                findViewById<AppCompatSpinner>(R.id.edit_select_contact).isEnabled = true
                findViewById<RelativeLayout>(R.id.ll_phone_tree).isEnabled = true
                // Enable SOS on the server
                executeTask(
                    252,
                    getSosEnableParam(),
                    this@LandingActivity
                )
                // Runs only after the SOS enable request has been queued. finishAffinity then
                // closes every activity in this task, not just this one.
                if (Preferences.getData("SOS_ACTIVATE", true)) {
                    Preferences.saveData("sos_pressed", false)
                    finishAffinity()
                }


            }

        }
        sosTimer!!.start()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map_fragment).onResume()
        // positioningExample is assigned only inside the scene-load callback, so it stays null
        // until the first scene has loaded.
        if (positioningExample == null) {
            setupMapFragmentView(mapScheme)
        }
        // Paired with the unregister in onPause. chatIntentFilter must be assigned before the
        // first resume or the !! throws.
        ContextCompat.registerReceiver(
            this, updateChatCountReceiver, chatIntentFilter!!, ContextCompat.RECEIVER_NOT_EXPORTED
        )
        findViewById<AppCompatImageView>(R.id.img_go).visibility = View.GONE
        // Subscription plan and session requests
        executeTask(112, getRequestData(), this)
        executeTask(116, sendSessionParam(), this)

        // Cleared on every resume, so the check in the countdown's onFinish sees true only if
        // something sets this flag after the latest resume. A missing key reads as true there.
        Preferences.saveData("SOS_ACTIVATE", false)
    }

    private fun getSosEnableParam(): SOSenableRequest {
        return SOSenableRequest(
            Preferences.getData("SESSION_TOKEN", ""),
            "1"

        )
    }

    private fun getRequestData(): SubscriptionPlanRequest {
        return SubscriptionPlanRequest(
            Preferences.getData("SESSION_TOKEN", "")!!
        )
    }


    override fun onPause() {
        super.onPause()
        // Skipped when the receiver was never created, matching a registration that was given a
        // null receiver.
        updateChatCountReceiver?.let {
            unregisterReceiver(it)
        }
        // Only timer is cancelled here. sosTimer keeps counting past onPause and still runs
        // onFinish.
        timer?.cancel()
        findViewById<MapView>(R.id.map_fragment).onPause()
    }

    /**
     * One shared map is reused. Each call overwrites the same four keys and returns this same
     * instance, not a copy.
     */
    private val requestMap = HashMap<String, RequestBody>()
    private fun getDataSendSos(): HashMap<String, RequestBody> {

        requestMap["sessionToken"] =
            Preferences.getData("SESSION_TOKEN", "")!!.toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["userId"] =
            Preferences.getData("_ID", "")!!.toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["deviceType"] = "1".toRequestBody("text/plain".toMediaTypeOrNull())
        // audio_file is sent as an empty text part rather than being left out.
        requestMap["audio_file"] = "".toRequestBody("text/plain".toMediaTypeOrNull())
        return requestMap
    }


    /**
     * Throws if groupIds is null.
     */
    private fun groupMemberParams(groupIds: String?): GroupMemberListRequest {
        return GroupMemberListRequest(
            Preferences.getData("SESSION_TOKEN", "")!!,
            groupIds!!
        )
    }


    private var otherUserId: String? = null

    /**
     * otherUserId must be set before this is called, or the !! throws.
     */
    fun liveLocationParam(): ShareLIveLocationRequest {
        return ShareLIveLocationRequest(
            Preferences.getData("SESSION_TOKEN", ""),
            otherUserId!!
        )
    }

    fun getSostData(): ResendSosOtpRequest {
        return ResendSosOtpRequest(
            Preferences.getData("SESSION_TOKEN", ""),
        )
    }

    /**
     *     Send the country code to the server
     */
    private fun sendCountrycodeOnserver(): SendSosOtpResquest {
        return SendSosOtpResquest(
            Preferences.getData("SESSION_TOKEN", ""),
            countryName
        )

    }

    private fun getEmergencyContact(): EmergencyContactRequest {
        return EmergencyContactRequest(
            Preferences.getData("SESSION_TOKEN", "")!!,
            accessOption,
            Preferences.getData("_ID", "")!!,
        )

    }

    private fun saveLoactionParam(): RequestsaveFavLocation {
        return RequestsaveFavLocation(
            Preferences.getData("SESSION_TOKEN", ""),
            findViewById<AppCompatEditText>(R.id.tv_phone_no).text.toString(),
            currentLat.toString(),
            currentLong.toString(),
            findViewById<AppCompatEditText>(R.id.tv_location_name).text.toString()
        )

    }

    private fun addSafeHouseparam(): RequestsaveFavLocation {
        return RequestsaveFavLocation(
            Preferences.getData("SESSION_TOKEN", ""),
            "",
            sh_lat.toString(),
            sh_Long.toString(),
            findViewById<AppCompatEditText>(R.id.tv_location_name).text.toString()
        )

    }

    fun removeLocationParam(): RequestRemoveLocation {
        return RequestRemoveLocation(
            Preferences.getData("SESSION_TOKEN", ""),
            favloactionId,
        )
    }


    fun ParamemoveSafeHouse(): RequestRemoveLocation {
        return RequestRemoveLocation(
            Preferences.getData("SESSION_TOKEN", ""),
            safeHouseId,
        )
    }

    private fun sendSessionParam(): SosAlertRequest {
        return SosAlertRequest(Preferences.getData("SESSION_TOKEN", ""), "")
    }

    private var phoneTreeNo: String? = ""
    private var phoneTreeUserFlag: Boolean = false
    private var model: ArrayList<SeletedContacts>? = null

    private fun getParamsPhoneTree(): PhoneTreeInvetaionRequest {
        val phoneTreeInvetaionRequest = PhoneTreeInvetaionRequest(
            phoneTreeNo,
        )
        return phoneTreeInvetaionRequest
    }

    private fun paramSavaeGeoFence(): SaveGeoFenceRequest {
        return SaveGeoFenceRequest(
            Preferences.getData("SESSION_TOKEN", "")!!,
            alertString!!,
            GeoLocation_name,
            radius,
            Geo_lat,
            Geo_lng,
            reqTypeGeofence,
        )


    }

    /**
     * scheduleId must be non-null when this is called.
     */
    fun userCheckinParam(): UserScheduleRequest {
        return UserScheduleRequest(
            Preferences.getData("SESSION_TOKEN", "")!!,
            scheduleId!!
        )
    }

    private fun sendGeoParams(
        alertStatus: String,
        _id: String,
        userId: String
    ): SendGeoFenceNotificationRequest {
        return SendGeoFenceNotificationRequest(
            Preferences.getData("SESSION_TOKEN", ""),
            alertStatus,
            _id, userId
        )
    }

    // function to set up the map fragment view
    private fun setupMapFragmentView(mapScheme: MapScheme?) {

        // Load a scene from the SDK to render the map with a map style.
        showProgressDialog(false)
        // The callback builds a new PositioningExample each time, replacing the previous one.
        // mapView stops locating on the old one before calling this.
        findViewById<MapView>(R.id.map_fragment).getMapScene().loadScene(mapScheme) {
            val example = PositioningExample()
            positioningExample = example
            example.onMapSceneLoaded(
                findViewById(
                    R.id.map_fragment
                ), this@LandingActivity, GeoCoordinates(currentLat!!, currentLong!!), this@LandingActivity)
            sendLocationOnPubnub()
            NotificationDataShowOnMap()
            // 0.0 is the initial latitude, so reverse geocoding runs only once a real position has
            // replaced it.
            if (currentLat != 0.0) {
                triggerRevGeocodeRequest(this, currentLat!!, currentLong!!)
            }
        }

    }


    // function to create the map scheme
    private fun createMapScheme() {
        // Load a scene from the SDK to render the map with a map style.
        findViewById<MapView>(R.id.map_fragment).getMapScene()
            .loadScene(MapScheme.NORMAL_NIGHT) {
            }
    }

    // function to get the map fragment view by ID
    private fun getMapFragment(): MapView? {
        val fragmentManager = supportFragmentManager
        return fragmentManager.findFragmentById(R.id.map_fragment) as MapView?
    }

    /**
     * These values live on the class, so they are shared by all instances and survive activity
     * recreation within the process.
     */
    companion object{
        /**
         * lateinit throws if read before it is assigned.
         */
        lateinit var locationRequest: LocationRequest
        var sosLongPress = false
    }
}
