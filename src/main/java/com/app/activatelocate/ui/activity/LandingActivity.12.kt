package com.app.activatelocate.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.interface_.OnPositionUpdate
import com.app.activatelocate.interface_.SpinnerItemClickListner
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.CommonMethods
import com.google.android.gms.location.LocationRequest
import com.here.sdk.core.CustomMetadataValue
import com.here.sdk.search.Place

class LandingActivity : AppBaseActivity(), SpinnerItemClickListner, OnPositionUpdate,
    CommonMethods.DialogCallBack {

    private var count = 0

    override fun onDialogOkay(code: Int) {
        val dashbord= Intent(this, SubscriptionPlanActivity::class.java)
        val mBundle = Bundle()
        // Clearing the task makes the subscription screen the only activity left, so Back does not
        // return here.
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

    inner class BackgroundSubscribeMyChannel : AsyncTask<String, Void, String>() {
        var new_channels= ""
        override fun doInBackground(vararg params: String?): String? {
            // The field carries the value from the worker thread to onPostExecute, which runs on
            // the main thread; the returned result is always null.
            new_channels = Preferences.getData("PUBNUB_CHANNEL", "")!!
            return null
        }
        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            subscribe(new_channels)
        }
    }

    private fun updateChatView(){
        // The in-memory count is saved, but the badge text reads the saved "chat_count" back
        // rather than this field.
        count++
        Preferences.saveData("chat_count",count)
        updateChatBackground()
    }

    private fun updateChatBackground(){
        // Zero hides the badge and uses the plain background with a red-tinted icon; any other
        // value shows the badge, red background and white icon.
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

    private fun showUpgradePopUP(){
        CommonMethods.showAlertUpgradeAccount(this,
            "Upgrade Account", "Your free trial is ended please upgrade your account. ", this)
    }

    companion object {
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException; both
         * values are shared by every instance.
         */
        lateinit var locationRequest: LocationRequest
        var sosLongPress=false
    }

    class OverlapDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            parent.getChildAdapterPosition(view)
            outRect.set(0, 0, vertOverlap, 0) // the next item overlaps this one by 30 pixels
        }

        companion object {
            /**
             * Used as the right offset for every item, the last one included.
             */
            private const val vertOverlap = -30
        }
    }

    private inner class MyReceiver : BroadcastReceiver()
    {
        override fun onReceive(context: Context, intent: Intent)
        {
            val location =
                intent.getParcelableExtra<Location>("com.app.activatelocate.locationupdatesforegroundservice.location")!!
            updateLocationOnPubnub(location.latitude,
                location.longitude)

            // Other users' locations are sent only while a route or phone-tree user is active.
            if(routeFlag || phoneTreeUserFlag){
                sendOtherUserLocationOnPubnub()
            }
        }
    }

    private class SearchResultMetadata(val searchResult: Place) : CustomMetadataValue {
        override fun getTag(): String {
            // Comma-joined, e.g. "Cafe,120,Main Street".
            return searchResult.title + "," + searchResult.distanceInMeters + "," + searchResult.address.addressText
        }
    }

}
