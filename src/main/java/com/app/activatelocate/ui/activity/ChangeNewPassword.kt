/*
 * Password change form. Submit validates the fields, then sends task 108 ("changePassword") with
 * the session token and the old and new passwords. The reply's message is toasted, and a status of
 * 1 returns to MenuActivity. Back, from the toolbar or the system, always goes to MenuActivity.
 */
package com.app.activatelocate.ui.activity

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.BaseResponse
import com.app.activatelocate.model.forgetpassword.ChangePasswordRequest
import com.app.activatelocate.util.AppBaseActivity
import com.google.android.material.textfield.TextInputLayout
import okhttp3.ResponseBody

class ChangeNewPassword : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener { onBackPressed() }
        findViewById<RelativeLayout>(R.id.submit).setOnClickListener {
            if (isValidForm()) {
                executeTask(
                    108,
                    ChangePasswordRequest(Preferences.getData("SESSION_TOKEN", ""), text(R.id.textInputOldPassword), text(R.id.textInputPassword)),
                    this
                )
            }
        }
    }

    /**
     * Reads a TextInputLayout's text. If there is no EditText, the result is the string "null",
     * not an empty string.
     */
    private fun text(id: Int) = findViewById<TextInputLayout>(id).editText?.text.toString()

    /**
     * Checks run in order and stop at the first failure: an empty old password, an empty new
     * password, then new and confirm that differ. For example, a new password "abc" with confirm
     * "abd" fails the third check.
     */
    private fun isValidForm(): Boolean {
        if (text(R.id.textInputOldPassword).isEmpty()) {
            showToast(getString(R.string.enter_your_password))
            return false
        } else if (text(R.id.textInputPassword).isEmpty()) {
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
        if (taskCode == 108) {
            val model = parseJson(response.string(), BaseResponse::class.java) as BaseResponse
            showToast(model.responseMsgCode)
            if (model.responseStatus == 1) onBackPressed()
        }
    }

    override fun onBackPressed() {
        startNextActivity(MenuActivity::class.java)
    }
}
