/*
 * Takes a phone number with its country code for a forgotten password and posts it as task 103. A
 * status 1 reply moves to VerificationOTPForForgetPassword with the request and the returned code
 * in a bundle. Any other status moves to PhoneNumberNotFound. The back arrow opens LoginActivity.
 */
package com.app.activatelocate.ui.fragment

import android.os.Bundle
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.app.activatelocate.R
import com.app.activatelocate.model.forgetpassword.ForgetPasswordRequest
import com.app.activatelocate.model.signup.OTPResponse
import com.app.activatelocate.model.signup.ResponseDataForOTP
import com.app.activatelocate.ui.activity.LoginActivity
import com.app.activatelocate.util.AppBaseFragment
import com.app.activatelocate.util.FragmentsUtils
import com.rilixtech.widget.countrycodepicker.CountryCodePicker

import okhttp3.ResponseBody

class PhoneNumberVerifyForForgetPassword : AppBaseFragment() {

    override fun initViews() {
        requireView().findViewById<RelativeLayout>(R.id.submit).setOnClickListener {
            if (isValidForm()) {
                // The number sent is the picker's code with a plus sign followed by the typed
                // digits; for example, +44 and 7700900123 give +447700900123.
                executeTask(
                    103, ForgetPasswordRequest(
                        1,
                        requireView().findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus + requireView().findViewById<AppCompatEditText>(R.id.editPhoneNumber)?.text.toString()
                    ), this
                )
            }
        }
        requireView().findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            startNextActivity(LoginActivity::class.java)
        }

        requireView().findViewById<AppCompatTextView>(R.id.titleSignUp)
            .setText(getString(R.string.verify_nphone_number_for_forget_password))
        requireView().findViewById<AppCompatTextView>(R.id.textTitle)
            .setText(getString(R.string.please_enter_your_phone_number_we_will_verify))
    }

    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        when (taskCode) {

            103 -> {
                val otpResponse: OTPResponse =
                    parseJson(response.string(), OTPResponse::class.java) as OTPResponse

                // The message toast appears only on status 1.
                if (otpResponse.getResponseStatus() == 1) {

                    showToast(otpResponse.getResponseMsgCode())
                    // The request is rebuilt from the current picker and field values rather than
                    // kept from the submit, so it matches whatever the views hold when the reply
                    // arrives.
                    val bundle = Bundle()
                    bundle.putSerializable(
                        "REQUEST_OBJECT_FOR_RESET_PASSWORD",
                        ForgetPasswordRequest(
                            1,
                            requireView().findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus + requireView().findViewById<AppCompatEditText>(R.id.editPhoneNumber)?.text.toString()
                        )
                    )
                    val responseData: ResponseDataForOTP? = otpResponse.getResponseData()
                    bundle.putString("OTP", responseData?.getOTP())
                    FragmentsUtils.addFragmentToActivity(bundle, requireActivity().supportFragmentManager, VerificationOTPForForgetPassword(), com.google.android.material.R.id.container)

                } else {
                    // Every status other than 1, not only an unknown number, leads to
                    // PhoneNumberNotFound.
                    FragmentsUtils.addFragmentToActivity(
                        requireActivity().supportFragmentManager,
                        PhoneNumberNotFound(),
                        com.google.android.material.R.id.container
                    )
                }
            }
        }
    }

    /**
     * Only checks that the field is not empty; length and format are not checked here.
     */
    private fun isValidForm(): Boolean {

        if (requireView().findViewById<AppCompatEditText>(R.id.editPhoneNumber)?.text.isNullOrEmpty()) {
            showToast(getString(R.string.enter_your_phone_number))
            return false
        }

        return true
    }

    override fun getViewID(): Int {
        return R.layout.fragment_number_varify
    }
}
