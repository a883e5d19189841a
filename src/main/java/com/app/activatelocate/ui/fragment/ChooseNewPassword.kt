/*
 * Second step of a password reset. The fragment reads a ForgetPasswordRequest and an OTP from its
 * arguments and checks that the new password is filled in and matches its confirmation. It then
 * sends the mobile, the password and the OTP as task 104 through the host activity. The reply
 * arrives in onSuccess, which shows the server message and finishes the host activity on status 1.
 */
package com.app.activatelocate.ui.fragment

import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.app.activatelocate.R
import com.app.activatelocate.model.BaseResponse
import com.app.activatelocate.model.forgetpassword.ForgetPasswordRequest
import com.app.activatelocate.model.forgetpassword.ResetPasswordRequest
import com.app.activatelocate.util.AppBaseFragment
import com.google.android.material.textfield.TextInputLayout
import okhttp3.ResponseBody

class ChooseNewPassword : AppBaseFragment() {

    override fun getViewID(): Int = R.layout.fragment_choose_password

    override fun initViews() {
        // The argument must be present and of this type, or the cast throws while the views are
        // set up.
        val request = requireArguments().getSerializable("REQUEST_OBJECT_FOR_RESET_PASSWORD") as ForgetPasswordRequest
        requireView().findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener { requireActivity().onBackPressed() }
        requireView().findViewById<RelativeLayout>(R.id.submit).setOnClickListener {
            if (isValidForm()) {
                executeTask(104, ResetPasswordRequest(request.mobile, text(R.id.textInputPassword), requireArguments().getString("OTP")), this)
            }
        }
    }

    /**
     * If the layout holds no EditText, the safe call yields null and toString turns it into the
     * text "null".
     */
    private fun text(id: Int) = requireView().findViewById<TextInputLayout>(id).editText?.text.toString()

    private fun isValidForm(): Boolean {
        if (text(R.id.textInputPassword).isEmpty()) {
            showToast(getString(R.string.enter_new_password))
            return false
        } else if (text(R.id.textInputPassword) != text(R.id.textInputConfirmPassword)) {
            showToast(getString(R.string.password_mismatch))
            return false
        }
        return true
    }

    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        // The task code limits handling to this fragment's own reset request.
        if (taskCode == 104) {
            val model = parseJson(response.string(), BaseResponse::class.java) as BaseResponse
            showToast(model.responseMsgCode)
            if (model.responseStatus == 1) requireActivity().finish()
        }
    }
}
