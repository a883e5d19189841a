package com.app.activatelocate.ui.activity

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.location.Location
import android.os.CountDownTimer
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import android.widget.Toast

import com.app.activatelocate.R
import com.app.activatelocate.interface_.OnPositionUpdate
import com.app.activatelocate.interface_.SpinnerItemClickListner
import com.app.activatelocate.model.EmergencyContact.SeletedContacts
import com.app.activatelocate.model.favLocation.Keyword
import com.app.activatelocate.model.favLocation.SafeHouse
import com.app.activatelocate.model.mapsGroups.ChatMemberData
import com.app.activatelocate.model.nearByMe.nearbyme
import com.app.activatelocate.navigation.PositioningExample
import com.app.activatelocate.service.LocationUpdateService
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.CommonMethods
import com.app.activatelocate.util.ConnectionDetector
import com.app.activatelocate.util.TrackingHelper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.here.sdk.core.CustomMetadataValue
import com.here.sdk.core.GeoCircle
import com.here.sdk.core.Metadata
import com.here.sdk.gestures.TapListener
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapPolygon
import com.here.sdk.mapview.MapPolyline
import com.here.sdk.mapview.MapScheme
import com.here.sdk.mapview.MapView
import com.here.sdk.mapview.MapViewBase
import com.here.sdk.routing.RoutingEngine
import com.here.sdk.search.Place
import com.here.sdk.search.SearchCallback
import com.here.sdk.search.SearchEngine
import com.here.sdk.search.SearchError
import com.pubnub.api.Pubnub
import java.util.ArrayList
import java.util.HashMap
import okhttp3.RequestBody
import org.json.JSONObject
import unnamed.NotificationList
import unnamed.groupList

class LandingActivity : AppBaseActivity(), SpinnerItemClickListner, OnPositionUpdate, CommonMethods.DialogCallBack {
    private var count = 0;
    private var emergencyContact: ArrayList<String>? = null
    private var wakeLock: PowerManager.WakeLock? = null
    internal var mMarker: MapMarker? = null
    private var serviceInent: Intent? = null
    private var mBound = false
    private var mService: LocationUpdateService? = null

    private var statusReciever: BroadcastReceiver? = null
    private var updateChatCountReceiver: BroadcastReceiver? = null

    private var locationCallback: LocationCallback? = null
    var sosTimer: CountDownTimer? = null

    private var m_tap_marker: MapMarker? = null
    private var m_positionIndicatorFixed: MapMarker? = null
    private var positioningExample: PositioningExample? = null
    private var mapCirclePolygon: MapPolygon? = null
    private var circle: GeoCircle? = null

    var Markerbitmap: Bitmap? = null

    private var locationProviderClient: FusedLocationProviderClient? = null

    private var searchEngine: SearchEngine? = null
    private var routingEngine: RoutingEngine? = null
    var scheduleId: String? = ""
    var favloactionId: String? = ""
    var grouplistModel: ArrayList<groupList>? = null
    var keymodel: ArrayList<Keyword>? = null
    var model: ArrayList<SeletedContacts>? = null
    var safeHouseModel: ArrayList<SafeHouse>? = null
    var messageObject: JSONObject? = null

    var checkinLat: Double? = 0.0
    var checkinLong: Double? = 0.0
    var safeHouseId: String? = null
    var total_count: String? = "0"
    var contactSelected = false
    var otherUserTimer: CountDownTimer? = null
    var channelName: String? = ""
    var GeoFencename: String? = ""
    var fav_location_call: String? = ""
    /**
     * The timer length is 16000 ms (1 × 16000), so countdowns built from it run for 16 seconds.
     */
    private val timeCountInMilliSeconds: Long = (1 * 16000).toLong()
    private var mDetector = ConnectionDetector(this)
    var pubnubCallBack: Pubnub? = null
    var listner: SpinnerItemClickListner? = null

    var clickcount: Int? = 0;
    val m_mapObjectList = ArrayList<MapMarker>();
    private var alarmManager: AlarmManager? = null;
    var radius: String? = "";
    private var alertCountList: ArrayList<NotificationList>? = ArrayList();
    var reqTypeGeofence: String? = "";
    private var accessOption = "2"

    /**
     * The root reference is taken when the activity object is constructed, before onCreate runs.
     */
    private var refernec: DatabaseReference = FirebaseDatabase.getInstance().getReference()
    private var referenceTotalCount: DatabaseReference? = null
    private val nodeList = ArrayList<String>();
    private val nodeuserList = ArrayList<String>();
    internal val keywordlist = ArrayList<Keyword>();

    var groupNameGroupList: ArrayList<groupList>? = ArrayList();

    var nearMeUserList: ArrayList<nearbyme>? = ArrayList()
    var groupName: String? = "";
    var groupId: String? = "";
    var phoneTreeNo: String? = "";
    var otherUserId: String? = ""
    var currentLat: Double? = 0.0;
    var currentLong: Double? = 0.0;
    var keywordImage: String? = "";
    var GeoLocation_name: String? = "";
    var Geo_lat: String? = "";
    var Geo_lng: String? = "";
    var alertString: String? = ""

    var destLatitute: Double? = 0.0;
    var destLong: Double? = 0.0;

    var geofenceNotifyLat: String? = "";
    var geofenceNotifyLng: String? = "";


    var pos = 0;
    var updatePosition: Boolean = true;
    var sh_lat: Double? = 0.0;
    var sh_Long: Double? = 0.0;
    var safeHouseLocationName: String? = "";

    var memberChatList: ArrayList<ChatMemberData?>? = ArrayList();

