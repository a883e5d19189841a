/*
 * Collects a name, phone number and email for a new member, checks them on screen, and sends them
 * as an AddMemberRequest with the stored session token under task code 221. The click handler in
 * initViews runs isValidForm first, then rejects a number equal to the stored login number, and
 * only then calls executeTask. The reply comes back in onSuccess, which matches the same 221 code,
 * parses a BaseResponse and picks a message from its responseMsgCode. The back arrow and a
 * memberAdded reply both open MenuActivity.
 */
package com.app.activatelocate.ui.fragment

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.BaseResponse
import com.app.activatelocate.model.chooseSubscriptionPlan.AddMemberRequest
import com.app.activatelocate.ui.activity.MenuActivity
import com.app.activatelocate.util.AppBaseFragment
import com.google.android.material.textfield.TextInputLayout
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import okhttp3.ResponseBody

class AddMemberFragment : AppBaseFragment() {

    override fun getViewID(): Int = R.layout.add_new_subscription_member

    override fun initViews() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_title).text = "Member Info"
        requireView().findViewById<AppCompatTextView>(R.id.add_new_member).setOnClickListener {
            if (isValidForm()) {
                // The full number is the picker's code with its plus sign joined to the typed
                // digits, so +44 and 7700900123 give +447700900123. The comparison is
                // case-sensitive and is made against the string saved under MOBILE, so the saved
                // value has to use the same form to match.
                val enteredNumber =
                    requireView().findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus + requireView().findViewById<AppCompatEditText>(
                        R.id.editPhoneNumber
                    ).text
                if (enteredNumber.equals(
                        Preferences.getData("MOBILE", ""),
                        false
                    )
                ) {
                    showToast("you can not add your login number!")
                } else {
                    executeTask(221, getRequestData(), this@AddMemberFragment)
                }
            }
        }
        requireView().findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            startNextActivity(MenuActivity::class.java)
        }
    }

    /**
     * Builds the payload from the current field values in the order name, full phone number,
     * email, session token. The phone string is built the same way as in the login-number check,
     * so the number sent is the one that was compared.
     */
    private fun getRequestData(): AddMemberRequest {
        return AddMemberRequest(
            requireView().findViewById<TextInputLayout>(R.id.textInputname).editText?.text.toString(),
            requireView().findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus + requireView().findViewById<AppCompatEditText>(
                R.id.editPhoneNumber
            ).text,
            requireView().findViewById<TextInputLayout>(R.id.textInputEmail).editText?.text.toString(),
            Preferences.getData("SESSION_TOKEN", "")
        )
    }


    /**
     * Checks name, phone and email in that order and stops at the first empty field with its own
     * toast. Text made only of spaces is not empty and passes.
     */
    private fun isValidForm(): Boolean {
        if (requireView().findViewById<TextInputLayout>(R.id.textInputname).editText?.text.isNullOrEmpty()) {
            showToast(getString(R.string.enter_your_name))
            return false
        } else if (requireView().findViewById<AppCompatEditText>(R.id.editPhoneNumber).text.isNullOrEmpty()) {
            showToast(getString(R.string.enter_your_phone_number))
            return false
        } else if (requireView().findViewById<TextInputLayout>(R.id.textInputEmail).editText?.text!!.isNullOrEmpty()) {
            showToast(getString(R.string.enter_your_email_address))
            return false
        }
        return true
    }


    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        when (taskCode) {
            221 -> {
                val baseResponse = this@AddMemberFragment.parseJson(
                    response.string(),
                    BaseResponse::class.java
                ) as BaseResponse

                // The raw responseMsgCode is shown first and a second toast follows. memberAdded
                // and notAllowed have their own messages, and any other code gets the limit
                // message.
                showToast(baseResponse.responseMsgCode)
                if (baseResponse.responseMsgCode == "memberAdded") {
                    showToast("Member Add Successfully")
                    startNextActivity(MenuActivity::class.java)
                } else if (baseResponse.responseMsgCode == "notAllowed") {
                    showToast("member already added")
                } else {
                    showToast("You have reached the max limit of adding member")
                }
            }
        }
    }
}
