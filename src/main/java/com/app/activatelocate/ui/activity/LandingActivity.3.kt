package com.app.activatelocate.ui.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.interface_.OnPositionUpdate
import com.app.activatelocate.interface_.SpinnerItemClickListner
import com.app.activatelocate.model.EmergencyContact.SeletedContacts
import com.app.activatelocate.model.favLocation.Keyword
import com.app.activatelocate.model.favLocation.SafeHouse
import com.app.activatelocate.model.mapsGroups.ChatMemberData
import com.app.activatelocate.model.nearByMe.nearbyme
import com.app.activatelocate.navigation.NavigationActivity
import com.app.activatelocate.navigation.PositioningExample
import com.app.activatelocate.retrofitClient.ApiManager
import com.app.activatelocate.ui.PlacePiker.HereMapPlacePickerActivity
import com.app.activatelocate.ui.fragment.ActivateLocateCalendarActivity
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.CircleTransform
import com.app.activatelocate.util.CommonMethods
import com.app.activatelocate.util.DialogUtil
import com.google.android.gms.location.LocationRequest
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.Metadata
import com.here.sdk.gestures.TapListener
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapScheme
import com.pubnub.api.Callback
import com.pubnub.api.Pubnub
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.io.IOException
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_landing.*

import unnamed.groupList