    var previousLat: Double? = 0.0;
    var previousLong: Double? = 0.0;
    var previousDestLat: Double? = 0.0;
    var previousDestLong: Double? = 0.0;
    var safeHousePreviousTapLocation: String? = null;
    private var routeFlag: Boolean = false;
    private var phoneTreeUserFlag: Boolean = false;

    private var subScriptionMessage = "To access this feature, you will have to upgrade your plan to Basic." ;
    private var middleSubscriptionMessage = "To access this feature, you will have to upgrade your plan to Middleweight";
    private var heavySubscriptionMessage = "To access this feature, you will have to upgrade your plan to Overwatch";

    private var subscriptionPlanType = "";

    private var countryName = "";

    private var geofenceFlag: Boolean? = false;

    private var selectedString = "";

    private var canHitNotificationApi = true

    private var notification_type: String? = "";
    private var status = 1
    /**
     * Receivers registered with these filters get only broadcasts whose action is "status_update"
     * or "com.update.chat_count".
     */
    private var intentFilter = IntentFilter("status_update")
    private var chatIntentFilter = IntentFilter("com.update.chat_count")


    internal var phoneTreeUser = ""
    private var phoneTreeUserImage = ""

    var timer: CountDownTimer? = null;

    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast only succeeds when the service runs in this process and returns its
            // LocalBinder. A binder of any other type throws ClassCastException here.
            val binder = service as LocationUpdateService.LocalBinder
            mService = binder.getService(this@LandingActivity)
            // mBound is set before updates are requested, so the flag is already true when
            // requestLocationUpdates runs.
            mBound = true
            mService!!.requestLocationUpdates()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // The service reference is cleared together with the flag, so mService is null
            // whenever mBound is false.
            mService = null
            mBound = false
        }
    }

    private val uiHelper = TrackingHelper()

    // Places a marker for every search result and enables tapping on them.
    private val querySearchCallback = object : SearchCallback {
        override fun onSearchCompleted(searchError: SearchError?, list: MutableList<Place>?) {
            // On a search error only a toast is shown, and no markers are added for that search.
            if (searchError != null) {
                Toast.makeText(this@LandingActivity, "Search Error: " + searchError, Toast.LENGTH_SHORT).show()
                return
            }
            // The tap listener is installed on every successful search, replacing whatever
            // listener the map had.
            findViewById<MapView>(R.id.map_fragment).getGestures().setTapListener(mListener)
            // A null list with no error throws here, because the list is force-unwrapped.
            for (place in list!!) {
                val metadata = Metadata()
                Log.d("search result", place.title + " , " + place.distanceInMeters + " , " + place.address.addressText)
                // The key must match the one read back in the tap listener, or picked markers
                // yield no search result.
                metadata.setCustomValue("key_search_result", SearchResultMetadata(place))
                val geoCoordinates = place.geoCoordinates
                addPoiMapMarker(geoCoordinates!!, metadata)
            }
        }
    }

    private var mapScheme = MapScheme.NORMAL_DAY
    private val requestMap = HashMap<String, RequestBody>()
    private val mapPolylines: MutableList<MapPolyline> = ArrayList()

    internal val mListener = TapListener { touchPoint ->
        showProgressDialog(false)
        Log.d("tag", "on tap listener")
        // Only markers within a radius of 2.0 around the touch point are picked.
        findViewById<MapView>(R.id.map_fragment).pickMapItems(touchPoint, 2.0, object : MapViewBase.PickMapItemsCallback {
            override fun onPickMapItems(pickMapItemsResult: com.here.sdk.mapview.PickMapItemsResult?) {
                // The topmost picked marker carries the search result attached to it.
                val mapMarkerList = pickMapItemsResult?.markers
                // A tap that hits no marker, or a null result, ends here without logging anything.
                if (mapMarkerList.isNullOrEmpty()) {
                    return
                }
                // The safe cast gives null when a marker has no metadata, or carries a value that
                // is not a SearchResultMetadata. Such a marker is ignored.
                val searchResultMetadata = mapMarkerList[0].metadata?.getCustomValue("key_search_result") as? SearchResultMetadata
                if (searchResultMetadata != null) {
                    Log.d("search result", searchResultMetadata.getTag())
                }
            }
        })
    }

    // -------------------------------- RECEIVER FOR BROADCAST ------------------------------------------- //
    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The extra key must equal the one the broadcasting service uses. A missing extra
            // makes the force-unwrap below throw.
            val location = intent.getParcelableExtra<Location>(
                    "com.app.activatelocate.locationupdatesforegroundservice.location"
            )
            updateLocationOnPubnub(location!!.getLatitude(), location!!.getLongitude())
            // The other user's location is sent only while a route or a phone-tree user is active.
            // Own location is sent on every broadcast.
            if (getRouteFlag() || getPhoneTreeUserFlag()){
                sendOtherUserLocationOnPubnub();
            }
        }
    }
    private var myReceiver: MyReceiver? = null

    // Attaches a search result to a map marker.
    private class SearchResultMetadata(val searchResult: Place) : CustomMetadataValue {
        /**
         * The tag has the form "title,distance,address". For example, "Cafe,120,Main Street" is a
         * place 120 m away.
         */
        override fun getTag(): String {
            return searchResult.title + "," + searchResult.distanceInMeters + "," + searchResult.address.addressText
        }
    }


    private var pubnub: Pubnub? = null


    companion object {

        private val TAG = "LandingActivity"

        /**
         * Code used in requesting runtime permissions.
         */
        private const val MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 2200
        /**
         * This flag lives in the companion object, so it is shared by every LandingActivity
         * instance and outlives any single one.
         */
        var sosLongPress = false

        const val OTHER_USER_ID = "message_reply_id"

        /**
         * Reading this before it has been assigned throws UninitializedPropertyAccessException.
         */
        lateinit var locationRequest: LocationRequest
    }
}
