package com.app.activatelocate.ui.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView

import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.interface_.OnPositionUpdate
import com.app.activatelocate.interface_.SpinnerItemClickListner
import com.app.activatelocate.navigation.PositioningExample
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.CommonMethods
import com.app.activatelocate.util.DialogUtil
import com.firebase.client.FirebaseError
import com.goodiebag.pinview.Pinview
import com.google.android.gms.location.LocationRequest
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.here.sdk.core.GeoBox
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.LanguageCode
import com.here.sdk.core.Metadata
import com.here.sdk.core.Point2D
import com.here.sdk.mapview.MapImage
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapView
import com.here.sdk.search.SearchCallback
import com.here.sdk.search.SearchEngine
import com.here.sdk.search.SearchOptions
import com.here.sdk.search.TextQuery

import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList
import java.util.LinkedHashMap

class LandingActivity : AppBaseActivity(), SpinnerItemClickListner, OnPositionUpdate,
    CommonMethods.DialogCallBack {
    private lateinit var positioningExample: PositioningExample
    private lateinit var searchEngine: SearchEngine
    private var sosTimer: CountDownTimer? = null
    private var clickcount: Int? = null
    private val m_mapObjectList: ArrayList<MapMarker>? = ArrayList()
    private var accessOption: String? = null
    var otherUserId: String? = null
    private var subscriptionPlanType: String? = null
    private var selectedString: String? = null

    // Drops a marker for every place found by the viewport search.
    private val querySearchCallback: SearchCallback = SearchCallback { searchError, list ->
        if (searchError != null || list == null) {
            return@SearchCallback
        }
        for (place in list) {
            // Places without coordinates are skipped, not treated as an error.
            val geoCoordinates = place.geoCoordinates ?: continue
            addPoiMapMarker(geoCoordinates, Metadata())
        }
    }

    companion object {
        /**
         * Companion fields are shared by every instance of this activity and outlive any single
         * one.
         */
        var sosLongPress = false
        lateinit var locationRequest: LocationRequest
    }

    fun searchInViewport(queryString: String) {
        Log.d("query", queryString)
        // Clears earlier results first, so the map shows only the markers from this search.
        cleanMap()
        val viewportGeoBox = getMapViewGeoBox()
        val queryArea = TextQuery.Area(viewportGeoBox)
        val query = TextQuery(queryString, queryArea)
        val searchOptions = SearchOptions()
        searchOptions.languageCode = LanguageCode.EN_US
        // Caps a search at 30 results, so it adds at most 30 markers.
        searchOptions.maxItems = 30
        searchEngine.search(query, searchOptions, querySearchCallback)
    }

    // Bounding box of the visible map area, from the bottom-left and top-right view corners.
    private fun getMapViewGeoBox(): GeoBox {
        val mapViewWidthInPixels = findViewById<MapView>(R.id.map_fragment).width
        val mapViewHeightInPixels = findViewById<MapView>(R.id.map_fragment).height
        // View y grows downward, so bottom-left is (0, height) and top-right is (width, 0). For a
        // 1080x1920 view these are (0, 1920) and (1080, 0).
        val bottomLeftPoint2D = Point2D(0.0, mapViewHeightInPixels.toDouble())
        val topRightPoint2D = Point2D(mapViewWidthInPixels.toDouble(), 0.0)
        // A null corner throws at the !!. Call this only after the map view is laid out and its
        // corners show the map.
        val southWestCorner = findViewById<MapView>(R.id.map_fragment).viewToGeoCoordinates(bottomLeftPoint2D)!!
        val northEastCorner = findViewById<MapView>(R.id.map_fragment).viewToGeoCoordinates(topRightPoint2D)!!
        if (southWestCorner == null || northEastCorner == null) {
            throw RuntimeException("GeoBox creation failed, corners are null.")
        }
        return GeoBox(southWestCorner, northEastCorner)
    }

    private fun addPoiMapMarker(geoCoordinates: GeoCoordinates, metadata: Metadata) {
        val mapMarker = createPoiMapMarker(geoCoordinates)
        mapMarker.metadata = metadata
        findViewById<MapView>(R.id.map_fragment).mapScene.addMapMarker(mapMarker)
        // Every marker added to the scene is also recorded here. The list must stay in step with
        // the scene.
        m_mapObjectList!!.add(mapMarker)
    }

    private fun createPoiMapMarker(geoCoordinates: GeoCoordinates): MapMarker {
        val mapImage: MapImage = MapImageFactory.fromResource(resources, R.drawable.ic_marker)
        return MapMarker(geoCoordinates, mapImage)
    }

    private fun SOScancelDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back press and outside taps cannot dismiss the dialog. Only the close icon or a matching
        // pin closes it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.cancel_dialog)
        val pin_view: Pinview = dialog.findViewById(R.id.pinview)
        val btn_cancel: Button = dialog.findViewById(R.id.btn_cancel_sos)
        val btn_clo: ImageView = dialog.findViewById(R.id.cancel_dialog)
        btn_cancel.setOnClickListener {
            // The stored pin is compared against the pin view's current value.
            val savedPassword: String = Preferences.getData("disarm_pin", "")!!
            if (isValidPin(savedPassword, pin_view)) {
                // Assumes an SOS countdown was started. A null sosTimer throws here.
                sosTimer!!.cancel()
                findViewById<AppCompatImageView>(R.id.img_alarm).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.textViewTime).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_disalarm).visibility = View.GONE
                // Restores the locate icon and re-enables the controls, undoing the SOS alarm
                // state.
                findViewById<AppCompatImageView>(R.id.locate_icon).setBackgroundResource(R.drawable.map_location_logo)
                findViewById<AppCompatImageView>(R.id.locate_icon).isEnabled = true
                findViewById<CircleImageView>(R.id.img_profile).isEnabled = true
                findViewById<AppCompatSpinner>(R.id.edit_select_contact).isEnabled = true
                findViewById<RelativeLayout>(R.id.ll_phone_tree).isEnabled = true
                // Resets the click counter so the next SOS sequence starts from zero.
                clickcount = 0
                dialog.dismiss()
            }
        }
        btn_clo.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * An empty entry returns false without a toast. Only a non-empty mismatch shows the message.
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
        // positioningExample may not be initialized yet, so stopLocating is only called when it
        // is.
        if (::positioningExample.isInitialized) {
            positioningExample.stopLocating()
        }
        // Request code 230 tells the DialogCallBack which response comes back.
        executeTask(230, getSostData(), this)
        accessOption = "0"
    }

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

        // Request code 257 tells the DialogCallBack which response comes back.
        executeTask(257, getSostData(), this)
    }

    fun showTwoButtonDialog(msg: String) {
        val alertDialogBuilder = AlertDialog.Builder(this@LandingActivity, R.style.AlertDialogCustom)
        alertDialogBuilder.setMessage(msg)
            .setPositiveButton(R.string.ok) { dialog, paramInt ->
                DialogUtil.mDialog!!.dismiss()
                // equals on a nullable String is false for null, so a null plan type matches
                // neither branch and the dialog only closes.
                if (subscriptionPlanType.equals("")) {
                    val intent = Intent(this, SubscriptionPlanActivity::class.java)
                    val extras = Bundle()
                    // CLEAR_TASK with NEW_TASK empties the task, so back from the plan screen
                    // cannot return here. finish() also ends this activity.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    // The value under this key differs by entry point: "1" and "2" here, "3" from
                    // the SOS dialog.
                    intent.putExtra("", "1")
                    intent.putExtra("DashBord", "LandingActivity")
                    intent.putExtras(extras)
                    startActivity(intent)
                    finish()
                } else if (subscriptionPlanType.equals(getString(R.string.plan_name1))) {
                    val intent = Intent(this, SubscriptionPlanMiddleActivity::class.java)
                    val extras = Bundle()
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("", "2")
                    intent.putExtra("DashBord", "LandingActivity")
                    intent.putExtras(extras)
                    startActivity(intent)
                    finish()
                }
            }
            .setNegativeButton(R.string.cancel) { dialog, paramInt -> DialogUtil.mDialog!!.dismiss() }

        // The button handlers dismiss whatever DialogUtil.mDialog holds, so it is assigned before
        // show().
        DialogUtil.mDialog = alertDialogBuilder.create()
        DialogUtil.mDialog!!.show()
    }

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

    private fun RavanChatSetup() {
        // otherUserId must be non-null here. A blank id falls back to request 118 instead of
        // opening a chat.
        if (!otherUserId!!.isBlank()) {
            val reference = FirebaseDatabase.getInstance().getReference("Chat")
            val ref: DatabaseReference = reference.child(Preferences.getData("_ID", "")!!)
            // Implements both the com.google.firebase and the legacy com.firebase.client listener
            // interfaces. Registered on a com.google.firebase reference, only the overloads taking
            // the com.google.firebase DataSnapshot and DatabaseError are called, so the empty
            // legacy overloads do nothing.
            ref.addListenerForSingleValueEvent(object : ValueEventListener, com.firebase.client.ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Both branches write the same entry, so the child under the current user's
                    // node is overwritten whether or not it already exists.
                    if (dataSnapshot.child(otherUserId!!).exists()) {
                        val chatEntry: MutableMap<String, String> = LinkedHashMap()
                        chatEntry["reciver_id"] = otherUserId!!
                        // Every value is stored as a string. created_date is epoch milliseconds,
                        // e.g. "1700000000000".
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

            // Mirror entry: under the other user's node, keyed by the current user's id, carrying
            // the current user's own image and name.
            val reference1 = FirebaseDatabase.getInstance().getReference("Chat")
            val otherUserID: DatabaseReference = reference1.child(otherUserId!!)

            otherUserID.addListenerForSingleValueEvent(object : ValueEventListener, com.firebase.client.ValueEventListener {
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
                        otherUserID.child(Preferences.getData("_ID", "")!!)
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
                        otherUserID.child(Preferences.getData("_ID", "")!!)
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

            // Starts the chat screen right after registering the two listeners. It does not wait
            // for either read or write to finish.
            val intent = Intent(this, ChatKotlin::class.java)
            intent.putExtra("message_reply_id", otherUserId)
            intent.putExtra("from", "LandingPage")
            startActivity(intent)
        } else {
            executeTask(118, getParamsPhoneTree(), this)
        }
    }
}
