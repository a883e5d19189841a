/*
 * Collects a new PIN and its confirmation, checks them, and sends the PIN as an edit-settings
 * request together with setting values taken from the launching intent. The intent values are kept
 * in fields until the request is built. Submitting runs isValidForm, which starts task 226 through
 * executeTask. onSuccess reads that task's reply and returns to SettingActivity once the server
 * reports the update. The back image also opens SettingActivity.
 */
package com.app.activatelocate.ui.fragment

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.BaseResponse
import com.app.activatelocate.model.settings.EditSettingRequest
import com.app.activatelocate.ui.activity.SettingActivity
import com.app.activatelocate.util.AppBaseActivity
import com.google.android.material.textfield.TextInputLayout
import okhttp3.ResponseBody

class DisarmPinFragment : AppBaseActivity() {

    /**
     * Each setting field starts as an empty string and is overwritten in onCreate. getStringExtra
     * yields null for a missing key, so a field may hold null when it reaches the request.
     */
    var contactvalue: String? = ""
    var civilUni: String? = ""
    var communilValue: String? = ""
    var tarriostValue: String? = ""
    var highRiskvalue: String? = ""
    var switchActivateMeValue: String? = ""
    var switchdeviceSettingValue: String? = ""
    var switchRavanValue: String? = ""
    var alert: String? = ""
    var switchActiveAgent: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_disarm_pin_activity)

        if (intent.extras != null) {
            alert = intent.getStringExtra("alert")
            contactvalue = intent.getStringExtra("contactvalue")
            civilUni = intent.getStringExtra("civilUni")
            communilValue = intent.getStringExtra("communilValue")
            tarriostValue = intent.getStringExtra("tarriostValue")
            highRiskvalue = intent.getStringExtra("highRiskvalue")
            switchActivateMeValue = intent.getStringExtra("switchActivateMeValue")
            switchdeviceSettingValue = intent.getStringExtra("switchdeviceSettingValue")
            switchRavanValue = intent.getStringExtra("switchRavanValue")
            // This key is spelled switchactiveAgent, with a lowercase a, unlike the field it
            // fills.
            switchActiveAgent = intent.getStringExtra("switchactiveAgent")
        }


        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            startNextActivity(SettingActivity::class.java)
        }

        findViewById<RelativeLayout>(R.id.forgetSubmit).setOnClickListener {
            this.isValidForm()
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing a toast: empty PIN, PIN shorter
     * than four characters, empty confirmation, then a mismatch. For example, PIN 12 fails the
     * length check, and PIN 1234 confirmed as 1243 fails only the last check. Only when every
     * check passes is the request started and true returned.
     */
    private fun isValidForm(): Boolean {
        when {
            // Check for user typed pin
            findViewById<TextInputLayout>(R.id.editNewPin).editText?.text.toString().isEmpty() -> {
                showToast(getString(R.string.enter_your_new_pin))
                return false
            }

            findViewById<TextInputLayout>(R.id.editNewPin).editText?.text!!.count() < 4 -> {
                showToast(getString(R.string.strong_pin))
                return false
            }
            findViewById<TextInputLayout>(R.id.editNewConfirmPin).editText?.text.toString().isEmpty() -> {
                showToast(getString(R.string.enter_your_new_confirm_pin))
                return false
            }
            findViewById<TextInputLayout>(R.id.editNewPin).editText?.text.toString() !=
                    findViewById<TextInputLayout>(R.id.editNewConfirmPin).editText?.text.toString() -> {
                showToast(getString(R.string.mismatch_password))
                return false
            } else -> {
                // The reply comes back through onSuccess under the same task code, 226.
                executeTask(226, editsettingParam(), this)
            }
        }
        return true
    }

    /**
     * Arguments are positional: the typed PIN, the literal 25, the intent values in a fixed order,
     * then the stored session token.
     */
    private fun editsettingParam(): EditSettingRequest {
        return EditSettingRequest(
            findViewById<TextInputLayout>(R.id.editNewPin).editText?.text.toString(),
            "25",
            contactvalue,
            civilUni,
            communilValue,
            tarriostValue,
            highRiskvalue,
            switchActivateMeValue,
            switchdeviceSettingValue,
            switchRavanValue,
            switchActiveAgent,
            Preferences.getData("SESSION_TOKEN", ""))
    }

    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        // Only task 226 is handled here. The body is read once with string(), since an OkHttp body
        // can be consumed only once.
        if (taskCode == 226) {
            val bModel = parseJson(response.string(), BaseResponse::class.java) as BaseResponse
            // Any other status or message code leaves the screen open without further action from
            // this method.
            if (bModel.responseStatus == 1) {
                when (bModel.responseMsgCode) {
                    "settingUpdated" -> {
                        startNextActivity(SettingActivity::class.java)
                    }
                }
            }
        }
    }

}
