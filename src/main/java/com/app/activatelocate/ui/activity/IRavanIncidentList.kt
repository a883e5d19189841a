/*
 * Shows a vertical list of incident keywords fetched from the server and passes the user's pick on
 * to SaveActiveCellResponse. On create it reads "contact" and "topic" from the launching intent,
 * then sends request 258 with the stored session token. The reply arrives in onSuccess, which
 * refills the keyword list and attaches the adapter. The activity is its own click listener, so
 * tapping a row calls onclick. Both the back icon and the back button lead to LandingActivity.
 */
package com.app.activatelocate.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.activatelocate.R
import com.app.activatelocate.adapter.RavanIncidentAdapter
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.interface_.ForeignConslateClickListner
import com.app.activatelocate.model.favLocation.Keyword
import com.app.activatelocate.model.sos.KeywordResponse
import com.app.activatelocate.model.sos.ResendSosOtpRequest
import com.app.activatelocate.util.AppBaseActivity
import okhttp3.ResponseBody

class IRavanIncidentList : AppBaseActivity(), ForeignConslateClickListner {

    /**
     * Set to this in onCreate and handed to the adapter, so it is null only before onCreate runs.
     */
    var listner: ForeignConslateClickListner? = null

    private val keywordlist = ArrayList<Keyword>()

    /**
     * These start as empty strings but become null if the intent lacks the extra, because
     * getStringExtra returns null for a missing key.
     */
    var contact: String? = ""
    var topic: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.place_list)
        listner = this

        if (intent.extras != null) {
            contact = intent.getStringExtra("contact")
            topic = intent.getStringExtra("topic")
        }

        val title = findViewById<AppCompatTextView>(R.id.tv_title)
        title.text = "INCIDENT OPTIONS"

        // 258: keyword list request
        executeTask(258, getparms(), this)

        val btnBack: AppCompatImageView = findViewById(R.id.img_back)
        btnBack.setOnClickListener {
            callBack()
        }

    }

    private fun callBack() {
        startNextActivity(LandingActivity::class.java)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        callBack()
    }

    private fun getparms(): ResendSosOtpRequest {
        // The session token comes from Preferences, with an empty string as the default when none
        // is stored.
        return ResendSosOtpRequest(Preferences.getData("SESSION_TOKEN", ""))
    }

    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        if (taskCode == 258) {

            val res: KeywordResponse = parseJson(response.string(), KeywordResponse::class.java) as KeywordResponse

            // The list is cleared before filling, so a repeated 258 reply replaces the rows rather
            // than adding to them.
            if (keywordlist.size > 0) {
                keywordlist.clear()
            }
            // If responseData or keywordData is null, an empty list is added and the recycler
            // shows no rows.
            keywordlist.addAll(
                res.responseData?.keywordData ?: ArrayList()
            )

            val recyclerView = findViewById<RecyclerView>(R.id.place_recycler)
            val lm = LinearLayoutManager(this)
            lm.orientation = RecyclerView.VERTICAL
            findViewById<RecyclerView>(R.id.place_recycler).layoutManager = lm


            val incidentAdapter = RavanIncidentAdapter(this, keywordlist, listner)
            recyclerView.adapter = incidentAdapter
        }

    }

    override fun onclick(name: String, image: String) {

        var intent: Intent = Intent(this, SaveActiveCellResponse::class.java)
        // The name is appended directly to the topic with no separator, so topic "Fire" and name
        // "Smoke" send "FireSmoke".
        intent.putExtra("topic",topic + name)
        intent.putExtra("contact",contact)
        startActivity(intent)

    }
}
