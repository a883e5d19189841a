/*
 * Verifies the code typed into a Pinview and finishes sign-up. With a REQUEST_MAP_FOR_SIGN_UP
 * argument, the submit button posts that sign-up map with requestType 3 and the code added.
 * Without one, it posts a map built from values in Preferences. On both paths isValidForm runs
 * first and writes the otp part into the map that is then sent, and the resend link posts the
 * Preferences-built map with requestType 1. A task 100 reply stores the login, writes a user
 * record under the Firebase Users node and opens the next screen; a task 105 reply stores the
 * resent code.
 */
package com.app.activatelocate.ui.fragment

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.chat.UserModel
import com.app.activatelocate.model.signup.OTPResponse
import com.app.activatelocate.model.signup.ResponseDataForOTP
import com.app.activatelocate.model.signup.SignUpResponse
import com.app.activatelocate.ui.activity.ProfileActivity
import com.app.activatelocate.ui.activity.SubscriptionPlanActivity
import com.app.activatelocate.util.AppBaseFragment
import com.goodiebag.pinview.Pinview
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

import java.io.File
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody

class OTPVerifyFragment : AppBaseFragment() {

    /**
     * One map is reused across calls: isValidForm adds otp here, then getRequestDataForProfile
     * fills the rest of this same map, so a later resend still carries any otp entry already put.
     */
    private val requestMap: HashMap<String, RequestBody> = HashMap()

    var otp: String = ""

    /**
     * After initViews this refers to the same HashMap as the sign-up argument, so the requestType
     * change made there also shows through mapMain.
     */
    var mapMain: HashMap<String, RequestBody> = HashMap()

    private var userReference: DatabaseReference? = null

    override fun initViews() {
        if (arguments != null) {
            val bundle: Bundle? = arguments
            val map =
                bundle!!.getSerializable("REQUEST_MAP_FOR_SIGN_UP") as HashMap<String, RequestBody>
            mapMain = map
            Preferences.saveData("signup_data", mapMain)
            map.remove("requestType")
            // Whatever requestType came with the sign-up map is replaced by 3, the same value the
            // no-arguments path sends on submit.
            map["requestType"] =
                RequestBody.create("text/plain".toMediaTypeOrNull(), "3")
            requireView().findViewById<RelativeLayout>(R.id.otpSubmit).setOnClickListener {
                if (isValidForm(map)) {
                    executeTask(100, map, this)
                }
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.otpSubmit).setOnClickListener {
                if (isValidForm(requestMap)) {
                    // isValidForm runs on requestMap before getRequestDataForProfile fills it, so
                    // the otp it puts there is still in the map that gets sent.
                    executeTask(100, getRequestDataForProfile("3"), this)
                }
            }
        }

        customTextView(requireView().findViewById(R.id.customTextView))
    }

    /**
     * Puts each field into requestMap as a text/plain part and returns that same map, not a new
     * one. Each call overwrites the keys it sets, so requestType holds the last value passed: 3
     * for submit, 1 for resend.
     */
    private fun getRequestDataForProfile(requestType: String): HashMap<String, RequestBody> {


        // Each !! here throws if Preferences returns null for that key.
        requestMap.put(
            "email",
            RequestBody.create("text/plain".toMediaTypeOrNull(), Preferences.getData("EMAIL", "")!!)
        )

        requestMap.put(
            "mobile",
            RequestBody.create("text/plain".toMediaTypeOrNull(), Preferences.getData("MOBILE", "")!!)
        )

        requestMap.put(
            "code",
            RequestBody.create(
                "text/plain".toMediaTypeOrNull(),
                Preferences.getData("COUNTRY_CODE", "")!!
            )
        )

        requestMap.put(
            "number",
            RequestBody.create("text/plain".toMediaTypeOrNull(), Preferences.getData("NUMBER", "")!!)
        )

        requestMap.put(
            "requestType", RequestBody.create(
                "text/plain".toMediaTypeOrNull(),
                requestType
            )
        )

        requestMap.put(
            "deviceId",
            RequestBody.create("text/plain".toMediaTypeOrNull(), Preferences.getData("DEVICE_ID", "")!!)
        )

        requestMap.put(
            "deviceToken", RequestBody.create(
                "text/plain".toMediaTypeOrNull(),
                Preferences.getData("DEVICE_TOKEN", "")!!
            )
        )

        requestMap.put(
            "deviceType", RequestBody.create(
                "text/plain".toMediaTypeOrNull(),
                "1"
            )
        )
        requestMap.put(
            "password",
            RequestBody.create(
                "text/plain".toMediaTypeOrNull(),
                Preferences.getData("PASSWORD", "")!!
            )
        )

        // These two use toString() instead of !!, so a null from Preferences becomes the text null
        // rather than throwing.
        requestMap.put(
            "latitude",
            RequestBody.create("text/plain".toMediaTypeOrNull(), Preferences.getData("current_lat", "").toString() )
        )

        requestMap.put(
            "longitude",
            RequestBody.create("text/plain".toMediaTypeOrNull(), Preferences.getData("current_long", "").toString() )
        )

        if (Preferences.getData("USER_PROFILE_IMAGE", "")!!.isNotEmpty()) {
            val imageType: MediaType? = "image/*".toMediaTypeOrNull()

            val profileImagePath =Preferences.getData("USER_PROFILE_IMAGE", "")!!
            val file = File(profileImagePath)
            val fileBody = RequestBody.create(imageType, file)
            // The key carries a quoted filename after the field name, so it differs from the plain
            // profile_image key used in the else branch.
            requestMap.put("profile_image\"; filename=\"pp.png\" ", fileBody)
        }else {
            requestMap.put(
                "profile_image",
                RequestBody.create("text/plain".toMediaTypeOrNull(), "")
            )
        }

        return requestMap
    }