class LandingActivity : AppBaseActivity(), SpinnerItemClickListner,
    OnPositionUpdate, CommonMethods.DialogCallBack {
    private var pubnub: Pubnub? = null


    private lateinit var positioningExample: PositioningExample

    fun startNextActivity(className: Class<*>) {
        val todetail = Intent(this, className)
        startActivity(todetail)
    }


    /**
     * The last phone-tree spinner row chosen. The keyword marker later uses it to index model.
     */
    private var pos = 0

    fun setPos(pos: Int) {
        this.pos = pos
    }

    fun getPos(): Int {
        return pos
    }


    private var routeFlag = false

    fun setRouteFlag(routeFlag: Boolean) {
        this.routeFlag = routeFlag
    }

    private var phoneTreeUserFlag = false

    var phoneTreeUser: String? = ""


    fun setPhoneTreeUserFlag(phoneTreeUserFlag: Boolean) {
        this.phoneTreeUserFlag = phoneTreeUserFlag
    }

    private var mapScheme: MapScheme? = null

    private var timer: CountDownTimer? = null


    /**
     * Starts a 60 s countdown with 1 s ticks. The ticks do nothing; only onFinish matters. This
     * runs after the third SOS click and replaces whatever timer the field held before.
     */
    private fun startCountdownTimer() {
        // Set the timer for one minute (60000 milliseconds)
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            // Restarting the timer from its own onFinish turns the one-shot countdown into a loop.
            // While getTimer() returns this timer, a publish is attempted about once a minute
            // until the timer is cancelled.
            override fun onFinish() {
                val signallCallback = object : Callback() {}
                // The publish happens only when both a Pubnub client and a message exist.
                // Otherwise this round sends nothing, but the countdown below is still restarted.
                if ((this@LandingActivity.pubnub != null) && (getMessageObject() != null)) {
                    if (this@LandingActivity.pubnub != null) {
                        // The channel comes from preferences with an empty default. The !! throws
                        // if getData still returns null.
                        val channel = Preferences.getData("SERVER_CHANNEL", "")!!
                        // getMessageObject() is called once for the null check and again here, so
                        // what is sent is whatever the second call returns.
                        this@LandingActivity.pubnub!!.publish(
                            channel,
                            getMessageObject(),
                            signallCallback
                        )
                    }
                }
                // getTimer()!! throws if it returns null, which would end the loop with an
                // exception inside the timer callback.
                getTimer()!!.cancel()
                getTimer()!!.start()
            }
        }
        timer!!.start()
    }


    private fun setPhoneTreeNo(mobile: String?) {
        phoneTreeNo = mobile
    }

    companion object {
        /**
         * This flag lives in the companion object, so every LandingActivity instance shares it. It
         * keeps its value while the process lives, even across recreated activities. While it is
         * true, most navigation entries show the STAND-TO alert instead of acting.
         */
        var sosLongPress: Boolean = false
        /**
         * Reading this lateinit before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var locationRequest: LocationRequest

    }

    private var emergencyContact: ArrayList<String>? = null
    private var grouplistModel: ArrayList<groupList>? = null
    private var model: ArrayList<SeletedContacts>? = null
    private var safeHouseModel: ArrayList<SafeHouse>? = null


    private var phoneTreeUserImage: String? = ""
    private var GeoFencename: String? = null
    private var fav_location_call: String? = null
    private var clickcount: Int? = 0
    /**
     * Markers placed on the map by this class, kept in insertion order.
     */
    val m_mapObjectList: ArrayList<MapMarker> = ArrayList<MapMarker>()

    private var radius: String? = null

    private var reqTypeGeofence: String? = null

    private var accessOption: String? = null

    private lateinit var refernec: DatabaseReference
    private val nodeList: ArrayList<String> = ArrayList()
    val keywordlist = ArrayList<Keyword>()
    private var nearMeUserList: ArrayList<nearbyme>? = null
    private var groupName: String? = null

    private var groupId: String? = null

    private var phoneTreeNo: String? = null
    private var currentLat: Double? = null
    private var currentLong: Double? = null
    private var keywordImage: String? = null
    private var GeoLocation_name: String? = null
    private var alertString: String? = null
    private var destLatitute: Double? = null
    private var destLong: Double? = null
    private var memberChatList: ArrayList<ChatMemberData>? = null
    private var subScriptionMessage: String? = null
    private var heavySubscriptionMessage: String? = null
    private var subscriptionPlanType: String? = null
    private var selectedString: String? = null
    lateinit var mListener: TapListener
    /**
     * Wires every view and also starts the publish loop and the Firebase listener. It must run
     * after the activity_landing layout is inflated, because the synthetic view properties resolve
     * against it.
     */
    private fun setListener() {
        tv_map_type.setOnClickListener {
            // While STAND-TO is active, the map-type dialog is replaced by the STAND-TO alert.
            if (!sosLongPress) {
                val dialog = Dialog(this)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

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
        // A long press toggles STAND-TO mode. It works only when a plan is stored and the plan is
        // not plan_name1. Any other case shows the SOS upsell dialog.
        locate_icon.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                subscriptionPlanType =
                    Preferences.getData("Subscription_plan", "")!!
                Log.d("type", subscriptionPlanType!!)
                if (subscriptionPlanType != "" && subscriptionPlanType != getString(R.string.plan_name1)) {
                    // Toggle STAND-TO mode after a short delay
                    Handler(Looper.getMainLooper()).postDelayed({
                        // sosLongPress is read when the delayed block runs, 500 ms after the
                        // press, not at the moment of the press. A change made in between decides
                        // the branch.
                        if (sosLongPress == false) {
                            locate_icon.setBackgroundResource(R.drawable.sos_pressed)
                            stand_to.visibility = View.VISIBLE
                            sosLongPress = true
                            selectedString = ""
                            // Turning STAND-TO on sets the flag, pressed background and banner
                            // right away, clears the panel selection, and sends request code 113.
                            executeTask(
                                113,
                                getDataSendSos(), this@LandingActivity
                            )
                        } else {
                            // This branch does not clear sosLongPress. Leaving STAND-TO here
                            // depends only on request code 256.
                            executeTask(
                                256,
                                getSostData(),
                                this@LandingActivity
                            )
                        }
                    }, 500)
                    // Returning true consumes the long press, so the click listener on locate_icon
                    // does not also run on release.
                    return true
                } else {
                    showTwoButtonDialogForSos(subScriptionMessage)
                    // Returning false leaves the release to be handled as an ordinary click, so
                    // the click listener's plan check runs as well.
                    return false
                }
            }
        })
        // This publish loop starts as soon as the listeners are wired, without waiting for any SOS
        // tap. Its onFinish follows the same rules as the one in startCountdownTimer.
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
                getTimer()!!.cancel()
                getTimer()!!.start()
            }
        }
        timer!!.start()

        ll_chat.setOnClickListener {
            // Gate used by several entries: a blank plan is blocked unless the stored rating is
            // "5". Any non-blank plan passes. The !! throws if subscriptionPlanType was never
            // assigned.
            if (subscriptionPlanType!!.isBlank() && !Preferences.getData("rating", "").equals("5")) {
                showTwoButtonDialog(subScriptionMessage)
            } else {
                chatListSetup()
            }
        }

        // Single taps count toward SOS activation. A missing plan or plan_name1 stops here before
        // the count moves.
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
            // Activation happens only when the count equals exactly 3. Taps 1 and 2 show the
            // toast, and so do tap 4 onward, because the count is not reset here. Example: the
            // third tap saves SOS_ACTIVATE = true and starts the publish loop.
            if (clickcount == 3) {
                selectedString = ""
                locate_icon.setBackgroundResource(R.drawable.sos_pressed)
                Preferences.saveData("SOS_ACTIVATE", true)
                startCountdownTimer()
            } else {
                showToast("click 3 times to activate SOS")
            }
        })

        img_user_group.setImageResource(R.drawable.users_group)

        // The tile listeners for phone tree, track and trace, and near me are attached inside this
        // click. They respond only after ll_phone_tree has been tapped once, and each tap replaces
        // them.
        ll_phone_tree.setOnClickListener {
            if (!sosLongPress) {
                tv_back_phonetree.visibility = View.VISIBLE
                phone_tree.visibility = View.VISIBLE

                val phone_tree_layout = findViewById<LinearLayout>(R.id.phone_tree_layout)
                val subscriptionPlan =
                    Preferences.getData("Subscription_plan", "")!!
                // plan_name1 hides the maps and groups tile together with its divider. Every other
                // plan value shows both.
                if (subscriptionPlan == getString(R.string.plan_name1)) {
                    findViewById<LinearLayout>(R.id.ll_map_house).visibility = View.GONE
                    findViewById<View>(R.id.viewMap).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_map_house).visibility = View.VISIBLE
                    findViewById<View>(R.id.viewMap).visibility = View.VISIBLE
                }
                // The tile matching selectedString gets shape_home and the others get the dark
                // background. An empty or unmatched selectedString leaves every background
                // unchanged.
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
                phone_tree_layout.setOnClickListener {

                    if (subscriptionPlanType!!.isBlank() && !Preferences.getData("rating", "")
                            .equals("5")
                    ) {
                        showTwoButtonDialog(subScriptionMessage)
                    } else {
                        // accessOption records the active panel: "1" maps and groups, "2" phone
                        // tree, "3" track and trace, "4" safe house. The spinner listener reads
                        // "2" to choose the phone-tree branch.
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
                        // A destination latitude of 0.0 means no location. The spinner sets that
                        // value when the chosen contact has a blank latitude. In that case only
                        // the call layout is shown.
                        if (destLatitute != 0.0) {
                            cleanMap()
                            // A contact with a photo gets a bitmap marker once Picasso delivers
                            // it. Without a photo, the default ic_marker is placed at once.
                            if (phoneTreeUserImage!!.isNotBlank()) {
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

                                            // Every marker added to the map scene in this class is
                                            // also appended to m_mapObjectList.
                                            m_mapObjectList.add(m_poiMapMarker)

                                            setCenterOfMap(destLatitute!!, destLong!!)
                                            map_fragment.mapScene.addMapMarker(m_poiMapMarker)
                                            img_go.visibility = View.VISIBLE


                                            // The tap listener is attached only after the marker
                                            // is on the scene.
                                            map_fragment.gestures.tapListener = mListener
                                        }

                                        // When loading fails, no marker is added, img_go stays
                                        // hidden and the tap listener is not set.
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
                findViewById<LinearLayout>(R.id.track_trace).setOnClickListener {
                    if (subscriptionPlanType!!.isBlank() && !Preferences.getData("rating", "")
                            .equals("5")
                    ) {
                        showTwoButtonDialog(subScriptionMessage)
                    } else {
                        cleanMap(false)
                        accessOption = "3"
                        // Entering track and trace sends request code 111 with the
                        // emergency-contact parameters. The panel views are switched without
                        // waiting for the response.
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
                // The button's own text doubles as its mode. Showing contacts means request 239 is
                // sent and the text flips to near_me. Showing anything else means request 224 is
                // sent and the text flips to contacts.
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

        currentLocation.setOnClickListener {

            // The isInitialized check avoids the exception a lateinit throws when positioning has
            // never been set up. The map is then rebuilt with the stored scheme, which may still
            // be null.
            if (::positioningExample.isInitialized) {
                positioningExample.stopLocating()
            }
            setupMapFragmentView(mapScheme)
        }
        sos_alert_count.setOnClickListener {
        }


        // Route and phone-tree flags and the selection are cleared even when STAND-TO blocks
        // opening notifications.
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

        // A rating of "5" bypasses the plan check. plan_name1 and plan_name2 get the heavy upsell,
        // and plan_name3 and plan_name4 send request 237. Any other plan value, including blank,
        // does nothing.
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
        name_ofarea.setOnClickListener {
            val intent = Intent(
                this,
                HereMapPlacePickerActivity::class.java
            )
            intent.putExtra("", "Dashbord")
            // Request code 3 identifies the place-picker result when it returns to this activity.
            startActivityForResult(intent, 3)
        }
        tv_cancel_geo.setOnClickListener {
            setCenterOfMap(currentLat!!, currentLong!!)
            // reqTypeGeofence "1" returns to the edit and delete controls. Any other value hides
            // the form together with the SOS and go buttons. Both cases first recentre on the
            // current position, which throws if it is not known.
            if (reqTypeGeofence.equals("1")) {
                save_geofence_new_layout.visibility = View.GONE
                edit_delete_geofence.visibility = View.VISIBLE

            } else {
                save_geofence_new_layout.visibility = View.GONE

                locate_icon.visibility = View.GONE
                img_go.visibility = View.GONE

            }

        }
        // Any checked button whose text is not exit_area counts as enter. The radio drawables are
        // swapped by hand to match.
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
        // Checks run in order: area name, radius, then a checked radio button. Only the first
        // failure is reported.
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
                    // radius is kept so that the edit button can refill the form. The input fields
                    // are cleared only after request 236 has been sent.
                    radius = tv_radius_of_thearea.text.toString()
                    cleanMap()
                    removeCircle()
                    executeTask(
                        236,
                        paramSavaeGeoFence(),
                        this@LandingActivity
                    )
                    GeoFencename = name_ofarea.text.toString()

                    tv_near_me.visibility = View.GONE
                    geo_fencing.visibility = View.GONE
                    name_ofarea.setText("")
                    tv_radius_of_thearea.setText("")
                }
            }
        }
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
        img_edit_geo_fence.setOnClickListener {
            save_geofence_new_layout.visibility = View.VISIBLE
            name_ofarea.setText(GeoLocation_name)
            tv_radius_of_thearea.setText(radius)
            edit_delete_geofence.visibility = View.GONE
            // An alertString that is null or anything other than enter selects exit. setChecked
            // triggers the radio-group listener when the state changes, which sets alertString and
            // the drawables again.
            if (alertString.equals(getString(R.string.enter))) {
                radio_enter.setButtonDrawable(R.drawable.radiobtn_sel)

                radio_enter.setChecked(true)
            } else {

                radio_exit.setButtonDrawable(R.drawable.radiobtn_sel)
                radio_exit.setChecked(true)
            }


        }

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
        // groupId and groupName are null until a group row is picked, and they are then passed as
        // null extras.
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
        tv_checkin.setOnClickListener {
            DialogUtil.showOkCancelDialog(this,
                getString(R.string.check_in), getString(R.string.check_in_location),
                object : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                    override fun onYesButtonClick() {

                    }

                    override fun onNoButtonClick() {

                    }
                })
        }
        add_check_location.setOnClickListener {
            startNextActivity(ActivateLocateCalendarActivity::class.java)

        }
        // Same gating as geofencing, but plan_name3 and plan_name4 load safe houses, and any
        // unmatched plan gets the general upsell dialog.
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
        tv_safe_house.setOnClickListener {
            cleanMap()
            DialogUtil.showOkCancelDialog(this,
                getString(R.string.safe_house_title),
                getString(R.string.safehouse_alert),
                object : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                    override fun onYesButtonClick() {
                        selectedString = getString(R.string.safe_house)
                        accessOption = "4"
                        executeTask(
                            ApiManager.JSON_SAFEHOUSELIST,
                            getSostData(),
                            this@LandingActivity
                        )

                    }

                    override fun onNoButtonClick() {

                    }
                })
            // The zoom is applied right after the dialog appears, before the user answers it.
            setCameraZoom(10000.0)
        }
        // Leaving a panel resets the zoom, the selection, the access option and the flags. With no
        // emergency contacts, or any spinner row other than fav_location, a new LandingActivity is
        // started on top of this one.
        tv_back_phonetree.setOnClickListener {
            setCameraZoom(10.0)
            selectedString = "Notification"
            accessOption = "2"
            routeFlag = false
            phoneTreeUserFlag = false
            if (!sosLongPress) {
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
                        // This literal must equal R.string.contacts for the near-me toggle to
                        // treat the button as being in contacts mode.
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
                // In STAND-TO the flag stays true and only the alert is shown.
                sosLongPress = true
                showAlert(this, "STAND-TO","Please long tap on SOS button to deactivate STAND-TO mode")
            }
        }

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

        // ACTION_CALL dials immediately and needs the CALL_PHONE permission granted at runtime.
        // Without it startActivity throws SecurityException.
        img_call.setOnClickListener {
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


        // ACTION_VIEW with an sms: URI opens a messaging app addressed to the stored number.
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

        tv_disalarm.setOnClickListener {
            runOnUiThread {
                SOScancelDialog()
            }

        }
        // The spinner listener is registered only if STAND-TO is off when listeners are wired.
        // Otherwise this instance's spinner has no selection handling at all.
        if (!sosLongPress) {
            edit_select_contact.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // The phone-tree branch reads rows with getOrNull, so a position past the end
                    // gives nulls instead of an exception. A missing row also passes the "Select
                    // Contact" check.
                    if (accessOption.equals("2")) {
                        if ((model?.getOrNull(position)?.name != "Select Contact")) {
                            setRouteFlag(false)
                            setPhoneTreeUserFlag(true)
                            phoneTreeUser = model?.getOrNull(position)?.name
                            setPhoneTreeNo(model?.getOrNull(position)?.mobile)
                            setOtherUserId(model?.getOrNull(position)?.userId)
                            phoneTreeUserImage = model?.getOrNull(position)?.image
                            setPos(position)
                            // The chosen contact's image, id and name are saved to preferences
                            // under other_user_image, other_user_id and other_user_name.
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
                            if (model?.getOrNull(position)?.lattitude.toString().isNotBlank()) {
                                cleanMap()
                                stopLocating()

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
                                    // Missing contact coordinates fall back to 0.0 for the
                                    // distance calculation.
                                    val miles = CommonMethods.getDistanceFromTwoLocation(
                                        getCurrentLat(),
                                        getCurrentLong(),
                                        model?.getOrNull(position)?.lattitude?.toDouble() ?: 0.0,
                                        model?.getOrNull(position)?.longitude?.toDouble() ?: 0.0
                                    )
                                    getMiles(miles)
                                    // The tap metadata stores "name,number". Example: contact Sam
                                    // with number 0123 becomes "Sam,0123".
                                    val metadata = Metadata().also {
                                        it.setString(
                                            "location_detail",
                                            "$phoneTreeUser,${getPhoneTreeNo()}"
                                        )
                                    }
                                    mapMarker.setMetadata(metadata)
                                    map_fragment.mapScene.addMapMarker(mapMarker)
                                    m_mapObjectList.add(mapMarker)
                                    img_go.visibility = View.VISIBLE

                                } else {
                                    // The photo marker is cropped by CircleTransform and, unlike
                                    // the default marker, carries no location_detail metadata.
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
                            cleanMap()
                            // The placeholder row clears the map and rebuilds it, but only when
                            // positioning exists and is not currently locating.
                            if (::positioningExample.isInitialized && !positioningExample.isLocating) {
                                setupMapFragmentView(mapScheme)
                            }
                        }
                        // The destination is set from the row when it has a latitude. Otherwise it
                        // falls back to the 0.0 sentinel, and the previous destination is left
                        // unchanged.
                        if ((model!![position].lattitude!!).isNotBlank()) {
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
                        // A non-empty keywordlist takes priority over nearMeUserList and model.
                        // position indexes whichever list is in use, so the spinner adapter must
                        // have been filled from that same list.
                        if (keywordlist.size > 0) {
                            // The fav_location keyword row clears the map and sends request 228
                            // instead of placing a marker.
                            if (keywordlist[position].name.equals(getString(R.string.fav_location))) {
                                cleanMap()
                                executeTask(
                                    228,
                                    sendSessionParam(), this@LandingActivity
                                )
                            } else {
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
                                                // The keyword marker is centred using model at
                                                // position but placed at model at getPos(). Both
                                                // lists must be long enough for either index.
                                                setCenterOfMap(
                                                    model!![position].lattitude!!
                                                        .toDouble(), model!![position].longitude!!.toDouble()
                                                )
                                                val mapImage = MapImageFactory.fromBitmap(bitmap)
                                                val geo = GeoCoordinates(
                                                    model!![getPos()].lattitude!!.toDouble(),
                                                    model!![getPos()].longitude!!.toDouble()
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
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }

                            }
                        } else {
                            if (nearMeUserList?.size!! > 0) {

                                // "Select Near By User" is the placeholder row and only clears the
                                // map.
                                if (nearMeUserList?.get(position)?.username == "Select Near By User") {
                                    cleanMap()
                                } else {
                                    setDestLatitute(nearMeUserList?.get(position)?.latitude!!.toDouble())
                                    setDestLong(nearMeUserList?.get(position)?.longitude!!.toDouble())

                                    CustomeMarkerModel(
                                        getDestLatitute()!!,
                                        getDestLong()!!,
                                        nearMeUserList?.get(position)?.images!!,
                                        nearMeUserList?.get(position)?.username!!,
                                        nearMeUserList?.get(position)?.mobile!!
                                    )

                                }

                            } else {
                                val mapImage = MapImageFactory.fromResource(
                                    applicationContext.resources,
                                    R.drawable.ic_marker
                                )



                                cleanMap()

                                // "Select Contact" is the placeholder row and hides the call
                                // layout. A real contact with a blank latitude gets the
                                // not-using-app alert.
                                if (model!![position].name.equals("Select Contact")) {
                                    findViewById<LinearLayout>(R.id.call_layout).visibility =
                                        View.GONE
                                } else {
                                    if ((model!![position].lattitude!!).isNotBlank()) {
                                        CustomeMarkerModel(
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
                        // "Select Group" is the placeholder row and is ignored. Name and id are
                        // stored before request 245 so the details and chat buttons can pass them
                        // on.
                        if (grouplistModel!![position].groupName != "Select Group") {
                            setGroupName(grouplistModel!![position].groupName)
                            setGroupId(grouplistModel!![position]._id)
                            executeTask(
                                245, groupMemberParams(
                                    grouplistModel!![position]._id!!
                                ), this@LandingActivity
                            )

                        }
                    } else if (getSelectedString().equals("Safe House/Locations")) {
                        // This branch matches the literal "Safe House/Locations", not a string
                        // resource. The select_safehouse row is the placeholder.
                        if (!safeHouseModel?.get(position)?.locationName.equals(getString(R.string.select_safehouse))) {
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
                            // The tap metadata holds only the location name.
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
                            val miles = CommonMethods.getDistanceFromTwoLocation(
                                getCurrentLat(),
                                getCurrentLong(),
                                safeHouseModel!![position].lattitude!!
                                    .toDouble(),
                                safeHouseModel!![position].longitude!!.toDouble()
                            )

                            setSafeHouseId(safeHouseModel!![position]._id)
                            ll_show_markerdata.visibility = View.VISIBLE



                            // Call and chat icons are hidden for safe houses. The stored phone
                            // number is still passed to setFav_location_call.
                            img_call.visibility = View.GONE
                            img_chat.visibility = View.GONE
                            tv_delete_location.setText(R.string.remove_safe_house)
                            tv_name.setText(safeHouseModel!![position].locationName)
                            tv_delete_location.visibility = View.VISIBLE
                            // Example: latitude "12.5" and longitude "77.25" display as "Lat/Long
                            // : 12.5/ 77.25".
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

        save_location_txt.setOnClickListener {
            findViewById<View>(R.id.fav_loaction).visibility = View.VISIBLE
        }

        tv_phonetree_location.setOnClickListener {
            DialogUtil.showOkCancelDialog( this,
                "", getString(R.string.phone_tree_location)+" "+phoneTreeUser,
                object : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                    override fun onYesButtonClick() {

                    }

                    override fun onNoButtonClick() {

                    }
                })
        }
        tv_phone_call.setOnClickListener {
            this.startActivity(
                Intent(
                    Intent.ACTION_CALL,
                    Uri.parse("tel:" + phoneTreeNo)
                )
            )
        }
        // Same subscription gate as the other panels before opening this chat.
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
            // The empty-name toast wording depends on whether selectedString is exactly "Safe
            // House/Locations".
            if (tv_location_name.text.toString().length == 0) {
                if (selectedString == "Safe House/Locations") {
                    showToast("Please Enter Safe House/Location")
                } else {
                    showToast("Please Enter Favourite Location")
                }
            } else {
                // Only the selection "Save Safe House/Locations" sends request 253. Every other
                // selection saves a favourite location with request 227.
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
        tv_cancel_location.setOnClickListener {
            cleanMap()
            if (selectedString == "Safe House/Locations") {
                findViewById<View>(R.id.fav_loaction).visibility = View.GONE
                locate_icon.visibility = View.VISIBLE
                // In the safe-house panel the SOS icon comes back visible but disabled, and the
                // safe-house button is shown again.
                locate_icon.setEnabled(false)
                tv_safe_house.visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.fav_loaction).visibility = View.GONE
            }
        }
        tv_delete_location.setOnClickListener {

            // The delete route follows the selection: the safe-house resource deletes the safe
            // house, and anything else deletes a saved location.
            if (selectedString.equals(getString(R.string.safe_house))) {
                DialogUtil.showOkCancelDialog(this,
                    getString(R.string.remove_safehouse_msg), getString(R.string.safe_house_message),
                    object : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                        override fun onYesButtonClick() {
                            executeTask(
                                ApiManager.JSON_DELETE_SAFEHOUSE,
                                deletesafehouseParam(),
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
                                deleteLoactionParam(),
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
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (items in dataSnapshot.children) {
                    dataSnapshot.value as MutableMap<*, *>?
                    nodeList.add("${dataSnapshot.value}")

                }

                Log.e("list", "put- $nodeList")

                // The accumulated node list is written to preferences under nodeDataList on every
                // change.
                Preferences.putListData(this@LandingActivity, "nodeDataList", nodeList)

            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.e("The read failed: ", databaseError.message)
            }
        }
        // addValueEventListener fires once with the current data and again on every change until
        // it is removed. refernec must be assigned before setListener runs, or the lateinit read
        // throws.
        refernec.addValueEventListener(postListener)
        // Navigation receives the current position as source and the last chosen destination under
        // source_lat, source_long, dest_lat and dest_long. The destination may be the 0.0
        // sentinel.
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

}
