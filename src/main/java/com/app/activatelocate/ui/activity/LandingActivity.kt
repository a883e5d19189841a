package com.app.activatelocate.ui.activity

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Bitmap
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
import android.os.Bundle
import android.os.StrictMode
import android.view.View
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.util.GPSTracker
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.firebase.client.FirebaseError
import com.google.android.gms.location.LocationServices
import com.google.firebase.FirebaseApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.errors.InstantiationErrorException
import com.here.sdk.mapview.MapImageFactory
import kotlinx.android.synthetic.main.activity_landing.*
import java.util.concurrent.TimeUnit
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.app.activatelocate.navigation.NavigationActivity
import com.app.activatelocate.retrofitClient.ApiManager
import com.app.activatelocate.ui.PlacePiker.HereMapPlacePickerActivity
import com.app.activatelocate.ui.fragment.ActivateLocateCalendarActivity
import com.app.activatelocate.util.CircleTransform
import com.app.activatelocate.util.DialogUtil
import com.pubnub.api.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.IOException
import android.app.AlertDialog
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatSpinner
import com.goodiebag.pinview.Pinview
import com.here.sdk.core.GeoBox
import com.here.sdk.core.LanguageCode
import com.here.sdk.core.Point2D
import com.here.sdk.mapview.MapImage
import com.here.sdk.search.SearchOptions
import com.here.sdk.search.TextQuery
import de.hdodenhof.circleimageview.CircleImageView
import java.util.LinkedHashMap
import android.os.Build
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.app.activatelocate.model.EmergencyContact.EmergencyContactRequest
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
import com.app.activatelocate.service.AudioService
import com.app.activatelocate.ui.fragment.ChatsUersListFragment
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import android.graphics.Rect
import android.text.TextUtils
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.activatelocate.adapter.GroupNameAdapter
import com.app.activatelocate.adapter.ImageAdapter
import com.app.activatelocate.adapter.NearMeAdapter
import com.app.activatelocate.adapter.SafeHouseAdapter
import com.app.activatelocate.adapter.SpinnerCustomeAdapter
import com.app.activatelocate.model.BaseResponse
import com.app.activatelocate.model.EmergencyContact.EmergencyContactResponse
import com.app.activatelocate.model.Geofencing.GeofenceGetResponse
import com.app.activatelocate.model.IncidentModel.IncidenetResponse
import com.app.activatelocate.model.NotificationModel.NotificationResponse
import com.app.activatelocate.model.favLocation.GetScheduleResponse
import com.app.activatelocate.model.favLocation.ResponseGetFavLoaction
import com.app.activatelocate.model.favLocation.ResponseSafeHouseLocation
import com.app.activatelocate.model.mapsGroups.GroupListResponse
import com.app.activatelocate.model.mapsGroups.GroupMemberResponse
import com.app.activatelocate.model.nearByMe.ResponseNearByContact
import com.app.activatelocate.model.profile.profileResponse
import com.app.activatelocate.model.sos.KeywordResponse
import com.app.activatelocate.model.sos.ResendSosResponse
import com.app.activatelocate.model.sos.SosResponse
import okhttp3.ResponseBody
import androidx.core.app.ActivityCompat
import com.app.activatelocate.model.profile.profile
import com.here.sdk.core.Color
import com.here.sdk.core.GeoPolygon
import com.here.sdk.core.GeoPolyline
import com.here.sdk.routing.CarOptions
import com.here.sdk.routing.Maneuver
import com.here.sdk.routing.ManeuverAction
import com.here.sdk.routing.Route
import com.here.sdk.routing.Section
import com.here.sdk.routing.Waypoint
import android.graphics.Typeface
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import com.app.activatelocate.util.IPositiveNegativeListener
import com.firebase.client.Firebase
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.here.sdk.core.Location
import com.pubnub.api.PubnubError
import com.pubnub.api.PubnubException
import unnamed.NewContent
import android.os.AsyncTask
import androidx.constraintlayout.widget.ConstraintLayout

class LandingActivity : AppBaseActivity(), SpinnerItemClickListner, OnPositionUpdate, CommonMethods.DialogCallBack {
    /**
     * Unread chat count behind the chat badge. onCreate seeds it from the "chat_count" preference,
     * updateChatView adds one for each "com.update.chat_count" broadcast and saves it back, and
     * updateChatBackground hides the badge while it is 0.
     */
    private var count = 0;
    /**
     * Names shown by the phone-tree spinner, rebuilt from model on every task-111 response with
     * the "Select Contact" placeholder first. tv_back_phonetree treats a size below 1 as "no
     * contacts loaded" and restarts the screen instead of restoring the favourite-location view.
     */
    private var emergencyContact: ArrayList<String>? = null
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * While this is null, a matching phone-tree PubNub message clears the map and builds a fresh
     * contact marker; once it is set, later messages only move its coordinates.
     */
    internal var mMarker: MapMarker? = null
    /**
     * Intent that onStart uses to bind LocationUpdateService; onDestroy passes the same intent to
     * stopService, so onStart must have run before onDestroy.
     */
    private var serviceInent: Intent? = null
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop; onStop unbinds only
     * while it is true, which keeps unbindService from running twice.
     */
    private var mBound = false
    /**
     * Bound LocationUpdateService. It is assigned only in onServiceConnected, which runs after
     * bindService returns, so any code that uses it before then must allow for null.
     */
    private var mService: LocationUpdateService? = null

    /**
     * Reloads the alert count (task 116) whenever a "status_update" broadcast arrives while the
     * screen is resumed.
     */
    private var statusReciever: BroadcastReceiver? = null
    /**
     * Adds one to the chat badge on each chat-count broadcast; it is registered in onResume and
     * removed in onPause.
     */
    private var updateChatCountReceiver: BroadcastReceiver? = null
    /**
     * Fused-provider callback that keeps currentLat/currentLong fresh. Because it is lateinit,
     * createLocationCallback must run before requestLocationUpdate hands it to the provider, and
     * onCreate keeps that order.
     */
    private lateinit var locationCallback: LocationCallback
    /**
     * Five-second SOS countdown started by the third SOS tap. SOScancelDialog cancels it when the
     * disarm PIN is entered; if it runs out, AudioService starts and SOS is enabled on the server.
     */
    var sosTimer: CountDownTimer? = null
    /**
     * Marker dropped where the user taps while placing a safe house or geofence. onPositionChanged
     * replaces it on each new tap, and the task-236 response removes it after a geofence is saved.
     */
    var m_tap_marker: MapMarker? = null
    private var m_positionIndicatorFixed: MapMarker? = null


    /**
     * Created once, inside the loadScene callback of setupMapFragmentView, and reused after that.
     * Scene loading is asynchronous, so every use outside that callback checks isInitialized
     * first.
     */
    private lateinit var positioningExample: PositioningExample
    /**
     * Filled geofence circle drawn by addCircleObject. removeCircle checks isInitialized so it can
     * run before any circle was drawn; only the most recently drawn polygon is held here.
     */
    private lateinit var mapCirclePolygon: MapPolygon
    /**
     * Geometry of the current geofence circle; the task-236 response checks it for null to decide
     * whether removeCircle should run.
     */
    private var circle: GeoCircle? = null

    /**
     * Last bitmap handed to a Picasso target (notification sender, contact or incident icon). The
     * PubNub handler scales and reuses it to redraw the tracked contact when no fresh image is
     * loaded.
     */
    var markerbitmap: Bitmap? = null

    /**
     * Fused location client; requestLocationUpdate registers locationCallback on it with the
     * 12-minute locationRequest on the caller's looper.
     */
    private lateinit var locationProviderClient: FusedLocationProviderClient
    /**
     * HERE search engine used by the viewport text search and both reverse-geocoding helpers. If
     * its constructor fails in onCreate the error is only logged, whereas a RoutingEngine failure
     * is rethrown.
     */
    private lateinit var searchEngine: SearchEngine
    /**
     * HERE routing engine used by createRoute. A construction failure in onCreate is rethrown as a
     * RuntimeException carrying the error name.
     */
    private lateinit var routingEngine: RoutingEngine
    /**
     * Id of the schedule shown in the check-in panel. The task-234 response writes the id of the
     * last schedule it iterates, and userCheckinParam sends it with task 235.
     */
    var scheduleId: String? = ""
    /**
     * Id of the favourite location to delete; removeLocationParam sends it together with the
     * session token.
     */
    var favloactionId: String = ""
    /**
     * Groups from task 244 with a "Select Group" placeholder inserted at index 0, so spinner
     * positions map straight onto this list.
     */
    var grouplistModel: ArrayList<groupList>? = null
    /**
     * Keywords from task 224 with a "Select Options" placeholder at index 0; keywordlist holds the
     * same entries for the keyword adapter.
     */
    var keymodel: ArrayList<Keyword>? = null
    /**
     * Emergency contacts from task 111 with a "Select Contact" entry at index 0. In phone-tree and
     * contact modes the spinner position indexes this list directly.
     */
    var model: ArrayList<SeletedContacts>? = null
    /**
     * Safe houses from the safe-house list task, with a placeholder at index 0 whose coordinates
     * are empty strings so it is never drawn.
     */
    var safeHouseModel: ArrayList<SafeHouse>? = null

    /**
     * Last JSON payload published to PubNub. The 60-second timer in setListener republishes it,
     * and it does so only once a publish helper has stored a message here.
     */
    private  var messageObject: JSONObject? = null

    /**
     * Coordinates of the upcoming schedule from task 234. A successful check-in (task 235) routes
     * to them and copies them into destLatitute/destLong.
     */
    var checkinLat: Double? = 0.0
    var checkinLong: Double? = 0.0

    /**
     * Id of the selected safe house. setSafeHouseId maps null to "", and removeSafeHouseParam
     * sends it with the delete request.
     */
    private var safeHouseId: String = ""
    /**
     * Server-side unread count read once from Users/<id>/message_count; chatListSetup resets it to
     * "0" when the chat list opens.
     */
    var total_count: String? = "0"
    /**
     * Written through setContactSelected; the keyword branch of the spinner sets it to false
     * before it draws a keyword marker.
     */
    @JvmField
    var contactSelected = false
    /**
     * Timer built in onCreate whose length depends on the plan: 3,600,000 ms (one hour) for
     * plan_name1, and 24,000 ms (24 s) for any other value, including no plan.
     */
    var otherUserTimer: CountDownTimer? = null
    /**
     * Channel recorded by updateLocation and publishLocation; the publish itself always goes to
     * the "SERVER_CHANNEL" preference.
     */
    var channelName: String? = ""
    /**
     * Name of the last geofence typed in the form; the task-236 response shows it in
     * tv_geo_location_name after the form fields are cleared.
     */
    var GeoFencename: String? = ""
    /**
     * Phone number used by img_call and img_chat. Null or blank shows "Number not found." instead
     * of starting a call or an SMS; the notification, contact and safe-house views overwrite it.
     */
    private var fav_location_call: String? = null
    /**
     * SOS countdown length: 5 * 1000 = 5000 ms, ticking every 1000 ms, so textViewTime shows the
     * whole seconds left (millisUntilFinished / 1000) before the alarm starts.
     */
    private val timeCountInMilliSeconds: Long = 5 * 1000
    /**
     * Checked once in onCreate; without a connection the map lifecycle, engines, timers and first
     * requests are skipped and the SOS button is disabled.
     */
    private var mDetector = ConnectionDetector(this)
    var pubnubCallBack: Pubnub? = null
    /**
     * Item-click listener passed to the keyword, near-me, group and safe-house adapters; onCreate
     * points it at this activity.
     */
    var listner: SpinnerItemClickListner? = null

    /**
     * SOS tap counter. Only the third tap starts the countdown; other taps show the hint toast,
     * and SOScancelDialog resets it to 0 after a correct PIN.
     */
    var clickcount: Int? = 0;
    /**
     * Every marker this screen adds must also be added here, because cleanMap removes markers only
     * through this list.
     */
    val m_mapObjectList = ArrayList<MapMarker>();
    private var alarmManager: AlarmManager? = null;
    var radius: String? = "";
    /**
     * Notification entries from the last task-116 response whose count was not zero.
     */
    private var alertCountList: ArrayList<NotificationList>? = ArrayList();
    /**
     * Geofence request type sent with a save: the task-237 response sets "1" when a geofence
     * exists and "0" when none does, and the task-236 response sets "1" after saving.
     * tv_cancel_geo returns to the edit/delete panel only for "1".
     */
    var reqTypeGeofence: String? = "";
    /**
     * Mode code shared by the spinner listener, getEmergencyContact and the PubNub handler: "2"
     * phone tree (default), "3" track and trace, "1" groups, "4" safe-house tap mode or an
     * incident notification, "0" the safe-house list. PubNub positions from other senders are
     * applied only in "2", and geofence arrays are skipped in "4".
     */
    private var accessOption = "2"

    /**
     * Root of the Realtime Database; setListener attaches the value listener that fills nodeList.
     */
    private var rootReference: DatabaseReference = FirebaseDatabase.getInstance().getReference()
    /**
     * Points at Users/<own _ID>. onCreate reads message_count from it once, and chatListSetup
     * overwrites the node with a fresh UserModel.
     */
    private var referenceTotalCount: DatabaseReference? = null
    /**
     * String forms of root snapshots collected by the root listener and saved under the
     * "nodeDataList" preference.
     */
    private val nodeList = ArrayList<String>();
    private val nodeuserList = ArrayList<String>();
    /**
     * Rows of the keyword adapter. Task 224 fills it, task 239 clears it, and the track-and-trace
     * spinner branch uses its size to tell keyword rows from near-me or contact rows.
     */
    internal val keywordlist = ArrayList<Keyword>();

    /**
     * Backing list of the group spinner; the task-244 response refills it from grouplistModel.
     */
    var groupNameGroupList: ArrayList<groupList>? = ArrayList();

    /**
     * Nearby users from task 239 with a "Select Near By User" placeholder at index 0; picking the
     * placeholder only clears the map.
     */
    var nearMeUserList: ArrayList<nearbyme>? = ArrayList()
    /**
     * Name of the group picked in the spinner; view_details and tv_group_chat pass it, with
     * groupId, to the next screen.
     */
    private var groupName: String? = null

    private var groupId: String? = null

    /**
     * Mobile number of the picked phone-tree contact; tv_phone_call dials it, getParamsPhoneTree
     * sends it and the other-user PubNub message carries it.
     */
    private var phoneTreeNo: String? = ""


    /**
     * User id of the picked phone-tree contact. The PubNub handler follows messages whose "sender"
     * equals it, and RavanChatSetup sends an invitation (task 118) instead of opening a chat when
     * it is blank.
     */
    private var otherUserId: String? = null
    /**
     * Own latitude. 0.0 together with currentLong 0.0 means no fix yet, which
     * createLocationCallback checks to detect the first fix and sendLocationOnPubnub checks before
     * publishing.
     */
    @JvmField
    var currentLat: Double? = 0.0;
    @JvmField
    var currentLong: Double? = 0.0;
    /**
     * Image URL of the picked keyword; the keyword branch draws a marker only when it is not
     * blank.
     */
    private var keywordImage: String? = null
    var GeoLocation_name: String? = "";
    var Geo_lat: String? = "";
    var Geo_lng: String? = "";
    /**
     * Geofence trigger direction. The radio group writes the enter/exit resource strings, the
     * task-237 response writes the server's alertStatus, and the PubNub handler compares it with
     * "Enter" and "Exit".
     */
    var alertString: String? = ""

    /**
     * Destination latitude shown on the map and passed to NavigationActivity by img_go; 0.0 means
     * no destination, which the phone-tree tile checks before redrawing the contact.
     */
    @JvmField
    var destLatitute: Double? = 0.0;
    @JvmField
    var destLong: Double? = 0.0;

    /**
     * Centre sent with a geofence alert intent; onCreate centres the map on it and places a
     * location_fav marker there.
     */
    var geofenceNotifyLat: String? = "";
    var geofenceNotifyLng: String? = "";


    /**
     * Spinner position of the last picked phone-tree contact; 0, the placeholder row, makes the
     * keyword marker use the user's own position instead.
     */
    private var pos = 0
    var updatePosition: Boolean = true;
    /**
     * Coordinates of the tapped safe-house spot. reverseGeocode zeroes them before searching and
     * sets them only on success, so they stay 0.0 while a lookup is pending or after it fails;
     * addSafeHouseparam sends them.
     */
    var sh_lat: Double? = 0.0;
    var sh_Long: Double? = 0.0;
    /**
     * Country of the last reverse-geocoded tap, compared with safeHousePreviousTapLocation.
     */
    var safeHouseLocationName: String? = "";
    /**
     * Members of the selected group handed to GroupChatActivity; the task-245 response clears and
     * refills it.
     */
    private var memberChatList: ArrayList<ChatMemberData> = ArrayList()

    var previousLat: Double? = 0.0;
    var previousLong: Double? = 0.0;
    /**
     * Latitude of the previous PubNub destination; the handler clears the map only when a new
     * latitude differs from it.
     */
    @JvmField
    var previousDestLat: Double? = 0.0;
    @JvmField
    var previousDestLong: Double? = 0.0;
    /**
     * Address of the last safe-house tap. reverseGeocode compares it with the new result's country
     * and does nothing further when the two are equal.
     */
    var safeHousePreviousTapLocation: String? = null;
    /**
     * Set true after createRoute succeeds and cleared by mode changes. While true, each service
     * location broadcast also publishes the contact's data, and PubNub updates recalculate the
     * route.
     */
    private var routeFlag: Boolean = false;
    /**
     * Set when a phone-tree contact is picked. While true, location broadcasts publish the
     * contact's data and PubNub messages from otherUserId move the contact marker.
     */
    private var phoneTreeUserFlag: Boolean = false;

    /**
     * Messages shown by the upgrade dialogs when a feature is locked by the current plan.
     */
    private var subScriptionMessage = "To access this feature, you will have to upgrade your plan to Basic." ;
    private var middleSubscriptionMessage = "To access this feature, you will have to upgrade your plan to Middleweight";
    private var heavySubscriptionMessage = "To access this feature, you will have to upgrade your plan to Overwatch";

    /**
     * Plan name from the "Subscription_plan" preference, re-read by several handlers before they
     * gate a feature. "" means no plan, and plan_name1 to plan_name4 are compared as resource
     * strings. A "rating" preference of "5" opens several gated features whatever the plan.
     */
    private var subscriptionPlanType = "";

    /**
     * Country of the first fix, found by triggerRevGeocodeRequest and sent to the server with task
     * 114.
     */
    private var countryName = "";

    /**
     * Set true when a geofence notification is sent and back to false when its task-242 response
     * arrives.
     */
    private var geofenceFlag: Boolean? = false;

    /**
     * Current mode label, compared with resource strings and with literals such as "Notification",
     * "GeoFencingTap" and "Save Safe House/Locations". Map taps, the save-location form and
     * spinner picks all branch on it.
     */
    @JvmField
    var selectedString = "";

    /**
     * Throttle for geofence notifications: cleared when one is sent and set back 1000 ms later on
     * the main thread, so geofences crossed within that second send nothing.
     */
    private var canHitNotificationApi = true

    private var notification_type: String? = "";
    private var status = 1
    /**
     * Filter for the "status_update" broadcast registered with statusReciever in onResume.
     */
    private var intentFilter = IntentFilter("status_update")
    /**
     * Filter for the chat-count broadcast registered with updateChatCountReceiver in onResume.
     */
    private var chatIntentFilter = IntentFilter("com.update.chat_count")

    /**
     * Display name of the picked phone-tree contact; it labels the call panel and goes into the
     * other-user PubNub message.
     */
    var phoneTreeUser: String? = ""


    /**
     * Image URL of the picked phone-tree contact. Blank means the default ic_marker is drawn at
     * once; otherwise the marker waits for Picasso to load this image.
     */
    private var phoneTreeUserImage: String? = ""

    /**
     * 60-second republish timer built in setListener; onPause cancels it and onDestroy cancels it
     * again.
     */
    private var timer: CountDownTimer? = null