    /**
     * Returns false with no message when the Pinview is empty. Otherwise it writes the entered
     * code into the map it is given, so it must run before that map is sent.
     */
    private fun isValidForm(map: HashMap<String, RequestBody>): Boolean {

        if (requireView().findViewById<Pinview>(R.id.pinview).value.isNullOrEmpty()) {
            return false
        }
        // The server checks the typed code against the one it texted; a wrong one gets "Please Enter Correct OTP"
        map["otp"] = RequestBody.create("text/plain".toMediaTypeOrNull(), requireView().findViewById<Pinview>(R.id.pinview).value)


        return true
    }

    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        when (taskCode) {
            100 -> {
                val loginResponse: SignUpResponse =
                    parseJson(response.string(), SignUpResponse::class.java) as SignUpResponse

                // On status 1 the stored otp and otp_status are cleared and the login response is
                // saved, all before _ID is read for the Firebase path.
                if (loginResponse.getResponseStatus() == 1) {
                    Preferences.saveData("otp", "")
                    Preferences.saveData("otp_status", "")
                    saveLoginResponse(loginResponse)
                    val id_value = Preferences.getData("_ID", "")
                    val firebaseDatabase: FirebaseDatabase =
                        FirebaseDatabase.getInstance()
                    userReference = firebaseDatabase.getReference("Users").child(
                        id_value!!
                    )

                    // The record starts with total_count 0 and created_date set to the current
                    // time in milliseconds; each !! below throws if the response has no profile.
                    val dataModal = UserModel()

                    dataModal.user_name = loginResponse.getResponseData()?.getProfile()!!.getUsername()
                    dataModal.image = loginResponse.getResponseData()?.getProfile()!!.getImages()
                    dataModal.total_count = 0
                    dataModal.user_id = loginResponse.getResponseData()?.getProfile()!!._id
                    dataModal.created_date = System.currentTimeMillis()

                    /*adding a new entry to our firebase database
                         and we are not adding any on success listener to it*/
                    userReference!!.setValue(dataModal)

                    // isMember is compared as the string true: members go to ProfileActivity and
                    // everyone else to SubscriptionPlanActivity, with the back stack cleared
                    // either way.
                    if (loginResponse.getResponseData()?.getProfile()!!.isMember.equals("true")) {
                        clearBackStackAndStartNextActivity(ProfileActivity::class.java)
                    } else {
                        clearBackStackAndStartNextActivity(SubscriptionPlanActivity::class.java)
                    }
                } else {
                    showToast(loginResponse.getResponseMsgCode())
                }
            }

            105 -> {
                val otpResponse: OTPResponse =
                    parseJson(response.string(), OTPResponse::class.java) as OTPResponse

                // The message is shown whatever the status; only status 1 stores the returned code
                // under otp.
                showToast(otpResponse.getResponseMsgCode())

                if (otpResponse.getResponseStatus() == 1) {

                    val responseData: ResponseDataForOTP? = otpResponse.getResponseData()

                    Preferences.saveData(
                        "otp",
                        responseData?.getOTP()
                    )

                }
            }
        }
    }

    /**
     * Builds the resend prompt from the string resource, then Click Here, then to resend, with
     * only the middle part tappable.
     */
    private fun customTextView(view: AppCompatTextView) {
        val spanTxt = SpannableStringBuilder(
            getString(
                R.string.didn_t_receive_the_verification_code_on_your_mobile
            )
        )
        spanTxt.append("Click Here")

        // The span runs from length minus 10 to length, which covers exactly the ten characters of
        // Click Here; a 40-character prompt gives the range 40 to 50. The suffix is appended after
        // the span is set, so it lies outside it.
        spanTxt.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    executeTask(105, getRequestDataForProfile("1"), this@OTPVerifyFragment)
                }
            },
            spanTxt.length - 10,
            spanTxt.length,
            0
        )
        spanTxt.append(" to resend")

        // LinkMovementMethod is what passes taps on to the ClickableSpan.
        view.movementMethod = LinkMovementMethod.getInstance()
        view.setText(spanTxt, TextView.BufferType.SPANNABLE)
    }

    override fun getViewID(): Int {
        return R.layout.fragment_otp
    }
}
