/*
 * Loads the alerts once in onCreate and keeps them two ways. The parsed NotificationList objects
 * feed the adapter, and the raw JSON array supplies each entry's data object on a tap. The two
 * must stay index-aligned, because a tapped item is found by its position in alerts. The adapter's
 * player is stopped before the screen is left either way.
 */
package com.app.activatelocate.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.activatelocate.R
import com.app.activatelocate.adapter.AdapterAudioNew
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.interface_.NotificationClick
import com.app.activatelocate.model.NotificationModel.NotificationResponse
import com.app.activatelocate.model.NotificationModel.notificationRequest
import com.app.activatelocate.util.AppBaseActivity
import kotlinx.android.synthetic.main.place_list.*
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import unnamed.NotificationList

// The alert list (tc 115); "details" shows the alert on the map with the extras LandingActivity reads.
class NotificationClass : AppBaseActivity(), NotificationClick {
    private var alerts = ArrayList<NotificationList>()
    private var alertData = JSONArray()
    private var adapter: AdapterAudioNew? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.place_list)
        tv_title.setText(R.string.alerts)
        place_recycler.layoutManager = LinearLayoutManager(this)
        img_back.setOnClickListener { onBackPressed() }
        executeTask(115, notificationRequest(Preferences.getData("SESSION_TOKEN", "")), this)
    }

    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        // An OkHttp body can be read only once, so it is kept as a string and parsed twice.
        val json = response.string()
        val res = parseJson(json, NotificationResponse::class.java) as NotificationResponse
        // Any status other than 1 shows the message and leaves the list empty.
        if (res.responseStatus != 1) {
            showToast(res.responseMsgCode)
            return
        }
        alerts = res.responseData!!.notificationList
        alertData = JSONObject(json).getJSONObject("responseData").getJSONArray("notificationList")
        adapter = AdapterAudioNew(alerts, this, this)
        place_recycler.adapter = adapter
    }

    override fun onNotificationClick(item: NotificationList) {
        // indexOf gives the position of the first item equal to the tapped one.
        val data = alertData.getJSONObject(alerts.indexOf(item)).getJSONObject("data")
        // Without both sender coordinates the map cannot place the alert, so nothing opens.
        if (data.optString("sender_lattitude").isBlank() || data.optString("sender_longitude").isBlank()) {
            showToast(getString(R.string.no_alert_location))
            return
        }
        adapter?.stopPlayer()
        val intent = Intent(this, LandingActivity::class.java)
        // Every data field is passed as a string extra under its own key.
        data.keys().forEach { intent.putExtra(it, data.optString(it)) }
        startActivity(intent)
        finish()
    }

    override fun onBackPressed() {
        adapter?.stopPlayer()
        startNextActivity(LandingActivity::class.java)
    }
}
