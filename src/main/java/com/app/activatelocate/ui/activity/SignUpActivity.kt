/*
 * Hosts the sign-up flow: OTPVerifyFragment is shown when the stored otp_status is "otpSuccess",
 * and SignUpFragment otherwise. Either fragment is added to the container without a back stack. A
 * fragment registers a CallBackOnActivityResultForFragment through setDataReceivedListener, and
 * onActivityResult forwards only request code 42141 to it. Pressing back clears the stored otp and
 * otp_status, so the next launch starts again at SignUpFragment.
 */
package com.app.activatelocate.ui.activity

import android.content.Intent
import android.os.Bundle

import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.ui.fragment.OTPVerifyFragment
import com.app.activatelocate.ui.fragment.SignUpFragment
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.FragmentsUtils
import com.google.android.gms.maps.MapView

class SignUpActivity : AppBaseActivity() {
    /**
     * Must be set through setDataReceivedListener before a result with code 42141 arrives;
     * otherwise reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var callBackOnActivityResultForFragment: CallBackOnActivityResultForFragment

    fun setDataReceivedListener(callBackOnActivityResultForFragment: CallBackOnActivityResultForFragment) {
        this.callBackOnActivityResultForFragment = callBackOnActivityResultForFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introductions)
        if (Preferences.getData("otp_status", "") == "otpSuccess") {
            // The choice rests only on the persisted otp_status, so a user who reached OTP entry
            // resumes there after the activity is recreated.
            FragmentsUtils.addFragmentToActivityWithoutBackStack(
                supportFragmentManager,
                OTPVerifyFragment(),
                com.google.android.material.R.id.container
            )
        } else FragmentsUtils.addFragmentToActivityWithoutBackStack(
            supportFragmentManager,
            SignUpFragment(),
            com.google.android.material.R.id.container
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // IF statement is used to get the requestCode of the startActivityForResult being received in the fragment and perform
        // required tasks

        if (requestCode == 42141) {
            callBackOnActivityResultForFragment.onActivityResultFromActivity(
                requestCode,
                resultCode,
                data
            )
        }
    }

    private fun getMapFragment(): MapView {
        return supportFragmentManager.findFragmentById(R.id.mapView) as MapView
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Resetting both keys makes the next onCreate choose SignUpFragment.
        Preferences.saveData("otp", "")
        Preferences.saveData("otp_status", "")
    }

    private fun setupMapFragmentView() {
    }
}
