/*
 * The check runs on every resume, so coming back to this screen rechecks the lock. Task 114 posts
 * to "sosState".
 */
package com.app.activatelocate.ui.activity

import android.os.Bundle
import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.sos.ResendSosResponse
import com.app.activatelocate.model.sos.SendSosOtpResquest
import com.app.activatelocate.util.AppBaseActivity
import okhttp3.ResponseBody

// Lock screen while the server keeps the account locked; it opens the map again once tc 114 lifts the lock.
class ActivateApp : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate_app)
    }

    override fun onResume() {
        super.onResume()
        executeTask(114, SendSosOtpResquest(Preferences.getData("SESSION_TOKEN", ""), ""), this)
    }

    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        val res = parseJson(response.string(), ResendSosResponse::class.java) as ResendSosResponse
        // Any reply without screenLock set to true leaves for LandingActivity, including one with
        // no responseData or otp.
        if (res.responseData?.otp?.screenLock != true) startNextActivity(LandingActivity::class.java)
    }

    override fun onBackPressed() {
        // Back finishes this activity and those below it in the task instead of returning behind
        // the lock.
        finishAffinity()
    }
}
