/*
 * Loads a list of keywords from the server and lets the user pick one, handing the choice back to
 * whoever started this screen. On create it sends request 258, which carries the stored session
 * token. When that response arrives, onSuccess parses it, refills keywordlist and binds the list
 * to a vertical RecyclerView through AdapterSuspsiousActivity, with this activity as the click
 * listener. A tap on an item reaches onclick, which sets the result and closes the screen.
 */
package com.app.activatelocate.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.activatelocate.R
import com.app.activatelocate.adapter.AdapterSuspsiousActivity
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.interface_.ForeignConslateClickListner
import com.app.activatelocate.model.favLocation.Keyword
import com.app.activatelocate.model.sos.KeywordResponse
import com.app.activatelocate.model.sos.ResendSosOtpRequest
import com.app.activatelocate.util.AppBaseActivity

import java.util.ArrayList

import okhttp3.ResponseBody

class SuspisiousActivityList : AppBaseActivity(), ForeignConslateClickListner {
    /**
     * Set to this in onCreate before the request is sent, because onSuccess force-unwraps it when
     * it builds the adapter.
     */
    var listner: ForeignConslateClickListner? = null
    /**
     * The same list instance is refilled on every response rather than replaced.
     */
    private val keywordlist: ArrayList<Keyword> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.place_list)
        listner = this
        // 258 is the task code that onSuccess checks for, so the two values must stay in step.
        executeTask(258, getparms(), this)
    }

    private fun getparms(): ResendSosOtpRequest {
        // If no token is stored, an empty token is sent.
        return ResendSosOtpRequest(Preferences.getData("SESSION_TOKEN", ""))
    }

    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        if (taskCode == 258) {

            // response.string() consumes the body, so it can be read only once here.
            val responseTemp =
                parseJson(response.string(), KeywordResponse::class.java) as KeywordResponse
            // Clearing first means a repeated response replaces the rows instead of adding
            // duplicates to them.
            if (keywordlist.size > 0) {
                keywordlist.clear()
            }
            // Throws a NullPointerException if either responseData or keywordData is null.
            keywordlist.addAll(responseTemp.responseData!!.keywordData!!)

            val mLayoutManager = LinearLayoutManager(this)
            mLayoutManager.orientation = RecyclerView.VERTICAL
            findViewById<RecyclerView>(R.id.place_recycler).layoutManager = mLayoutManager
            // A new adapter is attached on each successful response.
            findViewById<RecyclerView>(R.id.place_recycler).adapter =
                AdapterSuspsiousActivity(
                    this,
                    keywordlist,
                    listner!!
                )
        }
    }

    override fun onclick(name: String, image: String) {
        val intent = Intent()
        intent.putExtra("suspisous_name", name)
        intent.putExtra("suspisous_image", image)
        // The caller reads the chosen item from the "suspisous_name" and "suspisous_image" extras.
        setResult(RESULT_OK, intent)
        finish()
    }

}
