/*
 * Collects email, phone with country code, and password, and saves them to preferences. It then
 * builds a map of text/plain request bodies from preferences and sends it as task 105 through the
 * host activity. Device id, token and location in that map come from values other code saved
 * earlier. On a reply with status 1, the OTP is saved and OTPVerifyFragment is added on the back
 * stack, receiving the same map and the OTP as arguments.
 */
package com.app.activatelocate.ui.fragment

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.signup.OTPResponse
import com.app.activatelocate.util.AppBaseFragment
import com.app.activatelocate.util.FragmentsUtils
import com.google.android.material.textfield.TextInputLayout
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

class SignUpFragment : AppBaseFragment() {

    /**
     * Kept as a field so the map sent with the request can be handed on to the OTP screen. Each
     * build overwrites the same keys.
     */
    private val requestMap = HashMap<String, RequestBody>()

    override fun getViewID(): Int = R.layout.fragment_sign_up

    override fun initViews() {
        requireView().findViewById<RelativeLayout>(R.id.submit).setOnClickListener {
            if (isValidForm()) {
                executeTask(105, getRequestDataForSignUp(), this)
            }
        }
    }

    private fun text(id: Int) = requireView().findViewById<TextInputLayout>(id).editText?.text.toString()

    private fun phone() = requireView().findViewById<AppCompatEditText>(R.id.editPhoneNumber).text.toString()

    private fun getRequestDataForSignUp(): HashMap<String, RequestBody> {
        // For example, code "+44" with number "7700" saves MOBILE as "+447700", COUNTRY_CODE as
        // "+44" and NUMBER as "7700".
        val code = requireView().findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus
        Preferences.saveData("EMAIL", text(R.id.textInputEmail))
        Preferences.saveData("MOBILE", code + phone())
        Preferences.saveData("COUNTRY_CODE", code)
        Preferences.saveData("NUMBER", phone())
        Preferences.saveData("PASSWORD", text(R.id.textInputPassword))
        // Each request field maps to the preference key its value is read from. So the values just
        // saved, and any stored elsewhere, all go through Preferences.
        mapOf(
            "email" to "EMAIL", "mobile" to "MOBILE", "code" to "COUNTRY_CODE", "number" to "NUMBER",
            "password" to "PASSWORD", "deviceId" to "DEVICE_ID", "deviceToken" to "DEVICE_TOKEN",
            "latitude" to "current_lat", "longitude" to "current_long"
        ).forEach { (key, pref) -> requestMap[key] = Preferences.getData(pref, "").toString().toRequestBody("text/plain".toMediaTypeOrNull()) }
        // deviceType and requestType are always sent as the fixed value "1".
        requestMap["deviceType"] = "1".toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["requestType"] = "1".toRequestBody("text/plain".toMediaTypeOrNull())
        return requestMap
    }

    /**
     * Fields are checked in order, and only the first empty one is reported. Email format and
     * phone length are not checked.
     */
    private fun isValidForm(): Boolean {
        if (text(R.id.textInputEmail).isEmpty()) {
            showToast(getString(R.string.enter_your_email_address))
            return false
        } else if (phone().isEmpty()) {
            showToast(getString(R.string.enter_your_phone_number))
            return false
        } else if (text(R.id.textInputPassword).isEmpty()) {
            showToast(getString(R.string.enter_your_password))
            return false
        }
        return true
    }

    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        if (taskCode == 105) {
            val otpResponse = parseJson(response.string(), OTPResponse::class.java) as OTPResponse
            showToast(otpResponse.responseMsgCode)
            if (otpResponse.responseStatus == 1) {
                // When responseData is absent, the OTP saved and passed on is null.
                val otp = otpResponse.responseData?.getOTP()
                Preferences.saveData("otp", otp)
                Preferences.saveData("otp_status", "otpSuccess")
                val bundle = Bundle()
                bundle.putSerializable("REQUEST_MAP_FOR_SIGN_UP", requestMap)
                bundle.putString("OTP", otp)
                FragmentsUtils.addFragmentToActivity(bundle, requireActivity().supportFragmentManager, OTPVerifyFragment(), com.google.android.material.R.id.container)
            }
        }
    }
}
