package com.app.activatelocate.ui.activity

import android.os.CountDownTimer

// Asks again, once per plan-rated period, for the position of the contact being tracked.
class OnCreateTimer(millisInFuture: Long, private val activity: LandingActivity) : CountDownTimer(millisInFuture, millisInFuture) {

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        if (activity.isFinishing) return
        if (activity.getRouteFlag() || activity.getPhoneTreeUserFlag()) activity.sendOtherUserLocationOnPubnub()
        start()
    }
}
