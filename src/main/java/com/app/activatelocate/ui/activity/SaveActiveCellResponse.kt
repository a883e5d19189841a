/*
 * Lets the user reach an admin about a topic passed in by the launching intent, either by chat or
 * by sending their stored position with a comment. The chat icon opens ChatKotlin when an ADMIN_ID
 * is stored, and otherwise posts the topic and session token as task 300. The call icon opens a
 * full-screen comment dialog, and a non-blank comment starts a HERE reverse geocode of the stored
 * current_lat and current_long. The resulting address goes out as task 301. onSuccess parses both
 * replies as BaseResponse and shows a confirmation toast when responseStatus is 1.
 */
package com.app.activatelocate.ui.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.ActiveResponseCell.SaveActiveResponseCellResponse
import com.app.activatelocate.model.ActiveResponseCell.SendLocation
import com.app.activatelocate.model.BaseResponse
import com.app.activatelocate.util.AppBaseActivity
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.LanguageCode
import com.here.sdk.core.errors.InstantiationErrorException
import com.here.sdk.search.SearchEngine
import com.here.sdk.search.SearchOptions

import okhttp3.ResponseBody

class SaveActiveCellResponse : AppBaseActivity() {
    /**
     * Assigned in onCreate only when the SearchEngine constructor does not throw; read later by
     * triggerRevGeocodeRequest.
     */
    private lateinit var searchEngine: SearchEngine
    /**
     * Start empty, but getStringExtra returns null for a missing key, so both can become null once
     * extras exist; topic is shown in tv_topic and sent in both requests.
     */
    var contact: String? = ""
    var topic: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.save_activecell)
        findViewById<AppCompatTextView>(R.id.tv_title).text = "Active Response Cell"
        val extras = intent.extras
        if (extras!=null){
            contact =intent.getStringExtra("contact")
            topic = intent.getStringExtra("topic")

        }
        findViewById<AppCompatTextView>(R.id.tv_topic).text=topic
        try {
            searchEngine = SearchEngine()
        } catch (e: InstantiationErrorException) {
            e.printStackTrace()
        }


        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            openIncidentList()
        }
        findViewById<AppCompatImageView>(R.id.img_call).setOnClickListener {
            showCommentDialog()
        }
        findViewById<AppCompatImageView>(R.id.img_chat).setOnClickListener {
            val adminId = Preferences.getData("ADMIN_ID","")
            if (adminId.isNullOrBlank())
            // With no admin stored there is no chat partner, so the topic is posted instead and
            // the reply is handled under code 300 in onSuccess.
            executeTask(300,topicParam,this)
            else {
                val intent = Intent(this, ChatKotlin::class.java)
                intent.putExtra("message_reply_id", adminId)
                // Copies the admin's name and image into the other_user_* keys before the chat
                // screen starts.
                Preferences.saveData("other_user_name", Preferences.getData("ADMIN_NAME",""))
                Preferences.saveData("other_user_image", Preferences.getData("ADMIN_IMAGE",""))
                startActivity(intent)
            }
        }
    }

    private fun showCommentDialog(){
        val dialog = Dialog(this)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.comment_dialog)
        dialog.setCancelable(false)
        dialog.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

        dialog.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<Button>(R.id.btnSend).setOnClickListener {
            // The text is trimmed first, so a whitespace-only comment is rejected and the dialog
            // stays open.
            if (dialog.findViewById<EditText>(R.id.etComment).text.toString().trim().isEmpty()){
                showToast("Comment not be empty.")
            }else {
                triggerRevGeocodeRequest(dialog.findViewById<EditText>(R.id.etComment).text.toString().trim())
                // The dialog closes at once; the geocode result and the upload arrive later,
                // asynchronously.
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    private fun openIncidentList() {
        startNextActivity(IRavanIncidentList::class.java)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        openIncidentList()
    }
    /**
     * A getter, so each access builds a new request with the token and topic current at that
     * moment.
     */
    private val topicParam : SaveActiveResponseCellResponse
        get() =  SaveActiveResponseCellResponse(Preferences.getData("SESSION_TOKEN", ""), topic)

    /**
     * Latitude and longitude are sent as the stored strings, not as the parsed doubles; !! throws
     * if getData returns null.
     */
    private fun getLocationParam(locationAddress: String, country: String, comment: String) :SendLocation{
        return SendLocation(Preferences.getData("SESSION_TOKEN", ""),
            topic,
            Preferences.getData("current_lat", "")!!,
            Preferences.getData("current_long", "")!!,
            locationAddress,
            country,
            comment
        )
    }

    private fun triggerRevGeocodeRequest(comment: String) {
        // Captured and reassigned inside the search callback, which runs after this method
        // returns.
        var locationAddress = ""
        val geoCoordinates = GeoCoordinates(
            Preferences.getData("current_lat","")!!.toDouble(),
            Preferences.getData("current_long","")!!.toDouble()
        )
        val searchOptions = SearchOptions()
        searchOptions.languageCode = LanguageCode.EN_GB
        // Only one result is requested, and only the first entry is read below.
        searchOptions.maxItems = 1

        searchEngine.search(geoCoordinates, searchOptions) { searchError, list ->
            if (searchError != null) {
                // On a search error only its name is shown and no location request is sent.
                Toast.makeText(this, searchError.name, Toast.LENGTH_SHORT).show()
                return@search
            }

            // Builds "city, state, country, postalCode", e.g. city A, state B, country C, code 123
            // gives "A, B, C, 123"; the country is also passed on its own.
            locationAddress = list!![0].address.city
            locationAddress = locationAddress + ", " + list[0].address.state
            locationAddress = locationAddress + ", " + list[0].address.country
            locationAddress = locationAddress + ", " + list[0].address.postalCode

            executeTask(301,getLocationParam(locationAddress,list[0].address.country, comment),this)

        }
    }

   override fun onSuccess(taskCode: Int, response: ResponseBody) {
       super.onSuccess(taskCode, response)
       // "panel" stands in for the admin name in both toasts when none is stored.
       val senderName = Preferences.getData("ADMIN_NAME","panel")

       if (taskCode ==300){
           // response.string() consumes the OkHttp body, so each branch reads it exactly once.
           val  apiResponse= parseJson(response.string(),BaseResponse::class.java) as BaseResponse
           if (apiResponse.responseStatus==1){
               showToast(" The message has been sent to the "+senderName+", we will connect with you soon ")
           }


       }

       if (taskCode==301){
           val  apiResponse= parseJson(response.string(),BaseResponse::class.java) as BaseResponse
           if (apiResponse.responseStatus==1){
               showToast(" The location has been sent to the "+senderName+", we will connect with you soon ")
           }
       }

   }
}