    /**
     * Connection used by both bindService calls. On connect it stores the service, marks it bound
     * and starts the service's location updates, whose broadcasts MyReceiver handles.
     */
    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as LocationUpdateService.LocalBinder
            mService = binder.getService(this@LandingActivity)
            mBound = true
            mService!!.requestLocationUpdates()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mService = null
            mBound = false
        }
    }

    /**
     * Helper that builds the location request and checks permission, provider state and Play
     * Services.
     */
    private val uiHelper = TrackingHelper()

    // Places a marker for every search result and enables tapping on them.
    private val querySearchCallback = object : SearchCallback {
        // An error ends the search with a toast; otherwise every place becomes a tappable POI
        // marker tracked in m_mapObjectList, carrying its SearchResultMetadata.
        override fun onSearchCompleted(searchError: SearchError?, list: MutableList<Place>?) {
            if (searchError != null) {
                Toast.makeText(this@LandingActivity, "Search Error: " + searchError, Toast.LENGTH_SHORT).show()
                return
            }
            // Reinstalls mListener so taps on these new markers go to LandingMapItemsCallback.
            findViewById<MapView>(R.id.map_fragment).getGestures().setTapListener(mListener)
            for (place in list!!) {
                val metadata = Metadata()
                Log.d("search result", place.title + " , " + place.distanceInMeters + " , " + place.address.addressText)
                metadata.setCustomValue("key_search_result", SearchResultMetadata(place))
                val geoCoordinates = place.geoCoordinates
                addPoiMapMarker(geoCoordinates!!, metadata)
            }
        }
    }

    /**
     * Scheme remembered across scene reloads, so recentring, the first resume and the first fix
     * keep the user's choice from the map-type dialog.
     */
    private var mapScheme = MapScheme.NORMAL_DAY

    /**
     * Single map reused by getDataSendSos; each call overwrites the same four keys and returns
     * this same map object.
     */
    private val requestMap = HashMap<String, RequestBody>()
    /**
     * Route polylines currently on the map; clearRoute removes them, and cleanMap calls clearRoute
     * only when markers are tracked.
     */
    private val mapPolylines: MutableList<MapPolyline> = ArrayList()

    /**
     * Hides the marker details panel and its buttons, then asks the map for items within 2.0 of
     * the touch point; LandingMapItemsCallback receives whatever is picked.
     */
    internal val mListener = TapListener { touchPoint ->
        showProgressDialog(false)
        Log.d("tag", "on tap listener")
        findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_show_markerdata_btn).visibility = View.GONE
        findViewById<MapView>(R.id.map_fragment).pickMapItems(touchPoint, 2.0, LandingMapItemsCallback(this))
    }

    // -------------------------------- RECEIVER FOR BROADCAST ------------------------------------------- //
    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reads the android.location.Location parcelable stored under this extra key of the
            // broadcast.
            val location = intent.getParcelableExtra<android.location.Location>(
                    "com.app.activatelocate.locationupdatesforegroundservice.location"
            )
            // Publishes the own position for plan_name3, then also publishes the contact's data
            // when a route or a phone-tree contact is active.
            updateLocationOnPubnub(location!!.getLatitude(), location!!.getLongitude())
            if (getRouteFlag() || getPhoneTreeUserFlag()){
                sendOtherUserLocationOnPubnub();
            }
        }
    }
    private var myReceiver: MyReceiver? = null

    // Attaches a search result to a map marker.
    private class SearchResultMetadata(val searchResult: Place) : CustomMetadataValue {
        /**
         * Joins title, distance and address with commas into the marker's tag.
         */
        override fun getTag(): String {
            return searchResult.title + "," + searchResult.distanceInMeters + "," + searchResult.address.addressText
        }
    }


    /**
     * PubNub client built in onCreate from the publish and subscribe key preferences; subscribe,
     * both publish helpers and the 60-second timer all use it.
     */
    private var pubnub: Pubnub? = null


    /**
     * Setting this zooms the camera at once; the setter is exposed to Java as zoomCamera.
     */
    var cameraZoom = 0.0
        @JvmName("zoomCamera") set(value) {
            field = value
            setCameraZoom(value)
        }
    /**
     * Session-token-only request, exposed to Java as sostData().
     */
    val sostData: ResendSosOtpRequest
        @JvmName("sostData") get() = getSostData()

    /**
     * Accessors that let helper classes outside this activity read and change the screen's state.
     */
    fun getMessageObject() = messageObject
    fun getTimer() = timer
    fun getRouteFlag() = routeFlag
    fun getPhoneTreeUserFlag() = phoneTreeUserFlag
    fun getSelectedString() = selectedString
    fun setSelectedString(value: String) { selectedString = value }
    fun getCurrentLat() = currentLat
    fun getCurrentLong() = currentLong
    fun getPhoneTreeNo() = phoneTreeNo
    fun setOtherUserId(id: String?) { otherUserId = id }
    fun getDestLatitute() = destLatitute
    fun getDestLong() = destLong
    fun setDestLatitute(value: Double) { destLatitute = value }
    fun setDestLong(value: Double) { destLong = value }
    fun setPreviousDestLat(value: Double) { previousDestLat = value }
    fun setPreviousDestLong(value: Double) { previousDestLong = value }
    fun getKeywordImage() = keywordImage
    fun setKeywordImage(image: String?) { keywordImage = image }
    fun setContactSelected(value: Boolean) { contactSelected = value }
    fun setGroupName(name: String?) { groupName = name }
    fun setGroupId(id: String?) { groupId = id }
    fun setSafeHouseId(id: String?) { safeHouseId = id ?: "" }
    fun setFav_location_call(phone: String?) { fav_location_call = phone }
    fun setGeofenceFlag(value: Boolean) { geofenceFlag = value }
    /**
     * Int overload for distances from getDistanceFromTwoLocation; for example 500 gives
     * 500/1000*0.621, about 0.31.
     */
    fun getMiles(distance: Int): String = getMiles(distance.toDouble())
    /**
     * Deleting a geofence sends the same session-only request as getSostData.
     */
    fun deltegeofenceParam() = getSostData()

    companion object {

        private val TAG = "LandingActivity"

        /**
         * Code used in requesting runtime permissions.
         */
        private const val MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 2200
        // STAND-TO state. Because it lives in the companion object it survives when this screen
        // restarts itself, and several navigation handlers only show an alert while it is true.
        var sosLongPress = false

        // Same text as the extra key RavanChatSetup passes to ChatKotlin.
        const val OTHER_USER_ID = "message_reply_id"

        // Set in onCreate to a 12-minute interval before requestLocationUpdate reads it.
        lateinit var locationRequest: LocationRequest
    }


    /**
     * Builds the screen in dependency order: layout, Firebase sign-in, location callback, then the
     * online-only map setup and requests, PubNub, receivers, the optional geofence alert and
     * finally the view listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be inflated before any synthetic view property below is read.
        setContentView(R.layout.activity_landing)

        // Starts anonymous Firebase sign-in; it completes asynchronously and none of the steps
        // below wait for it.
        signInAnonymously()

        // Binds the location service and builds locationCallback; requestLocationUpdate further
        // down needs the callback to exist.
        createLocationCallback()

        locate_icon.setBackgroundResource(R.drawable.map_location_logo)
        // Seeds the position from GPSTracker so the map can centre before the first fused fix;
        // without it the position stays 0.0/0.0 until that fix.
        if (GPSTracker(this).canGetLocation()) {
            currentLat = GPSTracker(this).latitude
            currentLong = GPSTracker(this).longitude
        }

        // Everything map- and network-related is skipped offline, leaving only the no-internet
        // alert, a disabled SOS button and a hidden spinner.
        if (mDetector!!.isConnectingToInternet) {

            // Forwards onCreate to the HERE MapView, which needs it before it can render.
            map_fragment.onCreate(savedInstanceState)

            // Shows a notification's sender or incident when the launch intent carries a "type"
            // extra.
            NotificationDataShowOnMap()

            // Task 111 loads emergency contacts for the default phone-tree option "2"; task 112
            // loads the profile, which refreshes the stored plan.
            executeTask(111, getEmergencyContact(), this)
            executeTask(112, getRequestData(), this)

            // Uses the plan stored before this launch, because the task-112 response updates the
            // preference only later.
            subscriptionPlanType = Preferences.getData("Subscription_plan", "")!!
            var MILLI_SECONDS: Long
            // Chooses the OnCreateTimer length: 3,600,000 ms for plan_name1, 24,000 ms for any
            // other value.
            if (subscriptionPlanType == getString(R.string.plan_name1)) {
                MILLI_SECONDS = 3600000
            } else {
                MILLI_SECONDS = 24000
            }

            otherUserTimer = OnCreateTimer(MILLI_SECONDS, this)
            otherUserTimer!!.start()

            // A SearchEngine failure is only logged, so searchEngine may stay unset; a
            // RoutingEngine failure below aborts onCreate instead.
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
            // Offline: alert the user and disable the SOS button and spinner instead of building
            // the map.
            showAlert(
                this, getString(R.string.no_internet),
                getString(R.string.internet_toast)
            )
            locate_icon.isEnabled = false
            edit_select_contact.visibility = View.GONE
        }

        // Initialises the spinner name list and the adapter item listener used by later responses
        // and adapters.
        emergencyContact = ArrayList()
        listner = this
        updatePosition = true

        // permitAll lifts StrictMode's checks for this thread, so disk and network calls on the
        // main thread are not flagged.
        val policy =
            StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        img_alert.setBackgroundResource(R.drawable.alet)

        // Launched from a schedule notification: load schedules (task 234) so the check-in panel
        // appears.
        if (!intent.getStringExtra("schedule").isNullOrEmpty()) {

            executeTask(234, getSostData(), this)

        }

        FirebaseApp.initializeApp(applicationContext)

        // Shows the cached profile image with disk and memory caching turned off, so a changed
        // image is fetched again.
        if (Preferences.getData("USER_PROFILE_IMAGE", "") != "") {
            Glide.with(this)
                .load(Preferences.getData("USER_PROFILE_IMAGE", ""))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.profile)
                .into(img_profile)

        }

        // PubNub keys come from preferences stored elsewhere; empty values are passed through
        // unchanged.
        var pub = Preferences.getData("PUBNUB_PUBLISH_KEY", "")
        var sub = Preferences.getData("PUBNUB_SUBSCRIBE_KEY", "")

        pubnub = Pubnub(
            pub,
            sub, "", true
        )

        // subscribe reads the PUBNUB_CHANNEL preference itself, so this value is not what decides
        // the channel.
        var channel: String = Preferences.getData("PUBNUB_CHANNEL", "")!!

        subscribe(channel)

        // Receivers are created here but registered in onResume.
        myReceiver = MyReceiver()
        // A "status_update" broadcast reloads the alert count with task 116.
        statusReciever = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                executeTask(116, sendSessionParam(), this@LandingActivity)
            }
        }

        locationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        // Twelve minutes, 720,000 ms, between fused updates.
        locationRequest = uiHelper.getLocationRequest(TimeUnit.MINUTES.toMillis(12))

        // Check if the Google Play Services installed
        if (!uiHelper.isPlayServicesAvailable(this)) {
            // Without Play Services the activity finishes here, before any location updates are
            // requested.
            Toast.makeText(this, "Play Services did not installed!", Toast.LENGTH_SHORT)
                .show()
            finish()
        } else {
            // Play Services installed, request location updates
            requestLocationUpdate()
        }



        // Reads message_count once; later server changes need another read.
        referenceTotalCount = FirebaseDatabase.getInstance().getReference("Users")
            .child(Preferences.getData("_ID", "")!!)

        // The object implements both the legacy and the current ValueEventListener interfaces;
        // only the current-API overloads do any work.
        referenceTotalCount!!.addListenerForSingleValueEvent(object : ValueEventListener,
            com.firebase.client.ValueEventListener {
            override fun onCancelled(error: FirebaseError) {
            }

            override fun onDataChange(snapshot: com.firebase.client.DataSnapshot) {
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.child("message_count").exists()) {
                    total_count = snapshot.child("message_count").getValue().toString()

                    // The visible badge is driven by updateChatBackground from the local
                    // chat_count; this read only stores the server value in total_count and the
                    // view's text.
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

        // Task 116 loads the alert list and its count.
        executeTask(116, sendSessionParam(), this)

        // Incident list: plan_name1 needs a "rating" of "5", a blank plan always gets the upgrade
        // dialog, and any other plan opens IRavanIncidentList. Route and phone-tree tracking are
        // switched off first.
        image_active_responseell.setOnClickListener {
            routeFlag = false
            phoneTreeUserFlag = false
            selectedString = ""
            subscriptionPlanType = Preferences.getData("Subscription_plan", "")!!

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


        // A non-empty extra under the empty key marks a geofence alert launch; its centre and
        // message then come from the named extras.
        if (intent.getStringExtra("") == null || intent.getStringExtra("")?.isEmpty() == true) {

        } else {
            // get reference from intent
            geofenceNotifyLat = intent.getStringExtra("geofenceLat")
            geofenceNotifyLng = intent.getStringExtra("geofenceLng")
            val geofenceMessage = intent.getStringExtra("geoFenceMessage")

            setCenterOfMap(geofenceNotifyLat!!.toDouble(), geofenceNotifyLng!!.toDouble())

            addCircleObject()
            // Marker for the alert location, carrying the message under "description" and tracked
            // so that cleanMap removes it.
            val mapImage =
                MapImageFactory.fromResource(getApplicationContext().resources, R.drawable.location_fav)

            val geoCoordinates = GeoCoordinates(geofenceNotifyLat!!.toDouble(), geofenceNotifyLng!!.toDouble())

            val mapMarker = MapMarker(geoCoordinates, mapImage)

            val metadata = Metadata()
            metadata.setString("description", geofenceMessage!!)
            mapMarker.metadata = metadata

            map_fragment.mapScene.addMapMarker(mapMarker)
            m_mapObjectList.add(mapMarker)
        }

        //to set total chat count
        if (Preferences.getData("chat_count", 0) != 0) {
            count = Preferences.getData("chat_count", 0)
            updateChatBackground()

        }

        // Built here and registered in onResume together with the other two receivers.
        updateChatCountReceiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                updateChatView()
            }

        }

        // Wires every click and spinner handler; it runs last so that the fields and views it
        // reads are already set.
        setListener()

    }

    /**
     * Starts the screen without finishing this one and without extra flags.
     */
    override fun startNextActivity(className: Class<*>) {
        val todetail = Intent(this, className)
        startActivity(todetail)
    }

    /**
     * Stored by a phone-tree spinner pick and read by the keyword marker code to find the contact.
     */
    fun setPos(pos: Int) {
        this.pos = pos
    }

    fun getPos(): Int {
        return pos
    }

    fun setRouteFlag(routeFlag: Boolean) {
        this.routeFlag = routeFlag
    }


    fun setPhoneTreeUserFlag(phoneTreeUserFlag: Boolean) {
        this.phoneTreeUserFlag = phoneTreeUserFlag
    }


    private fun setPhoneTreeNo(mobile: String?) {
        phoneTreeNo = mobile
    }
    /**
     * Attaches all view handlers. Most of them switch mode by setting selectedString and
     * accessOption, clearing the map and queuing a task whose response onSuccess renders.
     */
    private fun setListener() {
        // Map-type dialog; blocked while STAND-TO is on.
        tv_map_type.setOnClickListener {
            if (!sosLongPress) {
                val dialog = Dialog(this)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

                // set desired width and height here
                dialog.window!!.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
                dialog.setContentView(R.layout.maps_types)

                dialog.setCanceledOnTouchOutside(true)
                dialog.setCancelable(true)
                dialog.show()

                val img_default = dialog.findViewById<ImageView>(R.id.img_default)
                val img_satellite = dialog.findViewById<ImageView>(R.id.img_satellite)
                val img_road = dialog.findViewById<ImageView>(R.id.img_road)
                // Each choice maps to a scheme: satellite to SATELLITE, normal to NORMAL_DAY and
                // road to HYBRID_DAY; mapView then reloads the scene.
                img_satellite.setOnClickListener {
                    mapView(getString(R.string.satellite_map))
                    dialog.dismiss()
                }

                img_default.setOnClickListener {
                    mapView(getString(R.string.normal_map))
                    dialog.dismiss()
                }
                img_road.setOnClickListener {
                    mapView(getString(R.string.road_map))
                    dialog.dismiss()
                }
            } else {
                showAlert(this, "STAND-TO","Please long tap on SOS button to deactivate STAND-TO mode")
            }
        }
        // A long press toggles STAND-TO for any non-empty plan other than plan_name1.
        locate_icon.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                subscriptionPlanType =
                    Preferences.getData("Subscription_plan", "")!!
                Log.d("type", subscriptionPlanType!!)
                if (subscriptionPlanType != "" && subscriptionPlanType != getString(R.string.plan_name1)) {
                    // Toggle STAND-TO mode after a short delay
                    Handler(Looper.getMainLooper()).postDelayed({
                        // If STAND-TO is off it is turned on locally and task 113 sends the SOS
                        // multipart; if it is on, task 256 asks the server to disable it and only
                        // a "disabled" reply clears it.
                        if (sosLongPress == false) {
                            locate_icon.setBackgroundResource(R.drawable.sos_pressed)
                            stand_to.visibility = View.VISIBLE
                            sosLongPress = true
                            selectedString = ""
                            executeTask(
                                113,
                                getDataSendSos(), this@LandingActivity
                            )
                        } else {
                            executeTask(
                                256,
                                getSostData(),
                                this@LandingActivity
                            )
                        }
                    }, 500)
                    // Returning true consumes the long press, so the click listener below does not
                    // also count it as an SOS tap.
                    return true
                } else {
                    showTwoButtonDialogForSos(subScriptionMessage)
                    // Returning false lets the same press reach the click listener too, which
                    // shows its own upgrade dialog.
                    return false
                }
            }
        })
        // This publish loop starts as soon as the listeners are wired, without waiting for any SOS tap.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                val signallCallback = object : Callback() {}
                if ((this@LandingActivity.pubnub != null) && (getMessageObject() != null)) {
                    if (this@LandingActivity.pubnub != null) {
                        val channel = Preferences.getData("SERVER_CHANNEL", "")!!
                        this@LandingActivity.pubnub!!.publish(
                            channel,
                            getMessageObject(),
                            signallCallback
                        )
                    }
                }
                // Cancel followed by start makes the timer repeat every 60 s; each round publishes
                // only when a message and the client exist.
                getTimer()!!.cancel()
                getTimer()!!.start()
            }
        }
        timer!!.start()

        // The chat list needs a non-blank plan or a "rating" of "5".
        ll_chat.setOnClickListener {
            if (subscriptionPlanType!!.isBlank() && !Preferences.getData("rating", "").equals("5")) {
                showTwoButtonDialog(subScriptionMessage)
            } else {
                chatListSetup()
            }
        }

        // SOS needs a plan other than "" and plan_name1; otherwise the upgrade dialog shows and
        // the tap is not counted.
        locate_icon.setOnClickListener(View.OnClickListener {
            subscriptionPlanType =
                Preferences.getData("Subscription_plan", "")!!
            Log.d("type", subscriptionPlanType!!)
            if (subscriptionPlanType == "" || subscriptionPlanType == getString(R.string.plan_name1)) {
                showTwoButtonDialogForSos(subScriptionMessage)
                // Stop further execution of the code
                return@OnClickListener
            }
            clickcount = clickcount!! + 1
            // Exactly the third tap starts the countdown; the countdown disables the SOS button,
            // so further taps cannot arrive until it ends or is disarmed.
            if (clickcount == 3) {
                selectedString = ""
                locate_icon.setBackgroundResource(R.drawable.sos_pressed)
                // Read by the countdown's onFinish; onResume resets it to false, so leaving and
                // returning to the screen skips the close-all step.
                Preferences.saveData("SOS_ACTIVATE", true)
                startCountdownTimer()
            } else {
                showToast("click 3 times to activate SOS")
            }
        })

        img_user_group.setImageResource(R.drawable.users_group)

        // Opens the mode panel and wires its tiles; the tile listeners exist only after this panel
        // has been opened once.
        ll_phone_tree.setOnClickListener {
            if (!sosLongPress) {
                tv_back_phonetree.visibility = View.VISIBLE
                phone_tree.visibility = View.VISIBLE

                val phone_tree_layout = findViewById<LinearLayout>(R.id.phone_tree_layout)
                val subscriptionPlan =
                    Preferences.getData("Subscription_plan", "")!!
                // plan_name1 hides the groups tile and its divider.
                if (subscriptionPlan == getString(R.string.plan_name1)) {
                    findViewById<LinearLayout>(R.id.ll_map_house).visibility = View.GONE
                    findViewById<View>(R.id.viewMap).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_map_house).visibility = View.VISIBLE
                    findViewById<View>(R.id.viewMap).visibility = View.VISIBLE
                }
                // Highlights the tile of the current mode and greys the others.
                if (selectedString == getString(R.string.phone_tree)) {
                    findViewById<LinearLayout>(R.id.phone_tree_layout).setBackgroundResource(R.drawable.shape_home)

                    findViewById<LinearLayout>(R.id.track_trace).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.ll_safe_house).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.ll_safe_house).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.ll_map_house).setBackgroundResource(R.drawable.darkgray_rectangler)

                    findViewById<LinearLayout>(R.id.ll_check_in).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.ll_incident).setBackgroundResource(R.drawable.darkgray_rectangler)
                } else if (selectedString == getString(R.string.track_Trace)) {
                    findViewById<LinearLayout>(R.id.track_trace).setBackgroundResource(R.drawable.shape_home)
                    findViewById<LinearLayout>(R.id.phone_tree_layout).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.ll_safe_house).setBackgroundResource(R.drawable.darkgray_rectangler)

                    findViewById<LinearLayout>(R.id.ll_map_house).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.ll_check_in).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.ll_incident).setBackgroundResource(R.drawable.darkgray_rectangler)
                } else if (selectedString == getString(R.string.safe_house)) {
                    findViewById<LinearLayout>(R.id.ll_safe_house).setBackgroundResource(R.drawable.shape_home)
                    findViewById<LinearLayout>(R.id.ll_map_house).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.ll_check_in).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.track_trace).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.phone_tree_layout).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.ll_incident).setBackgroundResource(R.drawable.darkgray_rectangler)
                } else if (selectedString == getString(R.string.check_in)) {
                    findViewById<LinearLayout>(R.id.ll_check_in).setBackgroundResource(R.drawable.shape_home)
                    findViewById<LinearLayout>(R.id.ll_map_house).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.track_trace).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.phone_tree_layout).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.ll_safe_house).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.ll_incident).setBackgroundResource(R.drawable.darkgray_rectangler)
                } else if (selectedString == getString(R.string.maps_groups)) {
                    findViewById<LinearLayout>(R.id.ll_map_house).setBackgroundResource(R.drawable.shape_home)
                    findViewById<LinearLayout>(R.id.ll_check_in).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.track_trace).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.phone_tree_layout).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.ll_safe_house).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.ll_incident).setBackgroundResource(R.drawable.darkgray_rectangler)
                } else if (selectedString == getString(R.string.incident)) {
                    findViewById<LinearLayout>(R.id.ll_incident).setBackgroundResource(R.drawable.shape_home)
                    findViewById<LinearLayout>(R.id.ll_map_house).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.ll_check_in).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.track_trace).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.phone_tree_layout).setBackgroundResource(R.drawable.darkgray_rectangler)
                    findViewById<LinearLayout>(R.id.ll_safe_house).setBackgroundResource(R.drawable.darkgray_rectangler)
                }
                // Phone-tree mode: option "2", and if a contact with a location was picked
                // earlier, that contact is redrawn.
                phone_tree_layout.setOnClickListener {

                    if (subscriptionPlanType!!.isBlank() && !Preferences.getData("rating", "")
                            .equals("5")
                    ) {
                        showTwoButtonDialog(subScriptionMessage)
                    } else {
                        accessOption = "2"
                        selectedString = getString(R.string.phone_tree)
                        tv_create_group.visibility = View.GONE
                        save_geofence_new_layout.visibility = View.GONE
                        rl_member_details.visibility = View.GONE
                        edit_delete_geofence.visibility = View.GONE
                        layout_location_btn.visibility = View.GONE
                        ll_show_markerdata.visibility = View.GONE
                        phone_tree.visibility = View.GONE
                        tv_back_phonetree.visibility = View.VISIBLE
                        locate_icon.visibility = View.GONE
                        upcoming_checkin_layout.visibility = View.GONE
                        img_go.visibility = View.GONE
                        geo_fencing.visibility = View.GONE
                        tv_near_me.visibility = View.GONE
                        tv_safe_house.visibility = View.GONE
                        findViewById<AppCompatImageView>(R.id.img_user_group).setImageResource(R.drawable.users_group)

                        findViewById<LinearLayout>(R.id.call_layout).visibility = View.VISIBLE
                        val tv_phone_tree_contact = findViewById<AppCompatTextView>(R.id.tv_phone_tree_contact)
                        tv_phone_tree_contact.text = phoneTreeUser
                        // destLatitute 0.0 means no picked contact with a location, so only the
                        // call panel is shown.
                        if (destLatitute != 0.0) {
                            cleanMap()
                            if (phoneTreeUserImage!!.isNotBlank()) {
                                // With an image URL the marker appears only when Picasso delivers
                                // the bitmap; nothing is drawn if loading fails.
                                Picasso.get().load(phoneTreeUserImage).placeholder(R.drawable.ic_marker).into(
                                    object : Target {
                                        override fun onBitmapLoaded(
                                            bitmap: Bitmap,
                                            from: Picasso.LoadedFrom
                                        ) {
                                            val mapImage = MapImageFactory.fromBitmap(bitmap)
                                            val geo =
                                                GeoCoordinates(destLatitute!!, destLong!!)
                                            val m_poiMapMarker = MapMarker(geo, mapImage)

                                            m_mapObjectList.add(m_poiMapMarker)

                                            setCenterOfMap(destLatitute!!, destLong!!)
                                            map_fragment.mapScene.addMapMarker(m_poiMapMarker)
                                            img_go.visibility = View.VISIBLE


                                            map_fragment.gestures.tapListener = mListener
                                        }

                                        override fun onBitmapFailed(
                                            e: Exception?,
                                            errorDrawable: Drawable?
                                        ) {

                                        }

                                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                                        }
                                    })
                            } else {
                                val mapImage = MapImageFactory.fromResource(
                                    applicationContext.resources,
                                    R.drawable.ic_marker
                                )
                                val geo =
                                    GeoCoordinates(destLatitute!!, destLong!!)
                                val m_poiMapMarker = MapMarker(geo, mapImage)

                                m_mapObjectList.add(m_poiMapMarker)
                                setCenterOfMap(destLatitute!!, destLong!!)
                                map_fragment.mapScene.addMapMarker(m_poiMapMarker)
                                img_go.visibility = View.VISIBLE


                                map_fragment.gestures.tapListener = mListener

                            }

                        } else {
                            findViewById<LinearLayout>(R.id.call_layout).visibility = View.VISIBLE
                        }
                    }
                }
                // Track and trace: reloads contacts for option "3" and shows the near-me and
                // geofence buttons.
                findViewById<LinearLayout>(R.id.track_trace).setOnClickListener {
                    if (subscriptionPlanType!!.isBlank() && !Preferences.getData("rating", "")
                            .equals("5")
                    ) {
                        showTwoButtonDialog(subScriptionMessage)
                    } else {
                        cleanMap(false)
                        accessOption = "3"
                        executeTask(
                            111,
                            getEmergencyContact(),
                            this@LandingActivity
                        )
                        edit_delete_geofence.visibility = View.GONE
                        save_geofence_new_layout.visibility = View.GONE
                        tv_create_group.visibility = View.GONE
                        rl_member_details.visibility = View.GONE
                        findViewById<AppCompatImageView>(R.id.img_user_group).setImageResource(R.drawable.track_selected)
                        selectedString = getString(R.string.track_Trace)

                        layout_location_btn.visibility = View.VISIBLE
                        phone_tree.visibility = View.GONE
                        call_layout.visibility = View.GONE
                        upcoming_checkin_layout.visibility = View.GONE
                        tv_back_phonetree.visibility = View.GONE
                        locate_icon.visibility = View.GONE
                        geo_fencing.visibility = View.VISIBLE
                        tv_near_me.visibility = View.VISIBLE
                        img_go.visibility = View.GONE
                        tv_safe_house.visibility = View.GONE
                        ll_show_markerdata.visibility = View.GONE
                        tv_near_me.text = getString(R.string.near_me)

                    }
                }
                // Toggles on the button's label: "contacts" loads nearby users (task 239) and
                // relabels it near_me, any other label loads keywords (task 224) and relabels it
                // contacts.
                tv_near_me.setOnClickListener {
                    if (tv_near_me.text.equals(getString(R.string.contacts))) {
                        cleanMap()
                        accessOption = "3"
                        executeTask(
                            239,
                            getSostData(), this@LandingActivity
                        )
                        tv_near_me.text = getString(R.string.near_me)


                    } else {
                        cleanMap()
                        tv_near_me.text = getString(R.string.contacts)
                        selectedString = getString(R.string.track_Trace)
                        executeTask(
                            224,
                            getSostData(), this@LandingActivity
                        )

                    }
                }


            } else {
                showAlert(this, "STAND-TO","Please long tap on SOS button to deactivate STAND-TO mode")
            }
        }

        // Recentres by stopping the current locator and reloading the scene, which positions the
        // indicator at currentLat/currentLong.
        currentLocation.setOnClickListener {

            if (::positioningExample.isInitialized) {
                positioningExample.stopLocating()
            }
            setupMapFragmentView(mapScheme)
        }
        sos_alert_count.setOnClickListener {
        }


        img_alert.setOnClickListener(View.OnClickListener {
            routeFlag = false
            phoneTreeUserFlag = false
            selectedString = ""
            if (!sosLongPress) {
                startNextActivity(NotificationClass::class.java)
            } else {
                showAlert(this, "STAND-TO","Please long tap on SOS button to deactivate STAND-TO mode")
            }
        })
        ll_incident.setOnClickListener(View.OnClickListener {
            incidentSetup()
        })

        // Geofence: a "rating" of "5", plan_name3 or plan_name4 loads the saved geofence (task
        // 237); plan_name1 or plan_name2 get the upgrade dialog; any other plan does nothing.
        geo_fencing.setOnClickListener {

            if (Preferences.getData("rating", "").equals("5")) {
                cleanMap(false)
                executeTask(
                    237,
                    getSostData(), this@LandingActivity
                )
            } else {
                if (subscriptionPlanType == getString(R.string.plan_name1)) {
                    showTwoButtonDialog(heavySubscriptionMessage)
                } else if (subscriptionPlanType == getString(R.string.plan_name2)) {
                    showTwoButtonDialog(heavySubscriptionMessage)
                } else if (subscriptionPlanType == getString(R.string.plan_name3)) {
                    cleanMap(false)
                    executeTask(
                        237,
                        getSostData(), this@LandingActivity
                    )

                } else if (subscriptionPlanType == getString(R.string.plan_name4)) {
                    cleanMap(false)
                    executeTask(
                        237,
                        getSostData(), this@LandingActivity
                    )
                }


            }
        }
        // Opens the place picker; request code 3 brings name and coordinates back to
        // onActivityResult.
        name_ofarea.setOnClickListener {
            val intent = Intent(
                this,
                HereMapPlacePickerActivity::class.java
            )
            intent.putExtra("", "Dashbord")
            startActivityForResult(intent, 3)
        }
        // Cancelling recentres on the own position; with an existing geofence (reqTypeGeofence
        // "1") the edit/delete panel comes back.
        tv_cancel_geo.setOnClickListener {
            setCenterOfMap(currentLat!!, currentLong!!)
            if (reqTypeGeofence.equals("1")) {
                save_geofence_new_layout.visibility = View.GONE
                edit_delete_geofence.visibility = View.VISIBLE

            } else {
                save_geofence_new_layout.visibility = View.GONE

                locate_icon.visibility = View.GONE
                img_go.visibility = View.GONE

            }

        }
        // The checked button's label decides the direction stored in alertString and which
        // drawable is highlighted.
        radio_areas.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
            val radio: RadioButton = findViewById(checkedId)
            val getTextStr = radio.text.toString()

            if (getTextStr == getString(R.string.exit_area)) {
                alertString = getString(R.string.exit)
                radio_exit.setButtonDrawable(R.drawable.radiobtn_sel)
                radio_enter.setButtonDrawable(R.drawable.radiobtn)

            } else {
                alertString = getString(R.string.enter)
                radio_exit.setButtonDrawable(R.drawable.radiobtn)
                radio_enter.setButtonDrawable(R.drawable.radiobtn_sel)

            }
        })
        // Checks name, radius and direction in that order and stops at the first one missing.
        tv_save_geofence.setOnClickListener {
            rl_member_details.visibility = View.GONE
            if (name_ofarea.text.toString().length == 0) {
                showToast(getString(R.string.geofence_Area))
            } else if (tv_radius_of_thearea.text.toString().length == 0) {
                showToast(getString(R.string.geofence_radius))
            } else {
                if (radio_areas != null && radio_areas.getCheckedRadioButtonId() == -1) {
                    showToast(getString(R.string.geo_fence_area))
                } else {
                    // radius and GeoLocation_name must be set before paramSavaeGeoFence reads
                    // them; Geo_lat/Geo_lng come from the picker or a map tap.
                    radius = tv_radius_of_thearea.text.toString()
                    GeoLocation_name = name_ofarea.text.toString()
                    cleanMap()
                    removeCircle()
                    executeTask(
                        236,
                        paramSavaeGeoFence(),
                        this@LandingActivity
                    )
                    // Kept for the task-236 response, because the form fields are cleared next.
                    GeoFencename = name_ofarea.text.toString()

                    tv_near_me.visibility = View.GONE
                    geo_fencing.visibility = View.GONE
                    name_ofarea.setText("")
                    tv_radius_of_thearea.setText("")
                }
            }
        }
        // Confirms, then deletes the geofence with a session-only request.
        img_delete_geofence.setOnClickListener {
            DialogUtil.showOkCancelDialog(this,
                getString(R.string.geo_fencing),getString(R.string.delete_message),
                object : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                    override fun onYesButtonClick() {
                        executeTask(
                            ApiManager.JSON_DELETE_GEOFENCE,
                            deltegeofenceParam(),
                            this@LandingActivity
                        )
                    }

                    override fun onNoButtonClick() {

                    }
                })
        }
        // Refills the form from the last loaded geofence and checks the radio that matches
        // alertString.
        img_edit_geo_fence.setOnClickListener {
            save_geofence_new_layout.visibility = View.VISIBLE
            name_ofarea.setText(GeoLocation_name)
            tv_radius_of_thearea.setText(radius)
            edit_delete_geofence.visibility = View.GONE
            if (alertString.equals(getString(R.string.enter))) {
                radio_enter.setButtonDrawable(R.drawable.radiobtn_sel)

                radio_enter.setChecked(true)
            } else {

                radio_exit.setButtonDrawable(R.drawable.radiobtn_sel)
                radio_exit.setChecked(true)
            }


        }

        // Groups mode: loads groups (task 244) and sets option "1".
        ll_map_house.setOnClickListener {
            if (subscriptionPlanType!!.isBlank() && !Preferences.getData("rating", "")
                    .equals("5")
            ) {
                showTwoButtonDialog(subScriptionMessage)
            } else {
                cleanMap()

                executeTask(
                    244,
                    getSostData(),
                    this
                )


                selectedString = getString(R.string.maps_groups)
                save_geofence_new_layout.visibility = View.GONE
                edit_delete_geofence.visibility = View.GONE
                layout_location_btn.visibility = View.GONE
                ll_show_markerdata.visibility = View.GONE

                tv_create_group.visibility = View.VISIBLE

                phone_tree.visibility = View.GONE
                tv_back_phonetree.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.call_layout).visibility = View.GONE
                locate_icon.visibility = View.VISIBLE
                accessOption = "1"
                upcoming_checkin_layout.visibility = View.GONE
                img_go.visibility = View.GONE
                geo_fencing.visibility = View.GONE
                tv_near_me.visibility = View.GONE
                tv_safe_house.visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.img_user_group).setImageResource(R.drawable.maps_selected)
            }

        }

        tv_create_group.setOnClickListener {
            startNextActivity(CreateGroupActivity::class.java)
        }
        view_details.setOnClickListener {
            val todetail = Intent(this, CreateGroupActivity::class.java)
            todetail.putExtra("GroupId", groupId)
            todetail.putExtra("GroupName", groupName)
            startActivity(todetail)
        }
        tv_group_chat.setOnClickListener {
            val todetail = Intent(this, GroupChatActivity::class.java)
            todetail.putExtra("GroupId", groupId)
            todetail.putExtra("GroupName", groupName)
            todetail.putParcelableArrayListExtra("MemberData", memberChatList)
            todetail.putExtra("from", "LandingPage")
            startActivity(todetail)
        }
        // Check-in mode: loads schedules (task 234) for the upcoming check-in panel.
        ll_check_in.setOnClickListener {
            if (subscriptionPlanType!!.isBlank() && !Preferences.getData("rating", "")
                    .equals("5")
            ) {
                showTwoButtonDialog(subScriptionMessage)
            } else {
                rl_member_details.visibility = View.GONE
                selectedString = getString(R.string.check_in)
                save_geofence_new_layout.visibility = View.GONE
                edit_delete_geofence.visibility = View.GONE
                save_geofence_new_layout.visibility = View.GONE
                phone_tree.visibility = View.GONE
                geo_fencing.visibility = View.GONE
                tv_near_me.visibility = View.GONE
                locate_icon.visibility = View.VISIBLE
                img_go.visibility = View.GONE
                call_layout.visibility = View.GONE
                tv_safe_house.visibility = View.GONE
                ll_show_markerdata.visibility = View.GONE
                save_location_txt.visibility = View.GONE
                tv_create_group.visibility = View.GONE
                tv_back_phonetree.visibility = View.VISIBLE
                executeTask(
                    234,
                    getSostData(), this@LandingActivity
                )


                img_user_group.setImageResource(R.drawable.check_in)
            }
        }
        // Confirms, then checks in for scheduleId (task 235).
        tv_checkin.setOnClickListener {
            DialogUtil.showOkCancelDialog(this,
                getString(R.string.check_in), getString(R.string.check_in_location),
                object : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                    override fun onYesButtonClick() {
                        executeTask(235, userCheckinParam(), this@LandingActivity)

                    }

                    override fun onNoButtonClick() {

                    }
                })
        }
        add_check_location.setOnClickListener {
            startNextActivity(ActivateLocateCalendarActivity::class.java)

        }
        // Safe house: a "rating" of "5", plan_name3 or plan_name4 opens it; plan_name1 or
        // plan_name2 get the higher-plan message; any other value gets the basic one.
        ll_safe_house.setOnClickListener {

            if (Preferences.getData("rating", "").equals("5")) {
                safehouseDtaCall()
            } else {
                if (subscriptionPlanType == getString(R.string.plan_name1)) {
                    showTwoButtonDialog(heavySubscriptionMessage)
                } else if (subscriptionPlanType == getString(R.string.plan_name2)) {
                    showTwoButtonDialog(heavySubscriptionMessage)
                } else if ((subscriptionPlanType == getString(R.string.plan_name3)) || (subscriptionPlanType == getString(
                        R.string.plan_name4
                    ))
                ) {
                    safehouseDtaCall()
                } else {
                    showTwoButtonDialog(subScriptionMessage)
                }
            }
        }
        // On confirmation switches to safe-house tap mode with option "4"; the zoom below runs
        // whether or not the user confirms.
        tv_safe_house.setOnClickListener {
            cleanMap()
            DialogUtil.showOkCancelDialog(this,
                getString(R.string.safe_house_title),
                getString(R.string.safehouse_alert),
                object : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                    override fun onYesButtonClick() {
                        selectedString = getString(R.string.safe_house)
                        accessOption = "4"
                        map_fragment.gestures.tapListener = mListener
                        executeTask(
                            ApiManager.JSON_SAFEHOUSELIST,
                            getSostData(),
                            this@LandingActivity
                        )

                    }

                    override fun onNoButtonClick() {

                    }
                })
            setCameraZoom(10000.0)
        }
        // Leaves the current mode: resets zoom, route and phone-tree flags, and option "2".
        tv_back_phonetree.setOnClickListener {
            setCameraZoom(10.0)
            selectedString = "Notification"
            accessOption = "2"
            routeFlag = false
            phoneTreeUserFlag = false
            if (!sosLongPress) {
                // With no contacts loaded, or with a spinner item other than fav_location, the
                // screen restarts itself; a fav_location item returns to the keyword list instead.
                if (emergencyContact!!.size < 1) {
                    startNextActivity(LandingActivity::class.java)
                    selectedString = ""
                } else {
                    if (edit_select_contact.getSelectedItem().toString() == getString(R.string.fav_location)) {
                        save_geofence_new_layout.visibility = View.GONE
                        ll_show_markerdata.visibility = View.GONE
                        upcoming_checkin_layout.visibility = View.GONE
                        save_location_txt.visibility = View.VISIBLE
                        tv_near_me.visibility = View.VISIBLE
                        tv_near_me.text = "Contacts"
                        executeTask(
                            224,
                            getSostData(), this@LandingActivity
                        )
                    } else {
                        startNextActivity(LandingActivity::class.java)
                        selectedString = ""
                    }
                }
            } else {
                sosLongPress = true
                showAlert(this, "STAND-TO","Please long tap on SOS button to deactivate STAND-TO mode")
            }
        }

        // Opens the menu with the back stack cleared; blocked in STAND-TO.
        img_profile.setOnClickListener {
            routeFlag = false
            phoneTreeUserFlag = false
            if (!sosLongPress) {
                startActivityWithClearStack(MenuActivity::class.java)
                selectedString = ""
            } else {
                showAlert(this, "STAND-TO","Please long tap on SOS button to deactivate STAND-TO mode")
            }
        }

        img_call.setOnClickListener {
            // Calls fav_location_call, set by the last shown notification, contact or safe house.
            if (fav_location_call == null || fav_location_call!!.isBlank()) {
                showToast("Number not found.")
            } else {
                if (fav_location_call != null && fav_location_call!!.isNotBlank()) {
                    this.startActivity(
                        Intent(
                            Intent.ACTION_CALL,
                            Uri.parse("tel:" + fav_location_call!!)
                        )
                    )
                } else {
                    this.startActivity(
                        Intent(
                            Intent.ACTION_CALL,
                            Uri.parse("tel:1234567890")
                        )
                    )
                }
            }

        }


        // Opens the SMS app addressed to fav_location_call.
        img_chat.setOnClickListener {
            if (fav_location_call == null || fav_location_call!!.isBlank()) {
                showToast("Number not found.")
            } else {
                if (fav_location_call != null && fav_location_call!!.isNotBlank()) {
                    this.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("sms:" + fav_location_call!!)
                        )
                    )
                } else {
                    this.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("sms:1234567890")
                        )
                    )
                }
            }


        }

        // Shows the PIN dialog that can stop the SOS countdown.
        tv_disalarm.setOnClickListener {
            runOnUiThread {
                SOScancelDialog()
            }

        }
        // The spinner listener is attached only if STAND-TO is off when setListener runs;
        // otherwise only the alert is shown.
        if (!sosLongPress) {
            edit_select_contact.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                // One spinner serves every mode, so a pick is read through accessOption first and
                // then selectedString, and position indexes whichever list the current adapter was
                // built from.
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    if (accessOption.equals("2")) {
                        // Any row but the "Select Contact" placeholder selects a phone-tree
                        // contact and stores its name, number, id and image for chat, calls and
                        // PubNub.
                        if ((model?.getOrNull(position)?.name != "Select Contact")) {
                            setRouteFlag(false)
                            setPhoneTreeUserFlag(true)
                            phoneTreeUser = model?.getOrNull(position)?.name
                            setPhoneTreeNo(model?.getOrNull(position)?.mobile)
                            setOtherUserId(model?.getOrNull(position)?.userId)
                            phoneTreeUserImage = model?.getOrNull(position)?.image
                            setPos(position)
                            // Saved for RavanChatSetup, which builds the chat entries from these
                            // preferences.
                            Preferences.saveData("other_user_image", phoneTreeUserImage)
                            Preferences.saveData("other_user_id", model?.getOrNull(position)?.userId)
                            tv_phone_tree_contact.text = phoneTreeUser
                            Preferences.saveData(
                                "other_user_name",
                                model?.getOrNull(position)?.name
                            )

                            if (getSelectedString() == "Incident") {
                                findViewById<LinearLayout>(R.id.call_layout).visibility =
                                    View.VISIBLE
                            }
                            // A contact with a location string replaces the map content with that
                            // contact's marker.
                            if (model?.getOrNull(position)?.lattitude.toString().isNotBlank()) {
                                cleanMap()
                                stopLocating()

                                // No image: the default marker with "name-miles" metadata is drawn
                                // at once; with an image the marker waits for Picasso.
                                if (phoneTreeUserImage.isNullOrBlank()) {
                                    setRouteFlag(false)
                                    setPhoneTreeUserFlag(true)
                                    val mapImage = MapImageFactory.fromResource(
                                        applicationContext.resources,
                                        R.drawable.ic_marker
                                    )

                                    setCenterOfMap(
                                        model!![position].lattitude!!
                                            .toDouble(), model!![position].longitude!!.toDouble()
                                    )
                                    map_fragment.gestures.tapListener = mListener

                                    val geo = GeoCoordinates(
                                        model!![position].lattitude!!.toDouble(),
                                        model!![position].longitude!!.toDouble()
                                    )
                                    val mapMarker = MapMarker(geo, mapImage)
                                    // Distance from own position to the contact; missing contact
                                    // coordinates fall back to 0.0.
                                    val miles = CommonMethods.getDistanceFromTwoLocation(
                                        getCurrentLat(),
                                        getCurrentLong(),
                                        model?.getOrNull(position)?.lattitude?.toDouble() ?: 0.0,
                                        model?.getOrNull(position)?.longitude?.toDouble() ?: 0.0
                                    )
                                    getMiles(miles)
                                    // The tap metadata stores "name-distance", which a marker tap
                                    // shows as name and description.
                                    val metadata = Metadata().also {
                                        it.setString(
                                            "location_detail",
                                            "$phoneTreeUser-${getMiles(miles)} miles"
                                        )
                                    }
                                    mapMarker.setMetadata(metadata)
                                    map_fragment.mapScene.addMapMarker(mapMarker)
                                    m_mapObjectList.add(mapMarker)
                                    img_go.visibility = View.VISIBLE

                                } else {
                                    Picasso.get().load(phoneTreeUserImage).placeholder(R.drawable.ic_marker)
                                        .transform(CircleTransform()).into(object : Target {
                                            override fun onBitmapLoaded(
                                                bitmap: Bitmap,
                                                from: Picasso.LoadedFrom
                                            ) {

                                                setRouteFlag(false)
                                                setPhoneTreeUserFlag(true)
                                                setCenterOfMap(
                                                    model!![position].lattitude!!
                                                        .toDouble(), model!![position].longitude!!.toDouble()
                                                )
                                                val mapImage = MapImageFactory.fromBitmap(bitmap)
                                                val geo =
                                                    GeoCoordinates(model!![position].lattitude!!
                                                        .toDouble(), model!![position].longitude!!.toDouble()
                                                )
                                                val mapMarker = MapMarker(geo, mapImage)

                                                map_fragment.mapScene.addMapMarker(mapMarker)
                                                m_mapObjectList.add(mapMarker)
                                                img_go.visibility = View.VISIBLE

                                            }

                                            override fun onBitmapFailed(
                                                e: java.lang.Exception?,
                                                errorDrawable: Drawable?
                                            ) {
                                            }

                                            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                                            }
                                        })

                                }
                            }
                        } else {
                            // Placeholder pick: clears the map and reloads the scene if
                            // positioning is idle.
                            cleanMap()
                            if (::positioningExample.isInitialized && !positioningExample.isLocating) {
                                setupMapFragmentView(mapScheme)
                            }
                        }
                        // Stores the contact's coordinates for img_go and the PubNub comparisons;
                        // a contact without a latitude resets the destination to 0.0.
                        if (!model!![position].lattitude.isNullOrBlank()) {
                            setDestLatitute(model!![position].lattitude!!.toDouble())
                            setDestLong(model!![position].longitude!!.toDouble())
                            setPreviousDestLat(model!![position].lattitude!!.toDouble())
                            setPreviousDestLong(model!![position].longitude!!.toDouble())
                        } else {
                            setDestLatitute(0.0)
                            setDestLong(0.0)
                        }
                    } else if (getSelectedString().equals(getString(R.string.track_Trace))) {
                        geo_fencing.visibility = View.VISIBLE
                        tv_near_me.visibility = View.VISIBLE
                        tv_back_phonetree.visibility = View.VISIBLE
                        ll_show_markerdata.visibility = View.GONE
                        if (keywordlist.size > 0) {
                            // The fav_location keyword loads favourite locations (task 228)
                            // instead of drawing a marker.
                            if (keywordlist[position].name.equals(getString(R.string.fav_location))) {
                                cleanMap()
                                executeTask(
                                    228,
                                    sendSessionParam(), this@LandingActivity
                                )
                            } else {
                                // A keyword with an image is drawn at the picked contact or at the
                                // own position; a blank image draws nothing.
                                setKeywordImage(keywordlist[position].image)
                                try {
                                    if (getKeywordImage()!!.isNotBlank()) {
                                        setContactSelected(false)
                                        cleanMap()
                                        Picasso.get().load(getKeywordImage()).into(object : Target {
                                            override fun onBitmapLoaded(
                                                bitmap: Bitmap,
                                                from: Picasso.LoadedFrom
                                            ) {
                                                setRouteFlag(false)
                                                setPhoneTreeUserFlag(true)
                                                // The keyword marker is centred on and placed at
                                                // the contact chosen in the phone tree (getPos()),
                                                // or at the user's own position when none is chosen.
                                                val geo = if (getPos() == 0) GeoCoordinates(getCurrentLat()!!, getCurrentLong()!!) else GeoCoordinates(
                                                    model!![getPos()].lattitude!!.toDouble(),
                                                    model!![getPos()].longitude!!.toDouble()
                                                )
                                                setCenterOfMap(geo.latitude, geo.longitude)
                                                val mapImage = MapImageFactory.fromBitmap(bitmap)
                                                val mapMarker = MapMarker(geo, mapImage)
                                                map_fragment.mapScene.addMapMarker(mapMarker)
                                                m_mapObjectList.add(mapMarker)
                                                img_go.visibility = View.VISIBLE

                                            }


                                            override fun onBitmapFailed(
                                                e: java.lang.Exception?,
                                                errorDrawable: Drawable?
                                            ) {
                                            }

                                            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                                            }
                                        })
                                    }
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }

                            }
                        } else {
                            // Near-me rows come from task 239; its placeholder only clears the
                            // map.
                            if (nearMeUserList?.size!! > 0) {

                                if (nearMeUserList?.get(position)?.username == "Select Near By User") {
                                    cleanMap()
                                } else {
                                    // Other rows set the destination, and showContactOnMap draws
                                    // the marker, routes and fills the details panel.
                                    setDestLatitute(nearMeUserList?.get(position)?.latitude!!.toDouble())
                                    setDestLong(nearMeUserList?.get(position)?.longitude!!.toDouble())

                                    showContactOnMap(
                                        getDestLatitute()!!,
                                        getDestLong()!!,
                                        nearMeUserList?.get(position)?.images!!,
                                        nearMeUserList?.get(position)?.username!!,
                                        nearMeUserList?.get(position)?.mobile!!
                                    )

                                }

                            } else {
                                // With neither list filled, rows index model; a contact without a
                                // location gets an alert instead of a marker.
                                val mapImage = MapImageFactory.fromResource(
                                    applicationContext.resources,
                                    R.drawable.ic_marker
                                )



                                cleanMap()

                                if (model!![position].name.equals("Select Contact")) {
                                    findViewById<LinearLayout>(R.id.call_layout).visibility =
                                        View.GONE
                                } else {
                                    if ((model!![position].lattitude!!).isNotBlank()) {
                                        showContactOnMap(
                                            model!![position].lattitude!!.toDouble(),
                                            model!![position].longitude!!.toDouble(),
                                            model!![position].image!!,
                                            model!![position].name!!,
                                            model!![position].mobile!!
                                        )
                                    } else {
                                        showAlert(
                                            this@LandingActivity,
                                            "","User not using Activate App" )

                                    }
                                }
                            }
                        }
                    } else if (getSelectedString().equals(getString(R.string.maps_groups))) {
                        // A real group loads its members (task 245); its name and id are kept for
                        // the details and group chat buttons.
                        if (grouplistModel!![position].groupName != "Select Group") {
                            setGroupName(grouplistModel!![position].groupName)
                            setGroupId(grouplistModel!![position]._id)
                            executeTask(
                                245, groupMemberParams(
                                    grouplistModel!![position]._id!!
                                ), this@LandingActivity
                            )

                        }
                    } else if (getSelectedString().equals(getString(R.string.safe_house))) {
                        // The select_safehouse row is the placeholder.
                        if (!safeHouseModel?.get(position)?.locationName.equals(getString(R.string.select_safehouse))) {
                            // Shows this safe house alone, with its metadata, the details panel
                            // and a remove button; call and chat stay hidden.
                            cleanMap()
                            findViewById<View>(R.id.fav_loaction).visibility = View.GONE
                            setCenterOfMap(
                                safeHouseModel!![position].lattitude!!
                                    .toDouble(), safeHouseModel!![position].longitude!!.toDouble()
                            )
                            val mapImage = MapImageFactory.fromResource(
                                applicationContext.resources,
                                R.drawable.ic_marker
                            )
                            val geo = GeoCoordinates(
                                safeHouseModel!![position].lattitude!!.toDouble(),
                                safeHouseModel!![position].longitude!!.toDouble()
                            )
                            val mapMarker = MapMarker(geo, mapImage)
                            var metadata = Metadata().also {
                                it.setString(
                                    "location_detail",
                                    "${safeHouseModel?.get(position)?.locationName!!}"
                                )
                            }
                            mapMarker.setMetadata(metadata)
                            map_fragment.mapScene.addMapMarker(mapMarker)
                            m_mapObjectList.add(mapMarker)

                            map_fragment.gestures.tapListener = mListener
                            setDestLatitute(safeHouseModel!![position].lattitude!!.toDouble())
                            setDestLong(safeHouseModel!![position].longitude!!.toDouble())
                            // Distance to the safe house, shown as miles in tv_description.
                            val miles = CommonMethods.getDistanceFromTwoLocation(
                                getCurrentLat(),
                                getCurrentLong(),
                                safeHouseModel!![position].lattitude!!
                                    .toDouble(),
                                safeHouseModel!![position].longitude!!.toDouble()
                            )

                            setSafeHouseId(safeHouseModel!![position]._id)
                            ll_show_markerdata.visibility = View.VISIBLE



                            img_call.visibility = View.GONE
                            img_chat.visibility = View.GONE
                            tv_delete_location.setText(R.string.remove_safe_house)
                            tv_name.setText(safeHouseModel!![position].locationName)
                            tv_delete_location.visibility = View.VISIBLE
                            tv_lat_long.setText("Lat/Long : " + safeHouseModel!![position].lattitude + "/ " + safeHouseModel!![position].longitude)
                            tv_description.setText(getMiles(miles) + " miles")
                            setFav_location_call(safeHouseModel!![position].phone)
                            tv_back_phonetree.visibility = View.VISIBLE
                            locate_icon.visibility = View.GONE
                            tv_safe_house.visibility = View.GONE
                        }
                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            })
        } else {
            showAlert(this, "STAND-TO","Please long tap on SOS button to deactivate STAND-TO mode")
        }

        // Shows the favourite-location form.
        save_location_txt.setOnClickListener {
            findViewById<View>(R.id.fav_loaction).visibility = View.VISIBLE
        }

        // Confirms, then asks the server to share live location with the phone-tree contact (task
        // 251).
        tv_phonetree_location.setOnClickListener {
            DialogUtil.showOkCancelDialog( this,
                "", getString(R.string.phone_tree_location)+" "+phoneTreeUser,
                object : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                    override fun onYesButtonClick() {
                        executeTask(251, liveLocationParam(), this@LandingActivity)

                    }

                    override fun onNoButtonClick() {

                    }
                })
        }
        // Dials phoneTreeNo directly.
        tv_phone_call.setOnClickListener {
            this.startActivity(
                Intent(
                    Intent.ACTION_CALL,
                    Uri.parse("tel:" + phoneTreeNo)
                )
            )
        }
        // Opens or sets up the chat with the phone-tree contact, gated like the other plan
        // features.
        tv_phone_chat.setOnClickListener {
            if (subscriptionPlanType!!.isBlank() && !Preferences.getData("rating", "")
                    .equals("5")
            ) {
                showTwoButtonDialog(subScriptionMessage)
            } else {
                RavanChatSetup()
            }


        }


        tv_save_location.setOnClickListener {
            // The empty-name toast wording depends on whether the safe-house mode is selected.
            if (tv_location_name.text.toString().length == 0) {
                if (selectedString == getString(R.string.safe_house)) {
                    showToast("Please Enter Safe House/Location")
                } else {
                    showToast("Please Enter Favourite Location")
                }
            } else {
                // Only the literal "Save Safe House/Locations" mode saves a safe house (task 253,
                // tapped coordinates); every other mode saves a favourite at the own position
                // (task 227).
                if (selectedString == "Save Safe House/Locations") {
                    executeTask(
                        253, addSafeHouseparam(),
                        this@LandingActivity
                    )
                } else {
                    executeTask(
                        227, saveLoactionParam(),
                        this@LandingActivity
                    )

                }
            }
        }
        // Closes the form; in safe-house mode the SOS button is shown but disabled and the
        // add-safe-house button returns.
        tv_cancel_location.setOnClickListener {
            cleanMap()
            if (selectedString == getString(R.string.safe_house)) {
                findViewById<View>(R.id.fav_loaction).visibility = View.GONE
                locate_icon.visibility = View.VISIBLE
                locate_icon.setEnabled(false)
                tv_safe_house.visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.fav_loaction).visibility = View.GONE
            }
        }
        // Removes a safe house in safe-house mode, otherwise a favourite location, each after
        // confirmation.
        tv_delete_location.setOnClickListener {

            if (selectedString.equals(getString(R.string.safe_house))) {
                DialogUtil.showOkCancelDialog(this,
                    getString(R.string.remove_safehouse_msg), getString(R.string.safe_house_message),
                    object : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                        override fun onYesButtonClick() {
                            executeTask(
                                ApiManager.JSON_DELETE_SAFEHOUSE,
                                removeSafeHouseParam(),
                                this@LandingActivity
                            )
                        }

                        override fun onNoButtonClick() {

                        }
                    })

            } else {
                DialogUtil.showOkCancelDialog(this,
                    getString(R.string.delete_location), getString(R.string.delete_message),
                    object : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                        override fun onYesButtonClick() {
                            executeTask(
                                ApiManager.JSON_DELETE_LOCATION,
                                removeLocationParam(),
                                this@LandingActivity
                            )
                        }

                        override fun onNoButtonClick() {

                        }
                    })
            }

        }


        // Read from the database
        val postListener: ValueEventListener = object : ValueEventListener {
            // Appends the string form of the whole snapshot value once per child, then saves the
            // list to preferences; nodeList is not cleared here, so entries accumulate across
            // changes.
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (items in dataSnapshot.children) {
                    dataSnapshot.value as MutableMap<*, *>?
                    nodeList.add("${dataSnapshot.value}")

                }

                Log.e("list", "put- $nodeList")

                Preferences.putListData(this@LandingActivity, "nodeDataList", nodeList)

            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.e("The read failed: ", databaseError.message)
            }
        }
        // addValueEventListener fires once with the current data and again on every change until
        // it is removed. rootReference must be assigned before setListener runs, or the lateinit read
        // throws.
        rootReference.addValueEventListener(postListener)
        // Passes own and destination coordinates to NavigationActivity; destination 0.0 means none
        // was set.
        img_go.setOnClickListener {
            startActivity(
                Intent(this, NavigationActivity::class.java).putExtra(
                    "source_lat",
                    currentLat
                ).putExtra("source_long", currentLong).putExtra("dest_lat", (destLatitute))
                    .putExtra("dest_long", destLong)
            )
        }
    }


    /**
     * Text search limited to the visible area: clears the map, then asks for at most 30 results in
     * US English, which querySearchCallback draws.
     */
    fun searchInViewport(queryString: String) {
        Log.d("query", queryString)
        cleanMap()
        val viewportGeoBox = getMapViewGeoBox()
        val queryArea = TextQuery.Area(viewportGeoBox)
        val query = TextQuery(queryString, queryArea)
        val searchOptions = SearchOptions()
        searchOptions.languageCode = LanguageCode.EN_US
        searchOptions.maxItems = 30
        searchEngine.search(query, searchOptions, querySearchCallback)
    }

    // Bounding box of the visible map area, from the bottom-left and top-right view corners.
    private fun getMapViewGeoBox(): GeoBox {
        val mapViewWidthInPixels = findViewById<MapView>(R.id.map_fragment).width
        val mapViewHeightInPixels = findViewById<MapView>(R.id.map_fragment).height
        // View coordinates start at the top-left, so (0, height) is the bottom-left corner and
        // (width, 0) the top-right.
        val bottomLeftPoint2D = Point2D(0.0, mapViewHeightInPixels.toDouble())
        val topRightPoint2D = Point2D(mapViewWidthInPixels.toDouble(), 0.0)
        val southWestCorner = findViewById<MapView>(R.id.map_fragment).viewToGeoCoordinates(bottomLeftPoint2D)!!
        val northEastCorner = findViewById<MapView>(R.id.map_fragment).viewToGeoCoordinates(topRightPoint2D)!!
        if (southWestCorner == null || northEastCorner == null) {
            throw RuntimeException("GeoBox creation failed, corners are null.")
        }
        return GeoBox(southWestCorner, northEastCorner)
    }

    /**
     * Adds a default POI marker with the given metadata and tracks it for cleanMap.
     */
    private fun addPoiMapMarker(geoCoordinates: GeoCoordinates, metadata: Metadata) {
        val mapMarker = createPoiMapMarker(geoCoordinates)
        mapMarker.metadata = metadata
        findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(mapMarker)
        m_mapObjectList!!.add(mapMarker)
    }

    private fun createPoiMapMarker(geoCoordinates: GeoCoordinates): MapMarker {
        val mapImage: MapImage = MapImageFactory.fromResource(resources, R.drawable.ic_marker)
        return MapMarker(geoCoordinates, mapImage)
    }

    /**
     * PIN dialog that disarms a running SOS countdown. Back and outside taps cannot dismiss it;
     * only the close icon or a correct PIN closes it.
     */
    private fun SOScancelDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.cancel_dialog)
        val pin_view: Pinview = dialog.findViewById(R.id.pinview)
        val btn_cancel: Button = dialog.findViewById(R.id.btn_cancel_sos)
        val btn_clo: ImageView = dialog.findViewById(R.id.cancel_dialog)
        btn_cancel.setOnClickListener {
            // Compared with "disarm_pin", which savedata stores from the profile (task 112).
            val savedPassword: String = Preferences.getData("disarm_pin", "")!!
            if (isValidPin(savedPassword, pin_view)) {
                // Stops the countdown before onFinish, so no alarm or server SOS follows, then
                // restores the controls and lets a new three-tap sequence start.
                sosTimer!!.cancel()
                findViewById<AppCompatImageView>(R.id.img_alarm).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.textViewTime).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_disalarm).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.locate_icon).setBackgroundResource(R.drawable.map_location_logo)
                findViewById<AppCompatImageView>(R.id.locate_icon).isEnabled = true
                findViewById<CircleImageView>(R.id.img_profile).isEnabled = true
                findViewById<AppCompatSpinner>(R.id.edit_select_contact).isEnabled = true
                findViewById<RelativeLayout>(R.id.ll_phone_tree).isEnabled = true
                clickcount = 0
                dialog.dismiss()
            }
        }
        btn_clo.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Empty input returns false without a message, a mismatch shows a toast, and only an exact
     * match returns true.
     */
    private fun isValidPin(otp: String, pinview: Pinview): Boolean {
        return if (pinview.value.isNullOrEmpty()) {
            false
        } else {
            if (pinview.value != otp) {
                showToast("Please Enter Correct Pin")
                return false
            }
            true
        }
    }

    /**
     * Safe-house list mode: shows the add button, stops positioning, loads the list and sets
     * option "0".
     */
    private fun safehouseDtaCall() {
        selectedString = getString(R.string.safe_house)
        findViewById<View>(R.id.rl_member_details).visibility = View.GONE
        findViewById<View>(R.id.save_geofence_new_layout).visibility = View.GONE
        findViewById<View>(R.id.edit_delete_geofence).visibility = View.GONE
        findViewById<View>(R.id.save_geofence_new_layout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.phone_tree).visibility = View.GONE
        findViewById<View>(R.id.upcoming_checkin_layout).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.geo_fencing).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.tv_near_me).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.locate_icon).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_create_group).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.img_go).visibility = View.GONE
        findViewById<LinearLayout>(R.id.call_layout).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.tv_safe_house).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.save_location_txt).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.tv_safe_house).text = getString(R.string.save_safe_house)
        findViewById<AppCompatImageView>(R.id.img_user_group).setImageResource(R.drawable.safe_house_selected)
        cleanMap()
        if (::positioningExample.isInitialized) {
            positioningExample.stopLocating()
        }
        executeTask(ApiManager.JSON_SAFEHOUSELIST, getSostData(), this)
        accessOption = "0"
    }

    /**
     * Incident mode: clears the map and loads incidents (task 257).
     */
    private fun incidentSetup() {
        cleanMap()
        stopLocating()
        selectedString = getString(R.string.incident)
        findViewById<AppCompatTextView>(R.id.tv_create_group).visibility = View.GONE
        findViewById<View>(R.id.save_geofence_new_layout).visibility = View.GONE
        findViewById<View>(R.id.rl_member_details).visibility = View.GONE
        findViewById<View>(R.id.edit_delete_geofence).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_location_btn).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.phone_tree).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.call_layout).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.locate_icon).visibility = View.VISIBLE
        findViewById<View>(R.id.upcoming_checkin_layout).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.img_go).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.geo_fencing).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.tv_near_me).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.tv_safe_house).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.img_user_group).setImageResource(R.drawable.incident)

        executeTask(257, getSostData(), this)
    }

    /**
     * Upgrade dialog for locked features. OK with no plan opens SubscriptionPlanActivity, with
     * plan_name1 SubscriptionPlanMiddleActivity; other plans only dismiss. Both targets clear the
     * task and this screen finishes.
     */
    fun showTwoButtonDialog(msg: String) {
        val alertDialogBuilder = AlertDialog.Builder(this@LandingActivity, R.style.AlertDialogCustom)
        alertDialogBuilder.setMessage(msg)
            .setPositiveButton(R.string.ok) { dialog, paramInt ->
                DialogUtil.mDialog!!.dismiss()
                if (subscriptionPlanType.equals("")) {
                    val intent = Intent(this, SubscriptionPlanActivity::class.java)
                    val extras = Bundle()
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    // The value under this key differs by entry point: "1" and "3" here, "3" from
                    // the SOS dialog too ("2" would mark Middleweight as the plan already held).
                    intent.putExtra("", "1")
                    intent.putExtra("DashBord", "LandingActivity")
                    intent.putExtras(extras)
                    startActivity(intent)
                    finish()
                } else if (subscriptionPlanType.equals(getString(R.string.plan_name1))) {
                    val intent = Intent(this, SubscriptionPlanMiddleActivity::class.java)
                    val extras = Bundle()
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("", "3")
                    intent.putExtra("DashBord", "LandingActivity")
                    intent.putExtras(extras)
                    startActivity(intent)
                    finish()
                }
            }
            .setNegativeButton(R.string.cancel) { dialog, paramInt -> DialogUtil.mDialog!!.dismiss() }

        // The dialog is kept in DialogUtil.mDialog so the button handlers can dismiss it.
        DialogUtil.mDialog = alertDialogBuilder.create()
        DialogUtil.mDialog!!.show()
    }

    /**
     * SOS upgrade dialog; OK always opens SubscriptionPlanMiddleActivity with value "3" and
     * finishes this screen.
     */
    fun showTwoButtonDialogForSos(msg: String) {
        val alertDialogBuilder = AlertDialog.Builder(this@LandingActivity, R.style.AlertDialogCustom)
        alertDialogBuilder.setMessage(msg)
            .setPositiveButton(R.string.ok) { dialog, paramInt ->
                DialogUtil.mDialog!!.dismiss()
                val intent = Intent(this, SubscriptionPlanMiddleActivity::class.java)
                val extras = Bundle()
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("", "3")
                intent.putExtra("DashBord", "LandingActivity")
                intent.putExtras(extras)
                startActivity(intent)
                finish()
            }
            .setNegativeButton(R.string.cancel) { dialog, paramInt -> DialogUtil.mDialog!!.dismiss() }

        DialogUtil.mDialog = alertDialogBuilder.create()
        DialogUtil.mDialog!!.show()
    }

    /**
     * Sets up a one-to-one chat with the phone-tree contact by writing an entry on each side under
     * Chat, then opens ChatKotlin. A blank otherUserId sends an invitation to phoneTreeNo (task
     * 118) instead.
     */
    private fun RavanChatSetup() {
        if (!otherUserId!!.isBlank()) {
            val reference = FirebaseDatabase.getInstance().getReference("Chat")
            val ref: DatabaseReference = reference.child(Preferences.getData("_ID", "")!!)
            ref.addListenerForSingleValueEvent(object : ValueEventListener, com.firebase.client.ValueEventListener {
                // Both branches write the same entry, so an existing chat is overwritten with a
                // new created_date, an empty last_message and a count of "0".
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.child(otherUserId!!).exists()) {
                        val chatEntry: MutableMap<String, String> = LinkedHashMap()
                        chatEntry["reciver_id"] = otherUserId!!
                        chatEntry["created_date"] = System.currentTimeMillis().toString()
                        chatEntry["isActive"] = "1"
                        chatEntry["last_message"] = ""
                        chatEntry["message_count"] = "0"
                        chatEntry["reciever_image"] = Preferences.getData("other_user_image", "")!!
                        chatEntry["reciever_name"] = Preferences.getData("other_user_name", "")!!
                        chatEntry["chat_type"] = "Single"
                        ref.ref.child(otherUserId!!).setValue(chatEntry)
                    } else {
                        val chatEntry: MutableMap<String, String> = LinkedHashMap()
                        chatEntry["reciver_id"] = otherUserId!!
                        chatEntry["created_date"] = System.currentTimeMillis().toString()
                        chatEntry["isActive"] = "1"
                        chatEntry["last_message"] = ""
                        chatEntry["message_count"] = "0"
                        chatEntry["reciever_image"] = Preferences.getData("other_user_image", "")!!
                        chatEntry["reciever_name"] = Preferences.getData("other_user_name", "")!!
                        chatEntry["chat_type"] = "Single"
                        ref.ref.child(otherUserId!!).setValue(chatEntry)
                    }
                }

                override fun onCancelled(firebaseError: FirebaseError?) {
                }

                override fun onCancelled(databaseError: DatabaseError) {
                }

                override fun onDataChange(dataSnapshot: com.firebase.client.DataSnapshot?) {
                }
            })

            val reference1 = FirebaseDatabase.getInstance().getReference("Chat")
            val otherUserRef: DatabaseReference = reference1.child(otherUserId!!)

            // Mirror entry on the contact's side, naming this user from the "profile_image" and
            // "name" preferences.
            otherUserRef.addListenerForSingleValueEvent(object : ValueEventListener, com.firebase.client.ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.child(Preferences.getData("_ID", "")!!).exists()) {
                        val chatEntry: MutableMap<String, String> = LinkedHashMap()
                        chatEntry["reciver_id"] = Preferences.getData("_ID", "")!!
                        chatEntry["created_date"] = System.currentTimeMillis().toString()
                        chatEntry["isActive"] = "1"
                        chatEntry["last_message"] = ""
                        chatEntry["message_count"] = "0"
                        chatEntry["reciever_image"] = Preferences.getData("profile_image", "")!!
                        chatEntry["reciever_name"] = Preferences.getData("name", "")!!
                        chatEntry["chat_type"] = "Single"
                        otherUserRef.child(Preferences.getData("_ID", "")!!)
                            .setValue(chatEntry)
                    } else {
                        val chatEntry: MutableMap<String, String> = LinkedHashMap()
                        chatEntry["reciver_id"] = Preferences.getData("_ID", "")!!
                        chatEntry["created_date"] = System.currentTimeMillis().toString()
                        chatEntry["isActive"] = "1"
                        chatEntry["last_message"] = ""
                        chatEntry["message_count"] = "0"
                        chatEntry["reciever_image"] = Preferences.getData("profile_image", "")!!
                        chatEntry["reciever_name"] = Preferences.getData("name", "")!!
                        chatEntry["chat_type"] = "Single"
                        otherUserRef.child(Preferences.getData("_ID", "")!!)
                            .setValue(chatEntry)
                    }
                }

                override fun onCancelled(firebaseError: FirebaseError?) {
                }

                override fun onCancelled(databaseError: DatabaseError) {
                }

                override fun onDataChange(dataSnapshot: com.firebase.client.DataSnapshot?) {
                }
            })

            // ChatKotlin starts at once; the two writes above finish on their own.
            val intent = Intent(this, ChatKotlin::class.java)
            intent.putExtra("message_reply_id", otherUserId)
            intent.putExtra("from", "LandingPage")
            startActivity(intent)
        } else {
            executeTask(118, getParamsPhoneTree(), this)
        }
    }

    /**
     * Opens the chat list and resets this user's Users node with a zero count; in STAND-TO only
     * the alert shows.
     */
    private fun chatListSetup() {
        routeFlag = false
        phoneTreeUserFlag = false
        if (!sosLongPress) {
            startNextActivityWithoutFinish(
                ChatsUersListFragment::class.java
            )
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

    /**
     * Unknown labels leave the scheme and the scene unchanged.
     */
    private fun mapView(mapString: String) {
        if (mapString == getString(R.string.normal_map)) {
            mapScheme = MapScheme.NORMAL_DAY
            stopLocating()
            setupMapFragmentView(mapScheme)
        } else if (mapString == getString(R.string.satellite_map)) {
            mapScheme = MapScheme.SATELLITE
            stopLocating()
            setupMapFragmentView(mapScheme)
        } else if (mapString == getString(R.string.road_map)) {
            mapScheme = MapScheme.HYBRID_DAY
            stopLocating()
            setupMapFragmentView(mapScheme)
        }
    }

    /**
     * Shows the countdown and disables the SOS button, profile, spinner and panel until it ends or
     * is disarmed.
     */
    private fun startCountdownTimer() {
        findViewById<AppCompatImageView>(R.id.img_alarm).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.textViewTime).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_disalarm).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.locate_icon).isEnabled = false
        findViewById<CircleImageView>(R.id.img_profile).isEnabled = false
        findViewById<AppCompatSpinner>(R.id.edit_select_contact).isEnabled = false
        findViewById<RelativeLayout>(R.id.ll_phone_tree).isEnabled = false
        sosTimer = object : CountDownTimer(timeCountInMilliSeconds, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<AppCompatTextView>(R.id.textViewTime).setText(
                    "" + millisUntilFinished / 1000
                )
            }

            // At zero: starts AudioService, restores the controls, enables SOS on the server (task
            // 252) and, while SOS_ACTIVATE is true, closes every activity of the task.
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
                if (Preferences.getData("SOS_ACTIVATE", true)) {
                    Preferences.saveData("sos_pressed", false)
                    finishAffinity()
                }


            }

        }
        sosTimer!!.start()
    }

    /**
     * Resumes the map, loads the scene on the first resume, registers the three receivers as not
     * exported, and refreshes profile and alerts.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map_fragment).onResume()
        // positioningExample exists only after a scene load, so this loads one the first time.
        if (!::positioningExample.isInitialized) {
            setupMapFragmentView(mapScheme)
        }
        registerReceiver(
            updateChatCountReceiver, chatIntentFilter!!, RECEIVER_NOT_EXPORTED
        )
        registerReceiver(myReceiver, IntentFilter("com.app.activatelocate.locationupdatesforegroundservice.broadcast"), RECEIVER_NOT_EXPORTED)
        registerReceiver(statusReciever, intentFilter, RECEIVER_NOT_EXPORTED)
        findViewById<AppCompatImageView>(R.id.img_go).visibility = View.GONE
        // Subscription plan and session requests
        executeTask(112, getRequestData(), this)
        executeTask(116, sendSessionParam(), this)

        // Clears the flag the SOS countdown's onFinish reads.
        Preferences.saveData("SOS_ACTIVATE", false)
    }

    /**
     * Session token plus "1" as the enable value for task 252.
     */
    private fun getSosEnableParam(): SOSenableRequest {
        return SOSenableRequest(
            Preferences.getData("SESSION_TOKEN", ""),
            "1"

        )
    }

    /**
     * Request for the profile and plan (task 112).
     */
    private fun getRequestData(): SubscriptionPlanRequest {
        return SubscriptionPlanRequest(
            Preferences.getData("SESSION_TOKEN", "")!!
        )
    }


    /**
     * Every receiver registered in onResume is removed here; unregistering a receiver that is not
     * registered throws, so the two methods must stay paired.
     */
    override fun onPause() {
        super.onPause()
        updateChatCountReceiver?.let {
            unregisterReceiver(it)
        }
        myReceiver?.let { unregisterReceiver(it) }
        statusReciever?.let { unregisterReceiver(it) }
        // Stops the 60-second republish timer while the screen is paused.
        timer?.cancel()
        findViewById<MapView>(R.id.map_fragment).onPause()
    }
    /**
     * Multipart text fields for task 113: session, user id, deviceType "1" and an empty
     * audio_file.
     */
    private fun getDataSendSos(): HashMap<String, RequestBody> {

        requestMap["sessionToken"] =
            Preferences.getData("SESSION_TOKEN", "")!!.toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["userId"] =
            Preferences.getData("_ID", "")!!.toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["deviceType"] = "1".toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["audio_file"] = "".toRequestBody("text/plain".toMediaTypeOrNull())
        return requestMap
    }


    private fun groupMemberParams(groupIds: String?): GroupMemberListRequest {
        return GroupMemberListRequest(
            Preferences.getData("SESSION_TOKEN", "")!!,
            groupIds!!
        )
    }

    fun liveLocationParam(): ShareLIveLocationRequest {
        return ShareLIveLocationRequest(
            Preferences.getData("SESSION_TOKEN", ""),
            otherUserId!!
        )
    }

    /**
     * Session-token-only request shared by many tasks: keywords, groups, schedules, safe houses,
     * incidents and the geofence.
     */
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

    /**
     * Sends accessOption as it is at call time, so the option must be set before task 111 is
     * queued.
     */
    private fun getEmergencyContact(): EmergencyContactRequest {
        return EmergencyContactRequest(
            Preferences.getData("SESSION_TOKEN", "")!!,
            accessOption,
            Preferences.getData("_ID", "")!!,
        )

    }

    /**
     * Favourite location at the own position, with the phone and name from the form.
     */
    private fun saveLoactionParam(): RequestsaveFavLocation {
        return RequestsaveFavLocation(
            Preferences.getData("SESSION_TOKEN", ""),
            findViewById<AppCompatEditText>(R.id.tv_phone_no).text.toString(),
            currentLat.toString(),
            currentLong.toString(),
            findViewById<AppCompatEditText>(R.id.tv_location_name).text.toString()
        )

    }

    /**
     * Safe house at the tapped coordinates with no phone.
     */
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


    fun removeSafeHouseParam(): RequestRemoveLocation {
        return RequestRemoveLocation(
            Preferences.getData("SESSION_TOKEN", ""),
            safeHouseId,
        )
    }

    /**
     * Session token with an empty second field; used for alerts (116) and favourites (228).
     */
    private fun sendSessionParam(): SosAlertRequest {
        return SosAlertRequest(Preferences.getData("SESSION_TOKEN", ""), "")
    }

    /**
     * Invitation request carrying only phoneTreeNo.
     */
    private fun getParamsPhoneTree(): PhoneTreeInvetaionRequest {
        return PhoneTreeInvetaionRequest(
            phoneTreeNo,
        )
    }

    /**
     * alertString must be set, which the save handler ensures through the radio check;
     * reqTypeGeofence tells the server whether a geofence already exists.
     */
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
     * scheduleId must have been set by task 234 before a check-in.
     */
    fun userCheckinParam(): UserScheduleRequest {
        return UserScheduleRequest(
            Preferences.getData("SESSION_TOKEN", "")!!,
            scheduleId!!
        )
    }

    /**
     * Geofence notification with the trigger direction, the geofence's id and its owner's id.
     */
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
        // The callback builds the PositioningExample once and reuses it, so the map keeps one
        // position indicator.
        findViewById<MapView>(R.id.map_fragment).getMapScene().loadScene(mapScheme) {
            // Reuses the existing example so only one position indicator exists.
            val example = if (::positioningExample.isInitialized) positioningExample else PositioningExample()
            positioningExample = example
            example.onMapSceneLoaded(
                findViewById(
                    R.id.map_fragment
                ), this@LandingActivity, GeoCoordinates(currentLat!!, currentLong!!), this@LandingActivity)
            // Each scene load republishes the position, redraws a pending notification and, once a
            // fix exists, looks up the country.
            sendLocationOnPubnub()
            NotificationDataShowOnMap()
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

    // Negative right offset makes the group member images overlap each other
    class OverlapDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            parent.getChildAdapterPosition(view)
            // A right offset of -30 px pulls each next image 30 px over the previous one.
            outRect.set(0, 0, vertOverlap, 0)
        }

        companion object {
            private const val vertOverlap = -30
        }
    }

    /**
     * Dispatches on the task code given to executeTask; each branch parses the body into its own
     * response type.
     */
    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        when (taskCode) {
            // Contacts: rebuilds model and emergencyContact with the placeholder first and rebinds
            // the spinner.
            111 -> {
                val contactBean = (parseJson(response.string(), EmergencyContactResponse::class.java)) as EmergencyContactResponse
                if (contactBean!!.responseStatus == 1) {

                    findViewById<AppCompatImageView>(R.id.locate_icon).isEnabled =true
                    model = contactBean.responseData?.getEmergencyContact!!.seletedContacts


                    //Add  Default Select Contact

                    val contacts = SeletedContacts()
                    contacts.name="Select Contact"

                    model!!.add(0,contacts)

                    // The name list is cleared first so repeated responses do not duplicate rows.
                    if (emergencyContact!!.size>0)
                    {
                        emergencyContact!!.clear()
                    }

                    for (seletedContacts in model!!) {
                        emergencyContact!!.add(seletedContacts.name!!)

                    }

                    val arrayAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, emergencyContact!!)
                    findViewById<AppCompatTextView>(R.id.geo_fencing).visibility= View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_near_me).visibility= View.GONE
                    arrayAdapter.setDropDownViewResource(R.layout.spinner_item)
                    val contactSpinner : AppCompatSpinner = findViewById(R.id.edit_select_contact)
                    // In the phone tree the spinner's own selection of the first row is made without
                    // the listener, so it doesn't clean the map (an alert's marker stays until the
                    // user picks).
                    val listener = contactSpinner.onItemSelectedListener
                    if (accessOption == "2") contactSpinner.onItemSelectedListener = null
                    contactSpinner.adapter = arrayAdapter
                    contactSpinner.setSelection(0, false)
                    contactSpinner.onItemSelectedListener = listener


                } else{
                    showToast("No emergency contact added")
                    findViewById<AppCompatSpinner>(R.id.edit_select_contact).visibility=View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.locate_icon).isEnabled =true


                }
            }
            // SOS send reply; the result is only parsed.
            113 -> {

                val sosBaseResponse= (parseJson(response.string(), SosResponse::class.java)) as SosResponse
            }
            // Country-code reply: a valid session may request the screen lock (ActivateApp) or
            // STAND-TO; an invalid session clears the stored login and returns to HomeActivity.
            114 -> {
                val sosOtpBaseResponse= (parseJson(response.string(), ResendSosResponse::class.java)) as ResendSosResponse

                if(sosOtpBaseResponse.responseStatus!=0)
                {
                    val data= sosOtpBaseResponse.responseData


                    if (data!!.otp!!.screenLock==true)
                    {
                        startNextActivity(ActivateApp::class.java)
                        Preferences.saveData("sos_pressed",false)
                    }


                    else if (data.otp!!.standTo==true)
                    {
                        findViewById<AppCompatImageView>(R.id.locate_icon).setBackgroundResource(R.drawable.sos_pressed)
                        findViewById<AppCompatTextView>(R.id.stand_to).visibility=View.VISIBLE
                        sosLongPress=true

                    }

                }
                else{
                    if (Integer.valueOf(sosOtpBaseResponse.responseInvalid).toString() == "1") {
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

                // Profile reply: savedata stores rating, image, plan and disarm PIN, and an
                // expired trial shows the upgrade popup.
                val profileBaseresponse= (parseJson(response.string(), profileResponse::class.java)) as profileResponse

                if (profileBaseresponse.responseStatus == 1) {
                    val data = profileBaseresponse.responseData
                    savedata(data?.profile)

                    if (data?.profile?.trialPlanExpired!!)
                    {
                        showUpgradePopUP()
                    }
                }

            }
            // Favourite saved: hide the form and reload favourites (task 228).
            227 -> {
                findViewById<View>(R.id.fav_loaction).visibility=View.GONE
                executeTask(228,sendSessionParam(),this)
            }
            // Favourites: each becomes a location_fav marker whose metadata holds
            // "name--distance", the id and the phone under separate keys.
            228 -> {
                val favloaction= (parseJson(response.string(), ResponseGetFavLoaction::class.java)) as ResponseGetFavLoaction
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
                       // Distance from the own position, stored unconverted in the metadata.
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
                            metaData.setString("location_detail", favorite.locationName!!+"--"+distancMetre)
                            metaData.setString("fav_id", favorite._id)
                            metaData.setString("phone", favorite.phone)
                            mapMarker.metadata = metaData
                            findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(mapMarker)
                            m_mapObjectList!!.add(mapMarker)
                        }


                        }}


                else{
                    // No favourites: an alert shows and the map stays cleared.
                    showAlert(this,"",getString(R.string.no_fav_location))
                }
            }
            // Delete reply: the map is cleared and favourites reloaded whatever the message code.
            ApiManager.JSON_DELETE_LOCATION -> {
                val baseResponse = (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse

                if (baseResponse.responseMsgCode == getString(R.string.deleted))
                {

                }
                cleanMap()

                findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility= View.GONE
                executeTask(228,sendSessionParam(),this)

            }

            // STAND-TO ends only when the server answers "disabled"; any other answer keeps it on.
            256 -> {

                val responseMessage= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse
                if (responseMessage.responseMsgCode.equals("disabled")) {
                    findViewById<AppCompatImageView>(R.id.locate_icon).setBackgroundResource(R.drawable.map_location_logo)
                    findViewById<AppCompatTextView>(R.id.stand_to).visibility=View.GONE
                    sosLongPress = false
                }
            }

            // Live-location share: "processFailed" becomes a readable toast; other codes are shown
            // as they are.
            251 -> {
                val baseResponse= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse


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

            // Incidents: each icon is loaded, scaled to 90 x 90 and placed with nine
            // "--"-separated fields; the map centres on each as it loads, so the last loaded one
            // ends centred.
            257 -> {


                val incidentsBaseResponse = (parseJson(response.string(), IncidenetResponse::class.java)) as IncidenetResponse
                val data = incidentsBaseResponse.responseData
                if (data!!.incidents.size>0) {

                    for (incidents in data!!.incidents!!) {

                        Picasso.get().load(incidents.icon).into(object : Target {
                            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                                markerbitmap = bitmap

                                val bmp = Bitmap.createScaledBitmap(markerbitmap!!, 90, 90, true)


                                var mapMarker: MapMarker
                                var geoCoordinates: GeoCoordinates? = null
                                val markerImage = MapImageFactory.fromBitmap(bmp)
                                run {
                                    geoCoordinates = GeoCoordinates(incidents.lattitude!!.toDouble(), incidents.longitude!!.toDouble())
                                    mapMarker = MapMarker(geoCoordinates!!, markerImage)
                                    var metaData: Metadata = Metadata()
                                    metaData.setString("location_detail", incidents.type + "--" + incidents.locationName!!
                                            + "--" + incidents.incidentDetails + "--" + incidents.burnTime + "--" + incidents.impact + "--" + incidents.recommendation
                                            + "--" + incidents.casualities + "--" + incidents.title + "--" + incidents.icon)
                                    mapMarker.metadata = metaData
                                    findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(mapMarker)
                                    m_mapObjectList!!.add(mapMarker)
                                    findViewById<MapView>(R.id.map_fragment).gestures.tapListener = mListener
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
            // Alert count: non-zero shows the badge and keeps the list, zero leaves the badge as
            // it was, and an invalid session logs out.
            116 -> {
                val notificationResponse= (parseJson(response.string(), NotificationResponse::class.java)) as NotificationResponse
                if(notificationResponse!!.responseStatus ==1) {


                    val data= notificationResponse.responseData
                    if(data!!.count!=0)
                    {
                        findViewById<AppCompatTextView>(R.id.sos_alert_count).visibility=View.VISIBLE
                        findViewById<AppCompatImageView>(R.id.img_alert).setBackgroundResource(R.drawable.alert_sel)
                        findViewById<AppCompatTextView>(R.id.sos_alert_count).text= data!!.count.toString()
                        alertCountList=data.notificationList
                    }

                }
                else if (notificationResponse.responseInvalid ==1) {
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
            // Invitation reply: a toast with the server's code.
            118 -> {
                val baseResponse= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse
                showToast("This user is not using ActivateLocate App " + baseResponse.responseMsgCode)
            }
            // Nearby users: placeholder first, keywordlist cleared so the spinner branch reads
            // nearMeUserList, and the near-me adapter bound.
            239 -> {

                val userResponse= (parseJson(response.string(), ResponseNearByContact::class.java)) as ResponseNearByContact

                if (userResponse.responseStatus==1) {
                    cleanMap()

                    val data = userResponse.responseData
                    if (data!!.nearbyme.size>0) {
                        nearMeUserList = data!!.nearbyme
                        var nearbyme = nearbyme()
                            nearbyme.set_id("")
                            nearbyme.images=""
                            nearbyme.latitude=0.0
                            nearbyme.longitude=0.0
                            nearbyme.mobile=""
                            nearbyme.username="Select Near By User"

                        nearMeUserList!!.add(0,nearbyme)
                        findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility= View.VISIBLE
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
            // Geofence saved: triggered ids are cleared so the new area can alert again, the old
            // circle and tap marker go, reqTypeGeofence becomes "1", and the new circle is drawn
            // from Geo_lat, Geo_lng and radius.
            236 -> {

                val baseResponse= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse
                if (baseResponse!!.responseStatus==1) {
                    Preferences.setUsers(emptySet())
                    cleanMap()
                    showToast(baseResponse.responseMsgCode)
                    if (m_tap_marker != null) {
                        findViewById<MapView>(R.id.map_fragment).mapScene.removeMapMarker(m_tap_marker!!)
                    }
                    if (circle != null) {
                        removeCircle()
                    }
                    reqTypeGeofence = "1"
                }
                findViewById<AppCompatTextView>(R.id.tv_geo_location_name).text = GeoFencename
                findViewById<AppCompatTextView>(R.id.tv_geo_location_name).visibility= View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility= View.VISIBLE
                findViewById<View>(R.id.save_geofence_new_layout).visibility=View.GONE
                findViewById<View>(R.id.edit_delete_geofence).visibility=View.VISIBLE
                addCircleObject()
            }
            // Geofence loaded: stores its fields, centres on it, draws it and shows edit/delete.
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
                    reqTypeGeofence = "1"
                    setCenterOfMap(Geo_lat!!.toDouble(),Geo_lng!!.toDouble())
                    findViewById<View>(R.id.save_geofence_new_layout).visibility=View.GONE

                    addCircleObject()
                    findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility = View.VISIBLE

                }
                else{

                    // No geofence: offer to create one; agreeing switches map taps to
                    // GeoFencingTap so onPositionChanged places the area.
                    reqTypeGeofence = "0"
                    DialogUtil.showOkCancelDialog(this, getString(R.string.geo_fencing),
                            getString(R.string.geofence_alert),object: DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                        override fun onPositiveButtonClick() {

                            setSelectedString("GeoFencingTap")
                        }

                        override fun onNegativeButtonClick() {

                            findViewById<View>(R.id.save_geofence_new_layout).visibility=View.GONE
                        }

                    })


                    setCameraZoom(16.00)
                }
            }
            // Geofence deleted: coordinates set to "0.0", circle removed and the mode buttons
            // shown again.
            ApiManager.JSON_DELETE_GEOFENCE -> {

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
            // Check-in accepted: route to the schedule location, which also becomes the
            // destination.
            235 -> {

                val baseResponse= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse

                if (baseResponse!!.responseStatus==1) {

                    findViewById<AppCompatImageView>(R.id.locate_icon).visibility=View.VISIBLE
                    createRoute(currentLat,currentLong,checkinLat!!,checkinLong!!)
                    destLatitute=checkinLat
                    destLong=checkinLong

                   showToast("check in successfully")

                }
            }
            // Schedules: each iteration clears the map and redraws, so the panel and marker end on
            // the last schedule in the list.
            234 -> {
                showProgressDialog(false)
                 val baseResponse= (parseJson(response.string(), GetScheduleResponse::class.java)) as GetScheduleResponse

                if (baseResponse!!.responseStatus==1) {

                    //Show upcoming Location
                    val data= baseResponse.responseData

                    if (data!!.schedule.size>0)
                    {
                        val data= baseResponse.responseData
                        var checkUpcomingdate:String
                        for (upcoming in data!!.schedule){
                            findViewById<AppCompatImageView>(R.id.locate_icon).visibility=View.GONE
                            var currentDate=CommonMethods.getCurrentDateOnly()
                            findViewById<View>(R.id.upcoming_checkin_layout).visibility=View.VISIBLE
                            checkUpcomingdate=  CommonMethods.formatDate(upcoming.date)
                            // The check-in button shows only when the schedule's formatted date
                            // equals today's.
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
                            var mapMarker: MapMarker
                            var geoCoordinates: GeoCoordinates? = null
                            val markerImage = MapImageFactory.fromResource(applicationContext.resources, R.drawable.ic_marker)
                            run {
                                geoCoordinates = GeoCoordinates(upcoming.lattitude.toDouble(), upcoming.longitude.toDouble())
                                mapMarker = MapMarker(geoCoordinates!!, markerImage)
                                findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(mapMarker)
                                m_mapObjectList!!.add(mapMarker)
                            }
                            hideProgressDialog()

                        }
                    }
                    else{
                        // No schedules: the panel shows the not-found text and hides the rest.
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
            // Keywords: placeholder "Select Options" first, positioning stopped, keyword adapter
            // bound.
            224 -> {
                val keywordResponse= (parseJson(response.string(), KeywordResponse::class.java)) as KeywordResponse
                if (keywordlist.size>0) {
                    keywordlist.clear()
                }
                keymodel = keywordResponse.responseData!!.keywordData
                val keyword = Keyword()
                keyword.name = "Select Options"
                keyword.image = ""
                keymodel!!.add(0,keyword)
                keywordlist.addAll(keymodel!!)
                if (::positioningExample.isInitialized) {
                    positioningExample.stopLocating()
                }
                val keywordAdapter= SpinnerCustomeAdapter(this,keywordlist,listner)
                val contactSpinner : AppCompatSpinner = findViewById(R.id.edit_select_contact)
                contactSpinner.adapter = keywordAdapter
                setCameraZoom(10.0)
            }
            // Geofence notification reply clears geofenceFlag.
            242 -> {
                val baseResponse= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse
                geofenceFlag = false
            }
            // Groups: placeholder first; on a failed reply the list holds only the placeholder.
            244 ->{
                val groupListResponse= (parseJson(response.string(), GroupListResponse::class.java)) as GroupListResponse

                if (groupListResponse!!.responseStatus==1) {

                    val data=groupListResponse.responseData
                    if (groupNameGroupList!!.size>0)
                    {
                        groupNameGroupList!!.clear()
                    }
                    grouplistModel = data!!.groupList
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
                val groupnamesAdapter= GroupNameAdapter(this,groupNameGroupList!!,listner)
                val contactSpinner : AppCompatSpinner = findViewById(R.id.edit_select_contact)
                contactSpinner.adapter = groupnamesAdapter
            }
            // Members: fills names, images and memberChatList, places a labelled marker for each
            // member with a latitude, and shows the overlapping image row.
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

                if (memberChatList.size>0){
                    memberChatList.clear()
                }

                val data = groupMemberResponse.responseData
                for (member in data!!.memberList) {
                    if (member != null) {

                        names_list.add(member.name!!)
                        customListImage.add(member.images!!)


                        var chatMemberData= ChatMemberData()
                        chatMemberData.name = member.name
                        chatMemberData.id = chatMemberData.id
                        chatMemberData.images = chatMemberData.images
                        memberChatList.add(chatMemberData)

                        val markerImage = MapImageFactory.fromResource(applicationContext.resources, R.drawable.ic_marker)

                        // Members with a blank latitude are listed but get no marker.
                        if (!member.latitude!!.isBlank())
                        {

                            createMapLabelMarker(member.latitude!!.toDouble(),member.longitude!!.toDouble(),markerImage, member.name)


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
                findViewById<AppCompatTextView>(R.id.group_member_name).text = TextUtils.join(", ", names_list);
            }
            // Safe house saved when the code is "dataSaved": hide the form and reload the list.
            253 -> {

                val baseResponse= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse

                if (baseResponse!!.responseMsgCode.equals( "dataSaved")) {
                    findViewById<View>(R.id.fav_loaction).visibility=View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_near_me).visibility= View.GONE
                    findViewById<AppCompatTextView>(R.id.geo_fencing).visibility= View.GONE
                    findViewById<AppCompatImageView>(R.id.locate_icon).visibility=View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_safe_house).visibility= View.VISIBLE
                    showAlert(this,"","Safe house location saved")
                    executeTask(ApiManager.JSON_SAFEHOUSELIST,sostData,this)

                }

            }

             // Safe house removed, also signalled by "dataSaved": clear the map and reload the
             // list.
             ApiManager.JSON_DELETE_SAFEHOUSE -> {

                val baseResponse= (parseJson(response.string(), BaseResponse::class.java)) as BaseResponse


                if (baseResponse!!.responseMsgCode.equals( "dataSaved")) {
                    cleanMap()
                    findViewById<View>(R.id.fav_loaction).visibility=View.GONE
                    findViewById<AppCompatImageView>(R.id.locate_icon).visibility=View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_safe_house).visibility= View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility= View.GONE
                    executeTask(ApiManager.JSON_SAFEHOUSELIST,sostData,this)
                }

            }



            // Safe-house list: placeholder with empty coordinates first, adapter bound, markers
            // drawn.
            ApiManager.JSON_SAFEHOUSELIST-> {
                val safehouseLocationResponse= (parseJson(response.string(), ResponseSafeHouseLocation::class.java)) as ResponseSafeHouseLocation
                val data= safehouseLocationResponse.responseData
                safeHouseModel= data!!.safehouse

                var safeHouse= SafeHouse()
                    safeHouse.setLocationName(getString(R.string.select_safehouse))
                    safeHouse.set_id("")
                    safeHouse.setLattitude("")
                    safeHouse.setLongitude("")
                    safeHouse.setPhone("")
                    safeHouse.setUserId("")
                safeHouseModel!!.add(0,safeHouse)

                findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility = View.VISIBLE

                val safehouseAdapter= SafeHouseAdapter(this,safeHouseModel!!,listner)
                val contactSpinner : AppCompatSpinner = findViewById(R.id.edit_select_contact)
                contactSpinner.adapter = safehouseAdapter

                    var mapMarker: MapMarker
                    var geoCoordinates: GeoCoordinates? = null
                    val markerImage = MapImageFactory.fromResource(applicationContext.resources, R.drawable.ic_marker)



                for (safehouse in data!!.safehouse){
                    // Zoom 18.0 is set again on each pass.
                    setCameraZoom(18.00)

                    // safeHouseModel is the same list object as data.safehouse, since the assignment
                    // does not copy it. The placeholder added at index 0 is therefore also visited
                    // by this loop, and its empty latitude is what keeps it off the map.
                    if (safehouse.lattitude!! != "") {
                        run {
                            geoCoordinates = GeoCoordinates(safehouse.lattitude!!.toDouble(), safehouse.longitude!!.toDouble())
                            mapMarker = MapMarker(geoCoordinates!!, markerImage)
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


    /**
     * Stores the profile fields later read for gating and disarming, then loads the image unless
     * the activity is finishing.
     */
    private fun savedata(profile1: profile?) {
        Preferences.saveData("rating", profile1!!.rating)
        Preferences.saveData("USER_PROFILE_IMAGE", profile1.images)
        Preferences.saveData("Subscription_plan", profile1.subscriptionPlan)
        Preferences.saveData("disarm_pin", profile1.disarmPin)
        if (!isFinishing) {
            Glide.with(this)
                .load(profile1.images)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.profile)
                .into(findViewById<CircleImageView>(R.id.img_profile))
        }
    }

    /**
     * Back closes this screen and every activity below it in the task.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        ActivityCompat.finishAffinity(this)
    }
    /**
     * Removes tracked markers and any route; with no tracked markers it does nothing, leaving a
     * route in place.
     */
    fun cleanMap(stopLocating: Boolean = true) {
        if (m_mapObjectList.isNotEmpty()) {
            clearRoute()
            findViewById<MapView>(R.id.map_fragment).mapScene.removeMapMarkers(m_mapObjectList)
            m_mapObjectList.clear()
        }
    }

    fun getMiles(distance:Double):String{
        // Turns the metres that callers measure into miles with no rounding, so 10000.0 gives
        // about 6.21, possibly with trailing float digits.
        val miles=distance/1000*(0.621)
        return miles.toString()
    }


    /**
     * Car route between two points: on success routeFlag becomes true, the first route is drawn,
     * the go button shows and positioning stops; on error a toast shows.
     */
    fun createRoute(currentLat: Double?, currentLong: Double?, destLatitute1: Double, destLong1: Double) {
        val startGeoCoordinates = GeoCoordinates(currentLat!!, currentLong!!)
        val destinationGeoCoordinates = GeoCoordinates(destLatitute1, destLong1)
        val routingOptions = CarOptions()
        val waypoints =
            listOf(
                Waypoint(startGeoCoordinates),
                Waypoint(destinationGeoCoordinates)
            )

        val ll=ArrayList(waypoints)
        routingEngine.calculateRoute(ll, routingOptions, { routingError, routes ->
            hideProgressDialog()
            if (routingError == null) {
                routeFlag=true
                // routes[0] is the first of the returned alternatives.
                val route = routes!![0]
                showRouteOnMap(route)
                findViewById<AppCompatImageView>(R.id.img_go).visibility=View.VISIBLE
                    stopLocating()

            } else {
                val error = routingError.toString()
                Toast.makeText(
                    this,
                    "Error while calculating a route:$error",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })

    }

    /**
     * Clears markers, draws a 20 px polyline, marks the map-matched start and end, and logs each
     * section's maneuvers.
     */
    private fun showRouteOnMap(route: Route) {
        cleanMap()
        val routeGeoPolyline: GeoPolyline = route.geometry
        val widthInPixels = 20f
        val routeMapPolyline: MapPolyline?
        routeMapPolyline = MapPolyline(
            routeGeoPolyline,
            widthInPixels,
            Color.valueOf(0f, 0.56f, 0.54f, 0.63f)
        )

        findViewById<MapView>(R.id.map_fragment).mapScene.addMapPolyline(routeMapPolyline)
        mapPolylines.add(routeMapPolyline)

        val startGeoCoordinates = route.sections[0].departurePlace.mapMatchedCoordinates

        // For a one-section route both start and end come from section 0.
        val lastSectionIndex = route.sections.size - 1
        val destinationGeoCoordinates =
            route.sections[lastSectionIndex].arrivalPlace.mapMatchedCoordinates
        addCircleMapMarker(startGeoCoordinates, R.drawable.ic_marker)
        addCircleMapMarker(destinationGeoCoordinates, R.drawable.ic_location)

        for (section in route.sections) {
            logManeuverInstructions(section)
        }
    }

    /**
     * Debug log of each maneuver's text, action and coordinates.
     */
    private fun logManeuverInstructions(section: Section) {
        Log.d(TAG, "Log maneuver instructions per route section:")
        val maneuverInstructions: List<Maneuver> = section.maneuvers
        for (maneuverInstruction in maneuverInstructions) {
            val maneuverAction: ManeuverAction = maneuverInstruction.action
            val maneuverLocation: GeoCoordinates = maneuverInstruction.coordinates
            val maneuverInfo =
                maneuverInstruction.text + ", Action: " + maneuverAction.name + ", Location: " + maneuverLocation.toString()
            Log.d(TAG, maneuverInfo)
        }
    }

    /**
     * Adds a marker from a drawable and tracks it for cleanMap.
     */
    private fun addCircleMapMarker(geoCoordinates: GeoCoordinates, resourceId: Int) {
        val mapImage =
            MapImageFactory.fromResource(applicationContext.resources, resourceId)
        val mapMarker = MapMarker(geoCoordinates, mapImage)
        findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(mapMarker)
        m_mapObjectList.add(mapMarker)
    }


    /**
     * Place-picker result (code 3): a blank name is ignored; otherwise it fills the form and
     * centres on the picked point.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3) {
              val name=data!!.getStringExtra("name")
            if (name?.isBlank() == true){

            }else{
                GeoLocation_name=data.getStringExtra("name")
                Geo_lat=data.getStringExtra("lat")
                Geo_lng=data.getStringExtra("lng")
                if (GeoLocation_name!!.isNotEmpty()){
                    findViewById<AppCompatEditText>(R.id.name_ofarea).setText(GeoLocation_name)
                    setCenterOfMap(Geo_lat!!.toDouble(),Geo_lng!!.toDouble())
                }
            }

        }
    }

    /**
     * The circle is centred on the area's point (Geo_lat, Geo_lng). radius must be set to a numeric
     * string before this runs.
     */
    private fun addCircleObject() {
        val lat: Double = Geo_lat!!.toDouble()
        val lng: Double = Geo_lng!!.toDouble()
        val geoCoordinates = GeoCoordinates(lat, lng)
        // GeoCircle's radius is in metres, so radius "500" gives a circle 1 km wide.
        circle = GeoCircle(geoCoordinates, radius!!.toDouble())
        val geoPolygon = GeoPolygon(circle!!)
        val fillColor: Color = Color.valueOf(0f, 0.56f, 0.54f, 0.63f)
        mapCirclePolygon = MapPolygon(geoPolygon,fillColor)
        findViewById<MapView>(R.id.map_fragment).mapScene.addMapPolygon(mapCirclePolygon)
    }

    /**
     * Removes only the last drawn circle, and only if one was ever drawn.
     */
    internal fun removeCircle() {
        if (::mapCirclePolygon.isInitialized){
            findViewById<MapView>(R.id.map_fragment).mapScene.removeMapPolygon(mapCirclePolygon)
        }

    }


    /**
     * Marker with its label stored under "eng", tracked for cleanMap; drawing it also stops
     * positioning.
     */
    private fun createMapLabelMarker(sender_lattitude:Double,
                                     sender_longitude:Double,
                                     img: MapImage,
                                     message:String?) {
        val anchorPoint = GeoCoordinates(sender_lattitude, sender_longitude)
        val mapMarker = MapMarker(anchorPoint, img)
        val metaData: Metadata = Metadata()
        metaData.setString("eng", message!!)

        mapMarker.metadata = metaData
        findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(mapMarker)
        m_mapObjectList.add(mapMarker)
        stopLocating()

    }

    /**
     * setIntent makes the notification code read the new extras instead of the launch intent's.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)

        NotificationDataShowOnMap()

    }




    /**
     * Shows the sender or incident described by the current intent's extras. The mode becomes
     * "Notification" first; without a "type" extra nothing else happens.
     */
    private fun NotificationDataShowOnMap() {
        selectedString = "Notification"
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

            // Destination for img_go; missing extras leave it null.
            destLatitute = userlat?.toDouble()
            destLong = userlong?.toDouble()
            // Any value but "" takes the image path, where the marker waits for Picasso; an empty
            // string draws the default marker at once.
            if (senderProfile != ""){
                // The sender's image is used as the map marker
                Picasso.get().load(senderProfile).into(object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        markerbitmap = bitmap
                        val scaledBitmap = Bitmap.createScaledBitmap(markerbitmap!!, 100, 100, true) // Set desired width and height
                        val mapImage = MapImageFactory.fromBitmap(scaledBitmap)
                        val marker = MapMarker(
                            GeoCoordinates(
                                (userlat?.toDouble() ?: 0.0), (userlong?.toDouble() ?: 0.0)
                            ), mapImage
                        )
                        findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(marker)

                        setCenterOfMap(userlat?.toDouble() ?: 0.0, userlong?.toDouble() ?: 0.0)
                        m_mapObjectList.add(marker)
                        findViewById<MapView>(R.id.map_fragment).gestures.tapListener = mListener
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

                        // Incident alerts set option "4", so PubNub geofence arrays are ignored
                        // while one is shown.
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

                            findViewById<AppCompatTextView>(R.id.tv_date).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.tv_imapct_view).visibility = View.VISIBLE
                            findViewById<AppCompatTextView>(R.id.tv_casualty).visibility = View.VISIBLE

                            // Impact colour, for example "High" gives #FFA500.
                            val mColor = incidentImpact?.let { getColorForImpact(it) }

                            val impactText =
                                incidentImpact?.let { mColor?.let { it1 -> makeContentBoldForImpact(it, it1) } }

                            findViewById<AppCompatTextView>(R.id.tv_imapct_value).text = impactText

                            val casualty = makeContentBold(incidentCasualty!!).toString()
                            val recommendation =
                                makeContentBold(incidentRecommendation!!).toString()
                            val combinedValues =
                                "Casualty: $casualty\nRecommendation: $recommendation"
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
                // No sender image: default marker at the sender's position, and the go button
                // stays hidden.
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
                val distance: Int = CommonMethods.getDistanceFromTwoLocation(
                    currentLat, currentLong, userlat?.toDouble() ?: 0.0, userlong?.toDouble() ?: 0.0
                )
                findViewById<AppCompatImageView>(R.id.locate_icon).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_back_phonetree).visibility = View.VISIBLE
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

                    val impactText =
                        incidentImpact?.let { mColor?.let { it1 -> makeContentBoldForImpact(it, it1) } }

                    findViewById<AppCompatTextView>(R.id.tv_imapct_value).text = impactText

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
                    findViewById<LinearLayout>(R.id.incident_view).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_msg).visibility = View.GONE
                    if (intent.getStringExtra("type") == "sos") {
                        findViewById<AppCompatTextView>(R.id.tv_name).text = makeContentBold("SOS Emergency")
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_name).text = makeContentBold(senderMsg!!)
                    }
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
     * Maps impact level to a hex colour; any other text, including case variants, yields white
     * "#ffffff".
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
    /**
     * Bold coloured text through HTML; the newer fromHtml overload is used from API 24 (N).
     */
    internal fun makeContentBoldForImpact(text: String,mColor:String): Spanned {
        val mSpanned: Spanned
        val mContent = "<b><font color=" + mColor + ">" + text + "</font></b>"
        mSpanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(mContent, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(mContent)
        }
        return mSpanned
    }

    /**
     * Bold span over the whole text.
     */
    internal fun makeContentBold(text: String): Spanned {
        val bold = SpannableStringBuilder()
        val bss = StyleSpan(Typeface.BOLD)
        var start = bold.length
        bold.append(text)
        bold.setSpan(bss, start, bold.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return bold
    }

    /**
     * Stops the service bound through serviceInent and the republish timer, then positioning and
     * the map.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopService(serviceInent)
        timer!!.cancel()
        if (::positioningExample.isInitialized)
            positioningExample.stopLocating()
        findViewById<MapView>(R.id.map_fragment).onDestroy()
    }

    /**
     * Reverse-geocodes a tap to one result. In GeoFencingTap mode it fills the geofence form and
     * coordinates; otherwise it fills the save-location form for a safe house.
     */
    fun reverseGeocode(position: GeoCoordinates?, tvLocationName: AppCompatEditText) {
        if (sh_lat != 0.0) {
            sh_lat = 0.0
            sh_Long = 0.0
        }
        val searchOptions = SearchOptions()
        searchOptions.languageCode = LanguageCode.EN_GB
        searchOptions.maxItems = 1

        searchEngine.search(position!!, searchOptions, object : SearchCallback {
            override fun onSearchCompleted(error: SearchError?, place: MutableList<Place>?) {
                if (error != null)
                    Toast.makeText(this@LandingActivity, error.toString(), Toast.LENGTH_SHORT).show()
                else {
                    sh_lat = position.latitude
                    sh_Long = position.longitude


                    // The first place's country is compared with the previous address; when they
                    // match neither branch runs.
                    safeHouseLocationName = place!![0].address.country
                    if (!safeHousePreviousTapLocation.equals(safeHouseLocationName))
                        if (selectedString!! == "GeoFencingTap") {


                            GeoLocation_name = place[0].address.addressText
                            Geo_lat = position.latitude.toString()
                            Geo_lng = position.longitude.toString()


                            if (findViewById<View>(R.id.save_geofence_new_layout).visibility == View.GONE)
                                findViewById<View>(R.id.save_geofence_new_layout).visibility = View.VISIBLE


                            findViewById<AppCompatEditText>(R.id.name_ofarea).setText(place[0].address.addressText)


                        } else {

                            safeHousePreviousTapLocation = place[0].address.addressText
                            tvLocationName.setText(place[0].address.addressText)
                            findViewById<AppCompatTextView>(R.id.tv_heading_location).text =
                                getString(R.string.save_safe_house)
                            if (findViewById<View>(R.id.fav_loaction).visibility == View.GONE)
                                findViewById<View>(R.id.fav_loaction).visibility = View.VISIBLE
                            findViewById<AppCompatEditText>(R.id.tv_phone_no).visibility = View.GONE
                            findViewById<AppCompatImageView>(R.id.locate_icon).visibility = View.GONE
                            findViewById<AppCompatTextView>(R.id.tv_safe_house).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility = View.GONE
                        }
                }
            }

        })

    }


    /**
     * Draws the contact: with an image, marker and route wait for Picasso; without one, a default
     * marker and no route. Distance and details show at once.
     */
    private fun showContactOnMap(
        destLatitute: Double,
        destLong: Double,
        images: String,
        name: String,
        mobile: String?
    ) {

        if (!images.isBlank()) {

            Picasso.get().load(images).placeholder(R.drawable.ic_marker)
                .into(object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        markerbitmap = bitmap
                        val scaled = Bitmap.createScaledBitmap(markerbitmap!!, 100, 100, true)
                        val mapImage = MapImageFactory.fromBitmap(scaled)
                        createMapLabelMarker(destLatitute, destLong, mapImage, name)
                        createRoute(
                            currentLat, currentLong, destLatitute,
                            destLong
                        )
                    }

                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                    }
                })
        } else {

            val mapImage =
                MapImageFactory.fromResource(applicationContext.resources, R.drawable.ic_marker)
            createMapLabelMarker(destLatitute, destLong, mapImage, name)

        }



        val distance = CommonMethods.getDistanceFromTwoLocation(
            currentLat, currentLong,
            destLatitute,
            destLong
        )

        val dist: String? = getMiles(distance)

        findViewById<AppCompatTextView>(R.id.tv_description).text = "$dist miles"
        findViewById<AppCompatImageView>(R.id.img_go).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_near_me).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_show_markerdata).visibility = View.VISIBLE
        fav_location_call = mobile
        findViewById<AppCompatTextView>(R.id.tv_name)!!.text = name
        findViewById<AppCompatTextView>(R.id.tv_lat_long).text = "Lat/Long :$destLatitute /$destLong"

    }

    /**
     * Anonymous Firebase sign-in; on success it writes true under AuthUsers/<uid> through the
     * legacy client, and on failure it only logs.
     */
    private fun signInAnonymously() {

        Firebase.setAndroidContext(applicationContext)
        val mAuth = FirebaseAuth.getInstance()

        mAuth.signInAnonymously()
            .addOnCompleteListener(
                this
            ) { task ->
                if (task.isSuccessful) {
                    // Sign in succeeded: register the anonymous user's UID

                    Log.e("TAG", "signInAnonymously:success")
                    val user = mAuth.currentUser
                    if(user != null)
                    {
                        Log.e("TAG", "Auth UID :- "+user.uid)
                        val firebase = Firebase("https://YOUR_FIREBASE_PROJECT_ID.firebaseio.com/")
                        firebase.child("AuthUsers").child(user.uid).setValue(true)
                    }

                } else {

                    Log.e("TAG", "signInAnonymously:failure", task.exception)
                }
            }
    }


    /**
     * Reverse-geocodes the own position and sends the country with task 114.
     */
    private fun triggerRevGeocodeRequest(activity: Context, curr_lat: Double, curr_lng: Double) {

        val curr_position = GeoCoordinates(curr_lat, curr_lng)

        val searchOptions = SearchOptions()
        searchOptions.languageCode = LanguageCode.EN_GB
        searchOptions.maxItems = 1

        searchEngine.search(curr_position, searchOptions, object : SearchCallback {
            override fun onSearchCompleted(error: SearchError?, place: MutableList<Place>?) {
                if (error != null) {
                    Toast.makeText(this@LandingActivity, error.toString(), Toast.LENGTH_SHORT).show()
                    return
                }
                countryName = place!![0].address.country


                // 114 identifies the country-code request in the API callback
                executeTask(114, sendCountrycodeOnserver(), this@LandingActivity)


            }

        })


    }


    /**
     * Location permission result: a grant retries setup, a denial finishes the screen. An empty
     * result throws on grantResults[0] and is caught.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION)
            try {
                when (grantResults[0]) {
                    PackageManager.PERMISSION_GRANTED -> requestLocationUpdate()
                    PackageManager.PERMISSION_DENIED -> {
                        Toast.makeText(this, "Location Permission denied", Toast.LENGTH_SHORT)
                            .show()
                        finish()
                    }
                }
            } catch (e: Exception) {
            }

    }

    /**
     * Asks for fine location if missing and returns, the result arriving in
     * onRequestPermissionsResult. With location off it offers the settings screen but still
     * registers updates.
     */
    private fun requestLocationUpdate() {

        val context: Context = this

        if (!uiHelper.isHaveLocationPermission(context)) {

            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),

                MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
            )
            return

        }
        if (uiHelper.isLocationProviderDisabled(context))
        {
            uiHelper.showPositiveDialogWithListener(context, "Need Location",
                "For tracking purpose need location permission", object : IPositiveNegativeListener
                {
                    override fun onPositive() {
                        cleanMap()
                        if (::positioningExample.isInitialized)
                            positioningExample.stopLocating()
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                }, "Turn On", false)

        }
        // Schedules the background job, then registers updates on this thread's looper.
        CommonMethods.scheduleJob(this)
        Looper.myLooper()?.let {
            locationProviderClient.requestLocationUpdates(
                locationRequest,
                locationCallback, it
            )
        }

    }


    /**
     * Binds the service, then builds the callback.
     */
    private fun createLocationCallback() {

        // mService is assigned only in onServiceConnected,
        // which runs after this returns, so the next call is skipped while mService is still null.
        bindService(Intent(this, LocationUpdateService::class.java), mServiceConnection, Context.BIND_AUTO_CREATE)
        mService?.requestLocationUpdates()
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                if (locationResult.lastLocation == null)
                    return

                val latLng =
                    LatLng(locationResult.lastLocation!!.latitude, locationResult.lastLocation!!.longitude)
                // The first fix (both values 0.0) clears the map and, if a scene is already
                // loaded, reloads it at the real position; later fixes only update the fields.
                if (currentLat == 0.0 && currentLong == 0.0) {
                    cleanMap()
                    currentLong = locationResult.lastLocation!!.longitude
                    currentLat = locationResult.lastLocation!!.latitude


                    if (::positioningExample.isInitialized)
                        setupMapFragmentView(mapScheme)
                } else {
                    currentLong = locationResult.lastLocation!!.longitude
                    currentLat = locationResult.lastLocation!!.latitude
                }

                Log.e("Location", "Landing>>> " + latLng.latitude + " , " + latLng.longitude)
            }
        }
    }

    /**
     * Binds the service while the screen is visible; onStop unbinds.
     */
    override fun onStart() {
        super.onStart()

        serviceInent = Intent(this, LocationUpdateService::class.java)
        bindService(serviceInent!!, mServiceConnection, Context.BIND_AUTO_CREATE)


    }

    override fun onStop() {

        if (mBound) {
            unbindService(mServiceConnection)
            mBound = false
        }
        super.onStop()
    }

    /**
     * Points the camera at the given coordinates.
     */
    fun setCenterOfMap(lat: Double, lng: Double) {
        findViewById<MapView>(R.id.map_fragment)
            .camera.lookAt(GeoCoordinates(lat, lng))
    }

    private fun setCameraZoom(value: Double) {
        findViewById<MapView>(R.id.map_fragment)
            .camera.zoomTo(value)
    }

    private fun getMapViewCenter(): GeoCoordinates {

        return findViewById<MapView>(R.id.map_fragment).camera.state.targetCoordinates
    }


    /**
     * Removes every route polyline; failures are only logged.
     */
    private fun clearRoute() {
        try {

            for (mapRoute in mapPolylines)
                findViewById<MapView>(R.id.map_fragment).mapScene.removeMapPolyline(
                    mapRoute
                )
            mapPolylines.clear()


        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    // While a safe house or geofence is being placed, a tap on the map moves the tap marker
    // to the tapped spot and looks up its address.
    override fun onPositionChanged(location: Location) {
        // Reinstalls a tap listener on each position update; it replaces mListener, so marker
        // picks stop until a handler sets mListener again.
        findViewById<MapView>(R.id.map_fragment).gestures.tapListener = TapListener { touchPoint ->
            Log.d("map clicked", "" + touchPoint.x + " -- " + touchPoint.y)
            // Taps act only in safe-house save mode or GeoFencingTap; other modes ignore them
            // here.
            if (selectedString!! ==("Save Safe House/Locations") || selectedString!! =="GeoFencingTap") {
                cleanMap()
                // In STAND-TO a tap does nothing but keep the flag set.
                if (!sosLongPress) {
                    val touchedGeoCoords =  findViewById<MapView>(R.id.map_fragment).viewToGeoCoordinates(touchPoint)!!
                    this@LandingActivity.setCameraZoom(18.0)
                    val mapImage: MapImage = MapImageFactory.fromResource(this@LandingActivity.applicationContext.resources
                        ,R.drawable.ic_marker
                    )
                    // Each tap leaves one marker at the tapped point and reverse-geocodes it into
                    // the form.
                    if (m_tap_marker == null) {

                        m_tap_marker = MapMarker(GeoCoordinates(
                            touchedGeoCoords.latitude
                            , touchedGeoCoords.longitude
                        ), mapImage)



                        this@LandingActivity.setCameraZoom(18.0)

                        findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(m_tap_marker!!)
                        m_mapObjectList.add(m_tap_marker!!)
                        val tvLocationName = findViewById<AppCompatEditText>(R.id.tv_location_name)
                        reverseGeocode(touchedGeoCoords, tvLocationName)

                    } else {
                        if (m_tap_marker != null) {
                            findViewById<MapView>(R.id.map_fragment).mapScene.removeMapMarker(m_tap_marker!!)
                        }
                        m_tap_marker!!.coordinates = GeoCoordinates(
                            touchPoint.x
                            , touchPoint.y
                        )
                        m_tap_marker = MapMarker(GeoCoordinates(touchedGeoCoords.latitude
                            , touchedGeoCoords.longitude
                        ), mapImage)
                        this@LandingActivity.setCameraZoom(18.0)
                        findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(m_tap_marker!!)
                        m_mapObjectList.add(m_tap_marker!!)
                        val tvLocationName = findViewById<AppCompatEditText>(R.id.tv_location_name)
                        reverseGeocode(touchedGeoCoords, tvLocationName)
                    }
                } else {
                    sosLongPress = true
                }
            }
        }
    }

    /**
     * Stops positioning when the example exists.
     */
    private fun stopLocating() {
        if (::positioningExample.isInitialized) {
            positioningExample.stopLocating()
        }
    }

    /**
     * Publishes the own position (rq_tp "1") only for plan_name3 and only after a fix.
     */
    private fun sendLocationOnPubnub() {
        if (currentLat!=0.0) {
            if (Preferences.getData("Subscription_plan", "").equals
                (
                    getString(
                        R.string.plan_name3
                    ), false
                )
            ) {
                Log.e("Pubnub", "Landing Send Location my")
                val jsonObj = JSONObject()
                jsonObj.put("chn", Preferences.getData("PUBNUB_CHANNEL", ""))
                jsonObj.put("rq_tp", "1")
                jsonObj.put("lg", currentLong)
                jsonObj.put("lt", currentLat)
                jsonObj.put("userId", Preferences.getData("_ID", ""))
                publishLocation(Preferences.getData("SERVER_CHANNEL", "")!!, jsonObj)

            }
        }
    }

    /**
     * Publishes the phone-tree contact's id, phone, name and image (rq_tp "2"), plan_name3 only.
     */
    fun sendOtherUserLocationOnPubnub() {
        if (Preferences.getData("Subscription_plan", "").equals
            (
                getString(
                    R.string.plan_name3
                ), false
            )
        ) {
            Log.e("Pubnub", "Landing Send Location other")
            val jsonObj = JSONObject()
            jsonObj.put("chn", Preferences.getData("PUBNUB_CHANNEL", ""))
            jsonObj.put("rq_tp", "2")
            jsonObj.put("userId", Preferences.getData("other_user_id", ""))
            jsonObj.put("phone", phoneTreeNo)
            jsonObj.put("name", phoneTreeUser)
            jsonObj.put("image", phoneTreeUserImage)
            publishLocation(Preferences.getData("SERVER_CHANNEL", "")!!, jsonObj)

        }
    }

    /**
     * Service update: for plan_name3 publishes the position and copies it into the fields; other
     * plans change nothing.
     */
    fun updateLocationOnPubnub(currentLat: Double, currentLong: Double) {
        if (Preferences.getData("Subscription_plan", "").equals
            (
                getString(
                    R.string.plan_name3
                ), false
            )
        ) {
            Log.e("Pubnub", "Landing Update from service")
            val jsonObj = JSONObject()
            jsonObj.put("chn", Preferences.getData("PUBNUB_CHANNEL", ""))
            jsonObj.put("rq_tp", "1")
            jsonObj.put("lg", currentLong)
            jsonObj.put("lt", currentLat)
            jsonObj.put("userId", Preferences.getData("_ID", ""))
            updateLocation(Preferences.getData("SERVER_CHANNEL", "")!!, jsonObj)
            this.currentLat = currentLat
            this.currentLong = currentLong
        }

    }

    /**
     * Stores the message and channel, then publishes to SERVER_CHANNEL; the channel argument only
     * fills channelName.
     */
    fun updateLocation(channel: String, messages: JSONObject) {
        messageObject = messages
        channelName = channel
        val callback = object : Callback() {
            override fun successCallback(channel: String?, message: Any?) {

                try {
                    println(message)
                    JSONObject(message.toString())

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        pubnub!!.publish(
            Preferences.getData("SERVER_CHANNEL", "")!!,
            messageObject, callback
        )
    }

    /**
     * Same as updateLocation, with extra logging on success.
     */
    fun publishLocation(channel: String, messages: JSONObject) {
        messageObject = messages
        channelName = channel
        val callback = object : Callback() {
            override fun successCallback(channel: String?, message: Any?) {

                try {
                    println(message)
                    JSONObject(message.toString())
                    Log.d("error" , "json")

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        pubnub!!.publish(
            Preferences.getData("SERVER_CHANNEL", "")!!,
            messageObject, callback
        )

    }

    // Listens on the PubNub channel for location updates: moves the destination marker,
    // draws routes and checks geofence enter and exit alerts.
    private fun subscribe(message: String) {
        try {
            pubnub!!.subscribe(
                Preferences.getData("PUBNUB_CHANNEL", ""),
                object : Callback() {
                    override fun connectCallback(channel: String?, message: Any?) {

                    }

                    override fun disconnectCallback(channel: String?, message: Any?) {

                    }

                    override fun reconnectCallback(channel: String?, message: Any?) {

                    }

                    override fun successCallback(
                        channel: String?,
                        message: Any?
                    ) {
                        Log.e(
                            "pubnub_location_update",
                            "pubnub location update" + message!!
                        )

                        // Parsed before the try, so a non-JSON message throws out of the callback.
                        val jsonObject = JSONObject(message.toString())
                        try {

                            // Phone-tree path: messages whose sender is otherUserId move or
                            // rebuild the contact marker on the UI thread.
                            if (phoneTreeUserFlag && (jsonObject.optString("sender")
                                    .equals(otherUserId))
                            ) {
                                val contentObj = jsonObject.getJSONObject("content")
                                destLatitute = contentObj.optString("latitude").toDouble()
                                destLong = contentObj.optString("longitude").toDouble()

                                runOnUiThread {
                                    if (mMarker == null) {

                                        cleanMap()

                                        // With an image URL the marker is built later by
                                        // SubscribeMarkerBitmapTarget once Picasso loads the image.
                                        // Without one, a default ic_marker marker is added right
                                        // away.
                                        if (!(phoneTreeUserImage!!.isBlank())) {
                                            Picasso.get().load(phoneTreeUserImage!!)
                                                .placeholder(R.drawable.ic_marker).transform(
                                                    CircleTransform()
                                                )
                                                .into(SubscribeMarkerBitmapTarget(this@LandingActivity))
                                        } else {
                                            routeFlag = false
                                            phoneTreeUserFlag = true
                                            val mapImage: MapImage =
                                                MapImageFactory.fromResource(
                                                    applicationContext.resources,
                                                    R.drawable.ic_marker
                                                )
                                            val marker = MapMarker(
                                                GeoCoordinates(
                                                    destLatitute!!,
                                                    destLong!!
                                                ), mapImage
                                            )
                                            findViewById<com.here.sdk.mapview.MapView>(R.id.map_fragment).getMapScene()
                                                .addMapMarker(marker)
                                            m_mapObjectList!!.add(marker)
                                            setCenterOfMap(destLatitute!!, destLong!!)
                                            // Marker taps go through mListener.
                                            findViewById<com.here.sdk.mapview.MapView>(R.id.map_fragment).getGestures()
                                                .setTapListener(mListener)
                                            findViewById<AppCompatImageView>(R.id.img_go).visibility =
                                                View.VISIBLE
                                        }
                                    } else {
                                        mMarker!!.coordinates =
                                            GeoCoordinates(destLatitute!!, destLong!!)
                                    }
                                }
                            } else {
                                // getJSONObject throws when content is an array, which sends
                                // geofence lists to the catch below.
                                val contentObj = jsonObject.getJSONObject("content")
                                val lattitude = contentObj.optString("latitude")

                                // Other senders' positions are applied only in phone-tree option
                                // "2".
                                if (lattitude.isNotBlank() && accessOption == "2") {
                                    destLatitute = contentObj.optString("latitude").toDouble()
                                    destLong = contentObj.optString("longitude").toDouble()

                                    // A changed latitude clears the map and records the new
                                    // previous destination.
                                    if (destLatitute != previousDestLat) {

                                        cleanMap()

                                        previousDestLat = destLatitute
                                        previousDestLong = destLong

                                    setCenterOfMap(destLatitute!!, destLong!!)

                                    m_positionIndicatorFixed!!.coordinates = GeoCoordinates(
                                        destLatitute!!,
                                        destLong!!
                                    )
                                    val currentUserImage: MapImage =
                                        MapImageFactory.fromResource(
                                            applicationContext.resources,
                                            R.drawable.location_current
                                        )
                                    m_positionIndicatorFixed!!.image = currentUserImage
                                    findViewById<com.here.sdk.mapview.MapView>(R.id.map_fragment).getMapScene()
                                        .addMapMarker(m_positionIndicatorFixed!!)

                                        if (!(destLatitute.toString().isBlank())) {
                                            if (phoneTreeUserImage!!.isNotBlank() || markerbitmap != null) {

                                                cleanMap()
                                                if (routeFlag) {
                                                    createRoute(
                                                        currentLat,
                                                        currentLong,
                                                        destLatitute!!,
                                                        destLong!!
                                                    )
                                                }

                                                val bitmap =
                                                    Bitmap.createScaledBitmap(
                                                        markerbitmap!!, 100 /* width */,
                                                        100 /* height */, true /* filter */
                                                    )
                                                val mapImage: MapImage =
                                                    MapImageFactory.fromBitmap(
                                                        bitmap
                                                    )
                                                val marker = MapMarker(
                                                    GeoCoordinates(
                                                        destLatitute!!,
                                                        destLong!!
                                                    ), mapImage
                                                )
                                                findViewById<com.here.sdk.mapview.MapView>(R.id.map_fragment).getMapScene()
                                                    .addMapMarker(marker)
                                                m_mapObjectList!!.add(marker)
                                                findViewById<AppCompatImageView>(R.id.img_go).visibility =
                                                    View.VISIBLE
                                            } else {

                                                cleanMap()
                                                if (routeFlag) {
                                                    createRoute(
                                                        currentLat,
                                                        currentLong,
                                                        destLatitute!!,
                                                        destLong!!
                                                    )
                                                }

                                                val mapImage: MapImage =
                                                    MapImageFactory.fromResource(
                                                        applicationContext.resources,
                                                        R.drawable.ic_marker
                                                    )
                                                val marker = MapMarker(
                                                    GeoCoordinates(
                                                        destLatitute!!,
                                                        destLong!!
                                                    ), mapImage
                                                )
                                                findViewById<com.here.sdk.mapview.MapView>(R.id.map_fragment).getMapScene()
                                                    .addMapMarker(marker)

                                                m_mapObjectList!!.add(marker)
                                                findViewById<AppCompatImageView>(R.id.img_go).visibility =
                                                    View.VISIBLE
                                            }
                                        }
                                    }
                                }
                            }

                        } catch (e: Exception) {
                            // Catch: content is read as an array of geofences and each is checked
                            // against the own position, except in option "4".
                            if (accessOption != "4") {
                                val contentArray = jsonObject.getJSONArray("content")
                                for (i in 0 until contentArray.length()) {
                                    val contentObj = contentArray.getJSONObject(i)
                                    val contentBean = NewContent().apply {
                                        _id = contentObj.optString("_id")
                                        userId = contentObj.optString("userId")
                                        locationRadius =
                                            contentObj.optString("locationRadius")
                                        lattitude = contentObj.optString("lattitude")
                                        longitude = contentObj.optString("longitude")
                                        locationName =
                                            contentObj.optString("locationName")
                                        alertStatus =
                                            contentObj.optString("alertStatus")
                                        reqType = contentObj.optString("reqType")
                                    }

                                    alertString = contentObj.optString("alertStatus")

                                    // Enter alerts fire when the distance is inside the radius and
                                    // the geofence id is not yet in the triggered set.
                                    if (alertString.equals("Enter")) {

                                        // execute only for enter case

                                        val distance =
                                            CommonMethods.getDistanceFromTwoLocation(
                                                currentLat,
                                                currentLong,
                                                contentBean.lattitude!!.toDouble(),
                                                contentBean.longitude!!.toDouble()
                                            )

                                        // Radius is parsed as Int; for example "500" with the user
                                        // 320 m away triggers.
                                        if (distance < contentBean.locationRadius!!.toInt()) {
                                            var userIdFundInNotificationSharePref = false
                                            val geoparamsList = Preferences.getUsers()
                                            for (triggeredUser in geoparamsList) {
                                                if (triggeredUser == contentBean._id!!) {
                                                    userIdFundInNotificationSharePref = true
                                                }
                                            }
                                            if (!userIdFundInNotificationSharePref) {
                                                if (canHitNotificationApi) {
                                                    canHitNotificationApi = false
                                                    runOnUiThread {
                                                        Handler().postDelayed(
                                                            {
                                                                canHitNotificationApi =
                                                                    true
                                                            }, 1000
                                                        )
                                                    }

                                                    // Recording the id stops repeat alerts for this
                                                    // geofence until task 236 clears the set.
                                                    val updatedList = geoparamsList + contentBean._id!!
                                                    Preferences.setUsers(updatedList)
                                                    Log.d(
                                                        "EnterType",
                                                        "Enter id" + contentBean._id!!
                                                    )
                                                    setGeofenceFlag(true)
                                                    // request code of the geo params call
                                                    executeTask(
                                                        242,
                                                        sendGeoParams(
                                                            contentBean.alertStatus!!,
                                                            contentBean._id!!,
                                                            contentBean.userId!!
                                                        ),
                                                        this@LandingActivity
                                                    )
                                                }
                                            }
                                        }

                                    } else if (alertString.equals("Exit")) {

                                        // execute only for exit case
                                        val distance =
                                            CommonMethods.getDistanceFromTwoLocation(
                                                currentLat,
                                                currentLong,
                                                contentBean.lattitude!!.toDouble(),
                                                contentBean.longitude!!.toDouble()
                                            )

                                        try {
                                            // Exit alerts fire when the distance exceeds the
                                            // radius, with the same once-per-id rule.
                                            if (distance > contentBean.locationRadius!!.toInt()) {
                                                val geoparamsList = Preferences.getUsers()
                                                Preferences.setUsers(geoparamsList)
                                                var userIdFundInNotificationSharePref = false
                                                for (triggeredUser in geoparamsList) {
                                                    if (triggeredUser == contentBean._id!!) {
                                                        userIdFundInNotificationSharePref = true
                                                    }
                                                }

                                                if (!userIdFundInNotificationSharePref) {
                                                    if (canHitNotificationApi) {
                                                        canHitNotificationApi = false
                                                        runOnUiThread {
                                                            Handler().postDelayed({
                                                                canHitNotificationApi =
                                                                    true
                                                            }, 1000)
                                                        }
                                                        Preferences.setUsers(geoparamsList + contentBean._id!!)
                                                        Log.d(
                                                            "EnterType",
                                                            "Exit id" + contentBean._id!!
                                                        )
                                                        setGeofenceFlag(true)
                                                        // request code of the geo params call
                                                        executeTask(
                                                            242,
                                                            sendGeoParams(
                                                                contentBean.alertStatus!!,
                                                                contentBean._id!!,
                                                                contentBean.userId!!
                                                            ),
                                                            this@LandingActivity
                                                        )
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        }
                    }

                    override fun errorCallback(
                        channel: String,
                        error: PubnubError
                    ) {
                    }
                })
        } catch (e: PubnubException) {
            Log.d(
                TAG,
                e.toString()
            )
        }
    }


    /**
     * Upgrade OK opens the plan screen in a new task.
     */
    override fun onDialogOkay(code: Int) {
        val dashbord= Intent(this, SubscriptionPlanActivity::class.java)
        val mBundle = Bundle()
        dashbord.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        dashbord.putExtra("", "1")
        dashbord.putExtra("DashBord","dashbord")

        dashbord.putExtras(mBundle)
        startActivity(dashbord)
    }

    override fun onDialogCancel(code: Int) {

    }

    override fun onclick(postion: Int, name: String, image: String) {

    }

    /**
     * Reads the channel preference off the main thread, then subscribes on it.
     */
    inner class BackgroundSubscribeMyChannel : AsyncTask<String, Void, String>() {
        var new_channels= ""
        override fun doInBackground(vararg params: String?): String? {
            new_channels = Preferences.getData("PUBNUB_CHANNEL", "")!!
            return null
        }
        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            // subscribe reads the preference itself, so new_channels only carries the value read.
            subscribe(new_channels)
        }
    }

    /**
     * Adds one unread chat, saves it and redraws the badge.
     */
    private fun updateChatView(){
        count++
        Preferences.saveData("chat_count",count)
        updateChatBackground()
    }

    /**
     * 0 shows the plain chat button; otherwise a red background, a white icon and the saved count.
     */
    private fun updateChatBackground(){
        if(count==0){
            findViewById<ConstraintLayout>(R.id.ll_chat).setBackgroundResource(R.drawable.edit_text_circular)
            findViewById<AppCompatImageView>(R.id.img_chat_).setColorFilter(android.graphics.Color.rgb(199, 44, 28), android.graphics.PorterDuff.Mode.MULTIPLY)
            findViewById<AppCompatTextView>(R.id.txt_chat_count).visibility=View.GONE
        }else{
            findViewById<AppCompatTextView>(R.id.txt_chat_count).visibility=View.VISIBLE
            findViewById<ConstraintLayout>(R.id.ll_chat).setBackgroundResource(R.drawable.edit_text_circular_red)
            findViewById<AppCompatTextView>(R.id.txt_chat_count).setText(""+Preferences.getData("chat_count",0))
            val myColor = ContextCompat.getColor(this,R.color.white)
            findViewById<AppCompatImageView>(R.id.img_chat_).setColorFilter(myColor,
                android.graphics.PorterDuff.Mode.MULTIPLY)
        }
    }

    /**
     * Trial-expired prompt; this activity handles its OK and cancel.
     */
    private fun showUpgradePopUP(){
        CommonMethods.showAlertUpgradeAccount(this,
            "Upgrade Account", "Your free trial is ended please upgrade your account. ", this)
    }

}
