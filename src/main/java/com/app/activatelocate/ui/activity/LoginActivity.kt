/*
 * Signs a user in with a country code, phone number and password, sending the request through the
 * base class's executeTask under task code 101 and handling the reply in onSuccess. A submit click
 * validates the form first, then copies the stored coordinates into lat and lng, which
 * getRequestObjectForLogIn reads, so they must be set before the request is built. On a reply with
 * status 1 the response data is saved, LandingActivity is started, and a user record is written to
 * the Firebase Realtime Database under Users and the stored _ID.
 */
package com.app.activatelocate.ui.activity

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.chat.UserModel
import com.app.activatelocate.model.login.LogInRequestObject
import com.app.activatelocate.model.signup.SignUpResponse
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.ConnectionDetector
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import okhttp3.ResponseBody

class LoginActivity : AppBaseActivity() {

    private var mDetector: ConnectionDetector? = null
    private var userReference: DatabaseReference? = null
   /**
    * Both stay empty strings until a submit click copies the stored coordinates in, so each
    * request carries whatever position was stored at that moment.
    */
   private  var lat: String? =""
   private  var lng: String? =""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        mDetector = ConnectionDetector(this)
        // Runs on every creation; subscribing a device that already follows the topic has no
        // further effect.
        FirebaseMessaging.getInstance().subscribeToTopic("pushNotifications")
        findViewById<RelativeLayout>(R.id.submit).setOnClickListener {
            if (isValidForm()) {
                lat  = Preferences.getData("current_lat","")
                lng  = Preferences.getData("current_long","")

                // Task code 101 is the value onSuccess matches to parse the login reply, so the
                // two must change together.
                executeTask(
                    101,
                    getRequestObjectForLogIn(),
                    this
                )
            }
        }
        findViewById<AppCompatTextView>(R.id.forgotPassword).setOnClickListener {
            startNextActivityForResult( ForgetPasswordActivity::class.java, 1)
        }
        findViewById<TextView>(R.id.loginText).setOnClickListener {
            startActivityWithSingleInstance(SignUpActivity::class.java, 2)
        }
    }

    private fun getRequestObjectForLogIn(): LogInRequestObject {
      // The dial code and typed digits are joined with no separator, so "+1" and "5550100" become
      // "+15550100"; the device token and id fall back to empty strings when none are stored.
      return  LogInRequestObject("${findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus}${findViewById<AppCompatEditText>(R.id.editPhoneNumber).text}",
          findViewById<TextInputLayout>(R.id.textInputPassword).editText?.text.toString(),
          Preferences.getData("DEVICE_TOKEN",""),Preferences.getData(
              "DEVICE_ID",""),"1",lat,lng)
    }

    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        when (taskCode) {
            101 -> {
                // response.string() reads the body once, so the body cannot be read again after
                // this.
                val loginResponse = parseJson(
                    response.string(),
                    SignUpResponse::class.java
                ) as SignUpResponse
                // The toast is shown for every reply, whether or not the login succeeded.
                showToast(loginResponse.responseMsgCode)

                // Only status 1 counts as success; any other status leaves the user on this screen
                // after the toast.
                if (loginResponse.responseStatus == 1) {
                    saveLoginResponse(loginResponse.responseData)
                    clearBackStackAndStartNextActivity(LandingActivity::class.java)
                    // The id is read only after saveLoginResponse has run, so anything that call
                    // stores under _ID is visible here; the !! below throws if the read gives
                    // null.
                    val userId= Preferences.getData("_ID","")

                    // Cloud Firebase
                    val usersReference = FirebaseDatabase.getInstance().getReference("Users")

                    userReference= usersReference.child(userId!!)
                    val userModel = UserModel()
                    userModel.user_name = loginResponse.responseData?.profile!!.username
                    userModel.image = loginResponse.responseData?.profile!!.images
                    userModel.total_count = 0
                    userModel.user_id=loginResponse.responseData?.profile!!._id
                    userModel.created_date = System.currentTimeMillis()
                    // setValue replaces the whole node, so fields not on UserModel are dropped and
                    // total_count goes back to 0 at every login.
                    userReference!!.setValue(userModel)
                }

            }

        }
    }

    /**
     * This method will check form validation
     *
     * @return boolean
     */
    private fun isValidForm(): Boolean {
        // Only empty text is rejected; spaces alone pass.
        if (findViewById<AppCompatEditText>(R.id.editPhoneNumber)?.text.toString().isEmpty()) {
            showToast(getString(R.string.enter_your_email_address))
            return false
        }
        else if (findViewById<TextInputLayout>(R.id.textInputPassword).editText?.text.toString().isEmpty()) {
            showToast(getString(R.string.enter_your_password))
            return false
        }else
            return true
    }
}
