/*
 * Runs the code-entry step of a password reset. initViews reads a ForgetPasswordRequest from the
 * arguments and keeps it. The submit button then passes that request and the entered pin value on
 * to ChooseNewPassword. A tappable "Click Here" span resends through executeTask with task code
 * 103, and onSuccess answers that code by toasting the parsed OTPResponse message.
 */
package com.app.activatelocate.ui.fragment

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.app.activatelocate.R
import com.app.activatelocate.model.forgetpassword.ForgetPasswordRequest
import com.app.activatelocate.model.signup.OTPResponse
import com.app.activatelocate.util.AppBaseFragment
import com.app.activatelocate.util.FragmentsUtils
import com.goodiebag.pinview.Pinview
import okhttp3.ResponseBody

class VerificationOTPForForgetPassword : AppBaseFragment() {

    /**
     * Assigned in initViews just before customTextView builds the span, and both happen in the
     * same non-null-arguments branch, so the span's !! read finds it set.
     */
    private var forgetPasswordRequestData: ForgetPasswordRequest? = null

    override fun getViewID(): Int {
        return R.layout.fragmet_varify_otp_forget
    }

    override fun initViews() {
        val bundle = this.arguments
        if (bundle != null) {
            val request = bundle.getSerializable("REQUEST_OBJECT_FOR_RESET_PASSWORD") as ForgetPasswordRequest
            forgetPasswordRequestData=request
            // The submit listener is attached only when arguments exist; without them the button
            // has no handler.
            view!!.findViewById<RelativeLayout>(R.id.otpSubmit).setOnClickListener {
                    if(isValidForm()){
                        val bundle = Bundle()
                        bundle.putSerializable("REQUEST_OBJECT_FOR_RESET_PASSWORD",request)
                        bundle.putString("OTP", view!!.findViewById<Pinview>(R.id.pinview).value)
                        // The request travels under the same key this fragment read it from,
                        // alongside the entered code under "OTP".
                        FragmentsUtils.addFragmentToActivity(bundle,activity!!.supportFragmentManager,ChooseNewPassword(),com.google.android.material.R.id.container)
                }
            }
            customTextView(view!!.findViewById(R.id.customTextView))
        }
        view!!.findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            FragmentsUtils.addFragmentToActivity(activity!!.supportFragmentManager, PhoneNumberVerifyForForgetPassword(),com.google.android.material.R.id.container)
        }
    }

    // The typed code goes with the reset request, and the server checks it against the one it texted
    fun isValidForm(): Boolean {
        // Only emptiness is checked, so any non-empty value passes whatever its length.
        if (view!!.findViewById<Pinview>(R.id.pinview).value.isNullOrEmpty()) {
            return false
        }
        return true
    }

    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        when(taskCode){
            // 103 is the task code the resend span passes, so this branch handles resend replies
            // only.
            103->{
                val parseResponse = parseJson(response.string(), OTPResponse::class.java) as OTPResponse
                showToast(parseResponse.responseMsgCode)
            }
        }

    }
    private fun customTextView(view: AppCompatTextView) {

        val spanTxt = SpannableStringBuilder(getString(R.string.didn_t_receive_the_verification_code_on_your_mobile))

        spanTxt.append("Click Here")
        // The clickable span covers the ten characters of "Click Here" and resends the OTP
        spanTxt.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                executeTask(103,forgetPasswordRequestData!!,this@VerificationOTPForForgetPassword)

            }
        }, spanTxt.length - 10, spanTxt.length, 0)
        // Appended after setSpan, so the span's range, fixed from the length before this text,
        // leaves this suffix out.
        spanTxt.append(" to resend")
        // Without this movement method, taps never reach the ClickableSpan's onClick.
        view.movementMethod = LinkMovementMethod.getInstance()
        view.setText(
            spanTxt, TextView.BufferType.SPANNABLE
        )


    }
}
