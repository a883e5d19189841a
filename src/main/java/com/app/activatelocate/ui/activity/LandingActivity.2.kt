package com.app.activatelocate.ui.activity

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Bundle
import android.os.CountDownTimer
import android.os.StrictMode
import android.view.View
import android.widget.Toast
import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.interface_.OnPositionUpdate
import com.app.activatelocate.interface_.SpinnerItemClickListner
import com.app.activatelocate.model.mapsGroups.ChatMemberData
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.CommonMethods
import com.app.activatelocate.util.ConnectionDetector
import com.app.activatelocate.util.GPSTracker
import com.app.activatelocate.util.TrackingHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.firebase.client.FirebaseError
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.firebase.FirebaseApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.Metadata
import com.here.sdk.core.errors.InstantiationErrorException
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.MapMarker
import com.here.sdk.routing.RoutingEngine
import com.here.sdk.search.SearchEngine
import com.pubnub.api.Pubnub
import kotlinx.android.synthetic.main.activity_landing.*
import java.util.concurrent.TimeUnit

class LandingActivity : AppBaseActivity(), SpinnerItemClickListner, OnPositionUpdate,
    CommonMethods.DialogCallBack {

    private var updateChatCountReceiver: BroadcastReceiver? = null

    companion object {
        var sosLongPress = false
        lateinit var locationRequest: LocationRequest
    }

    val m_mapObjectList = ArrayList<MapMarker>()
    private lateinit var listner: SpinnerItemClickListner
    private var routingEngine: RoutingEngine? = null
    private var searchEngine: SearchEngine? = null
    var contactSelected = false
    var pos = 0
    private var count = 0

    lateinit var middleSubscriptionMessage: String
    lateinit var heavySubscriptionMessage: String
    private lateinit var pubnub: Pubnub

    var routeFlag = false
    var phoneTreeUserFlag = false
    private var emergencyContact: ArrayList<String>? = null

    var serviceInent: Intent? = null

    private var mDetector: ConnectionDetector? = null
    private var updatePosition = false

    var previousLat: Double? = null
    var previousLong: Double? = null
    var previousDestLat: Double? = null
    var previousDestLong: Double? = null
    lateinit var subScriptionMessage: String

    var subscriptionPlanType: String? = null

    private var myReceiver: MyReceiver? = null
    lateinit var memberChatList: ArrayList<ChatMemberData>
    var countryName: String? = null
    private var currentLat: Double? = null
    private var currentLong: Double? = null
    private var geofenceNotifyLat: String? = null
    private var geofenceNotifyLng: String? = null
    var geofenceFlag: Boolean? = null
    var selectedString: String? = null
    var canHitNotificationApi: Boolean = false
    var alarmManager: AlarmManager? = null

    private lateinit var locationProviderClient: FusedLocationProviderClient
    private var referenceTotalCount: DatabaseReference? = null

    private var timer: CountDownTimer? = null
    private var otherUserTimer: CountDownTimer? = null

    var status: Int = 0
    var statusReciever: BroadcastReceiver? = null

    private val uiHelper = TrackingHelper()

    lateinit var intentFilter: IntentFilter
    lateinit var chatIntentFilter: IntentFilter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_landing)

        signInAnonymously()

        createLocationCallback()

        locate_icon.setBackgroundResource(R.drawable.map_location_logo)
        if (GPSTracker(this).canGetLocation()) {
            currentLat = GPSTracker(this).latitude
            currentLong = GPSTracker(this).longitude
        }

        // Map setup, the server tasks, the plan timer and the search and routing engines are only
        // set up when online; offline, the locate icon is disabled and contact selection is
        // hidden.
        if (mDetector!!.isConnectingToInternet) {

            map_fragment.onCreate(savedInstanceState)

            NotificationDataShowOnMap()

            executeTask(111, getEmergencyContact(), this)
            executeTask(112, getRequestData(), this)

            subscriptionPlanType = Preferences.getData("Subscription_plan", "")!!
            var MILLI_SECONDS: Long
            // The timer length depends on the stored plan: plan_name1 gives 3600000 ms (one hour),
            // any other value, including an empty one, gives 24000 ms (24 seconds).
            if (subscriptionPlanType == getString(R.string.plan_name1)) {
                MILLI_SECONDS = 3600000
            } else {
                MILLI_SECONDS = 24000
            }

            otherUserTimer = OnCreateTimer(MILLI_SECONDS, this)
            otherUserTimer!!.start()

            // A failed SearchEngine is only logged and searchEngine stays null, while a failed
            // RoutingEngine ends onCreate with a RuntimeException.
            try {
                searchEngine = SearchEngine()
            } catch (e: InstantiationErrorException) {
                e.printStackTrace()
            }

            try {
                routingEngine = RoutingEngine()
            } catch (e: InstantiationErrorException) {
                throw RuntimeException("Initialization of RoutingEngine failed: " + e.error.name)
            }

        } else {
            showAlert(
                this, getString(R.string.no_internet),
                getString(R.string.internet_toast)
            )
            locate_icon.isEnabled = false
            edit_select_contact.visibility = View.GONE
        }

        emergencyContact = ArrayList()
        listner = this
        updatePosition = true

        // Lifts every thread-policy check for this thread, so network or disk calls made on it
        // later are not flagged.
        val policy =
            StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        img_alert.setBackgroundResource(R.drawable.alet)

        // The 234 task runs only when the launching intent carries a non-empty "schedule" extra.
        if (!intent.getStringExtra("schedule").isNullOrEmpty()) {

            executeTask(234, getSostData(), this)

        }

        // Firebase must be initialised before FirebaseDatabase.getInstance() is called further
        // down.
        FirebaseApp.initializeApp(applicationContext)

        if (Preferences.getData("USER_PROFILE_IMAGE", "") != "") {
            Glide.with(this)
                .load(Preferences.getData("USER_PROFILE_IMAGE", ""))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.profile)
                .into(img_profile)

        }

        var pub = Preferences.getData("PUBNUB_PUBLISH_KEY", "")
        var sub = Preferences.getData("PUBNUB_SUBSCRIBE_KEY", "")

        pubnub = Pubnub(
            pub,
            sub, "", true
        )

        var channel: String = Preferences.getData("PUBNUB_CHANNEL", "")!!

        subscribe(channel)

        myReceiver = MyReceiver()

        locationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        // 12 minutes is 720000 ms. The request lives in the companion object, so every instance
        // shares the last value set, and it must be set before requestLocationUpdate().
        locationRequest = uiHelper.getLocationRequest(TimeUnit.MINUTES.toMillis(12))

        // Check if the Google Play Services installed
        if (!uiHelper.isPlayServicesAvailable(this)) {
            Toast.makeText(this, "Play Services did not installed!", Toast.LENGTH_SHORT)
                .show()
            finish()
        } else {
            // Play Services installed, request location updates
            requestLocationUpdate()
        }



        referenceTotalCount = FirebaseDatabase.getInstance().getReference("Users")
            .child(Preferences.getData("_ID", "")!!)

        // Reads the user's node once, not as a live listener. Only the firebase.database
        // onDataChange does work; the com.firebase.client overrides are empty.
        referenceTotalCount!!.addListenerForSingleValueEvent(object : ValueEventListener,
            com.firebase.client.ValueEventListener {
            override fun onCancelled(error: FirebaseError) {
            }

            override fun onDataChange(snapshot: com.firebase.client.DataSnapshot) {
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                // total_count keeps its previous value when "message_count" is absent.
                if (snapshot.child("message_count").exists()) {
                    total_count = snapshot.child("message_count").getValue().toString()

                    if (total_count.equals("0")) {
                        txt_chat_count.visibility = View.GONE
                    } else {

                        txt_chat_count.visibility = View.GONE
                        txt_chat_count.text = total_count
                    }
                }

            }

            override fun onCancelled(p0: DatabaseError) {
            }


        })

        executeTask(116, sendSessionParam(), this)

        image_active_responseell.setOnClickListener {
            routeFlag = false
            phoneTreeUserFlag = false
            selectedString = ""
            subscriptionPlanType = Preferences.getData("Subscription_plan", "")!!

            // plan_name1 without a rating of "5", or a blank plan, shows the dialog; any other
            // plan opens IRavanIncidentList. heavySubscriptionMessage must be initialised before
            // the first tap.
            if (subscriptionPlanType == getString(R.string.plan_name1) && Preferences.getData("rating", "") != "5") {
                showTwoButtonDialog(heavySubscriptionMessage)
            } else{
                if (subscriptionPlanType.isNullOrBlank()) {
                    showTwoButtonDialog(heavySubscriptionMessage)
                } else {
                   startNextActivity(IRavanIncidentList::class.java)

                }
            }


        }


        // The geofence branch runs only when the extra keyed by an empty string is non-empty.
        // "geofenceLat", "geofenceLng" and "geoFenceMessage" must then be present, and the
        // coordinates must be parseable doubles, or this throws.
        if (intent.getStringExtra("") == null || intent.getStringExtra("")?.isEmpty() == true) {

        } else {
            // get reference from intent
            geofenceNotifyLat = intent.getStringExtra("geofenceLat")
            geofenceNotifyLng = intent.getStringExtra("geofenceLng")
            val goofenceMessage = intent.getStringExtra("geoFenceMessage")

            setCenterOfMap(geofenceNotifyLat!!.toDouble(), geofenceNotifyLng!!.toDouble())

            addCircleObject()
            val mapImage =
                MapImageFactory.fromResource(getApplicationContext().resources, R.drawable.location_fav)

            val geoCoordinates = GeoCoordinates(geofenceNotifyLat!!.toDouble(), geofenceNotifyLng!!.toDouble())

            val mapMarker = MapMarker(geoCoordinates, mapImage)

            val metadata = Metadata()
            metadata.setString("description", goofenceMessage!!)
            mapMarker.metadata = metadata

            // The marker is added to the scene and also tracked in m_mapObjectList.
            map_fragment.mapScene.addMapMarker(mapMarker)
            m_mapObjectList.add(mapMarker)
        }

        //to set total chat count
        if (Preferences.getData("chat_count", 0) != 0) {
            count = Preferences.getData("chat_count", 0)
            updateChatBackground()

        }

        // Every broadcast refreshes the chat view; the context and intent are ignored.
        updateChatCountReceiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                updateChatView()
            }

        }

        setListener()

    }

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The location extra must be present, or the !! below throws.
            val myLocation =
                intent.getParcelableExtra<Location>(
                    "com.app.activatelocate.locationupdatesforegroundservice.location"
                )
            // The own position is always published. The other user's position is sent only while
            // routeFlag or phoneTreeUserFlag is set, and the incident button clears both.
            updateLocationOnPubnub(myLocation!!.latitude, myLocation.longitude)
            if (routeFlag || phoneTreeUserFlag) {
                sendOtherUserLocationOnPubnub()
            }
        }
    }
}
