/*
 * Loads the user's alert settings from the server with task code 225 and shows them on five
 * distance seekbars and four on/off switches. Edits are saved with task code 226. Seekbar and
 * switch listeners write each value into a matching string field. editsettingParam builds the
 * update request from those fields, and the change-pin flow passes the same fields as extras.
 * onSuccess fills the fields from the response before it moves the widgets, so listeners that fire
 * during loading see the server values.
 */
package com.app.activatelocate.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatTextView

import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.BaseResponse
import com.app.activatelocate.model.settings.EditSettingRequest
import com.app.activatelocate.model.settings.SettingResponse
import com.app.activatelocate.model.sos.ResendSosOtpRequest
import com.app.activatelocate.ui.fragment.ActivateLocateCalendarActivity
import com.app.activatelocate.ui.fragment.DisarmPinFragment
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.DialogUtil

import kotlinx.android.synthetic.main.setting_frgment.*

import okhttp3.ResponseBody

class SettingActivity : AppBaseActivity() {

    var maxX: Int = 0
    /**
     * Setting values kept as strings so they can go straight into the request and intent extras.
     * They start empty and are filled by the settings response or by user changes.
     */
    var contactvalue: String? = ""
    var civilUni: String? = ""
    var communilValue: String? = ""
    var tarriostValue: String? = ""
    var highRiskvalue: String? = ""
    /**
     * The four switch fields hold "1" for on and "0" for off, matching the server's encoding
     * checked in onSuccess.
     */
    var switchActivateMeValue: String? = ""
    var switchdeviceSettingValue: String? = ""
    var switchRavanValue: String? = ""
    var switchActiveAgent: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_frgment)
        tv_editprofile.visibility = View.VISIBLE
        initViewss()

        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Screen width in pixels. showSeekbarValue reads it to keep labels on screen.
        maxX = size.x


        // Only a stored rating of exactly "5" shows the agent switch, its label and divider. Any
        // other value, including the empty default when nothing is stored, hides all three.
        if (Preferences.getData("rating", "") == "5")
        {
            CSA_agent.visibility = View.VISIBLE
            txt_user_agent.visibility = View.VISIBLE
            view6.visibility = View.VISIBLE
        }
        else {
            CSA_agent.visibility = View.GONE
            txt_user_agent.visibility = View.GONE
            view6.visibility = View.GONE
        }

        // Confirming opens DisarmPinFragment as an activity, with alert "25" and the current
        // values of all nine setting fields as extras. Cancelling does nothing.
        tv_disarm_change_pin.setOnClickListener {
            DialogUtil.showOkCancelDialog(this, "", getString(R.string.soschange_pin_string),
                object : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                    override fun onPositiveButtonClick() {
                        startActivity(
                            Intent(this@SettingActivity, DisarmPinFragment::class.java)
                                .putExtra("alert", "25")
                                .putExtra("contactvalue", contactvalue)
                                .putExtra("civilUni", civilUni)
                                .putExtra("communilValue", communilValue)
                                .putExtra("tarriostValue", tarriostValue)
                                .putExtra("highRiskvalue", highRiskvalue)
                                .putExtra("switchActivateMeValue", switchActivateMeValue)
                                .putExtra("switchdeviceSettingValue", switchdeviceSettingValue)
                                .putExtra("switchRavanValue", switchRavanValue)
                                .putExtra("switchactiveAgent", switchActiveAgent)
                        )
                    }

                    override fun onNegativeButtonClick() {

                    }
                })
        }

        // Each seekbar listener stores the new progress as a string and moves its label. It fires
        // both for user drags and for progress set in code from onSuccess.
        seekbar_contact.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, pregress_value: Int, p2: Boolean) {
                contactvalue = pregress_value.toString()
                showSeekbarValue(tv_contact_value, pregress_value, seekBar)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })

        seekbar_civil_uniset.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, pregress_value: Int, p2: Boolean) {
                civilUni = pregress_value.toString()
                showSeekbarValue(tv_civil_unirest, pregress_value, seekBar)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })

        seekbar_communil.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, pregress_value: Int, p2: Boolean) {
                communilValue = pregress_value.toString()
                showSeekbarValue(tv_communul_value, pregress_value, seekBar)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })

        seekbar_tarrorist.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, pregress_value: Int, p2: Boolean) {
                tarriostValue = pregress_value.toString()
                showSeekbarValue(tv_tarriost_attack_value, pregress_value, seekBar)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })

        seekbar_high_risk.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, pregress_value: Int, p2: Boolean) {
                highRiskvalue = pregress_value.toString()
                showSeekbarValue(tv_high_risk_area, pregress_value, seekBar)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })

        // Sends every current field value with task 226. This is how seekbar changes and switches
        // turned on get saved, since those only update fields.
        tv_editprofile.setOnClickListener {
            executeTask(226, editsettingParam(), this)
        }

        // Turning the switch on only records "1" until the next save. Turning it off asks for
        // confirmation: OK records "0" and saves at once. Cancel sets the switch back on, which
        // calls this listener again with isChecked true.
        switch_activate_locateme.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                switchActivateMeValue = "1"
            } else {
                DialogUtil.showOkCancelDialog(
                    this,
                    getString(R.string.app_name),
                    getString(R.string.activate_locateme_string),
                    object : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                        override fun onPositiveButtonClick() {
                            switchActivateMeValue = "0"
                            executeTask(226, editsettingParam(), this@SettingActivity)
                        }

                        override fun onNegativeButtonClick() {
                            switch_activate_locateme.isChecked = true
                        }
                    })
            }
        }

        // Same confirm-on-off pattern as the locate-me switch, but for the device setting field.
        switch_device.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    switchdeviceSettingValue = "1"
                } else {
                    DialogUtil.showOkCancelDialog(
                        this@SettingActivity,
                        getString(R.string.app_name),
                        getString(R.string.device_setting_string),
                        object : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                            override fun onPositiveButtonClick() {
                                switchdeviceSettingValue = "0"
                                executeTask(
                                    226,
                                    editsettingParam(),
                                    this@SettingActivity
                                )
                            }

                            override fun onNegativeButtonClick() {
                                switch_device.isChecked = true
                            }

                        })
                }
            }
        })

        // Same confirm-on-off pattern, storing into switchRavanValue.
        ravant1.setOnCheckedChangeListener { p0, isChecked ->
            if (isChecked) {
                switchRavanValue = "1"
            } else {
                DialogUtil.showOkCancelDialog(
                    this@SettingActivity,
                    getString(R.string.app_name),
                    getString(R.string.ravan_t1_string),
                    object : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                        override fun onPositiveButtonClick() {
                            switchRavanValue = "0"
                            executeTask(226, editsettingParam(), this@SettingActivity)
                        }

                        override fun onNegativeButtonClick() {
                            ravant1.isChecked = true
                        }
                    })
            }
        }

        // Same confirm-on-off pattern for the agent switch, which is only visible when the rating
        // is "5".
        CSA_agent.setOnCheckedChangeListener { p0, isChecked ->
            if (isChecked) {
                switchActiveAgent = "1"
            } else {
                DialogUtil.showOkCancelDialog(
                    this@SettingActivity,
                    getString(R.string.app_name),
                    getString(R.string.active_agent_string),
                    object : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
                        override fun onPositiveButtonClick() {
                            switchActiveAgent = "0"
                            executeTask(226, editsettingParam(), this@SettingActivity)
                        }

                        override fun onNegativeButtonClick() {
                            CSA_agent.isChecked = true
                        }
                    })
            }
        }

    }

    // Shows the progress text and moves the label along with the seekbar thumb
    private fun showSeekbarValue(
        textview: AppCompatTextView,
        pregressValue: Int,
        seekBar: SeekBar
    ) {
        // Integer estimate of the thumb's x position within the seekbar. For example, width 1000,
        // thumbOffset 20, progress 50 and max 100 give (1000 - 80) * 50 / 100 = 460.
        val thumbPos = (seekBar.width - seekBar.thumbOffset * 4) * pregressValue / seekBar.max
        // Progress 100 shows "Entire Country". Any other value is joined to "miles" with no space,
        // for example "50miles".
        if (pregressValue == 100) {
            textview.setText("Entire Country")
        } else {
            textview.setText(pregressValue.toString() + "miles")
        }
        // The label's right edge is aimed at the thumb. With thumbPos 460 and a label 120 wide,
        // parentX is 340.
        var parentX =
            thumbPos - (textview.width / 1)
        // If the label would run past the screen width, it is pulled back so it ends 20 pixels
        // before maxX. Otherwise it is nudged 8 pixels right, for example 340 to 348.
        if ((textview.width + parentX) > maxX) {
            parentX = maxX - textview.width - 20

        } else {
            parentX += 8
        }

        // A negative position is clamped to 24, otherwise 24 is added. The 348 from the example
        // above ends at x = 372.
        textview.x = (if (parentX < 0) 24 else parentX+24).toFloat()
    }

    /**
     * Arguments are positional, so their order must match EditSettingRequest's constructor. The
     * disarm pin comes from its text view, "25" is the same value sent as the alert extra, and the
     * session token comes from preferences.
     */
    internal fun editsettingParam(): EditSettingRequest {
        return EditSettingRequest(
            tv_disarm_value.text.toString(),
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
            Preferences.getData("SESSION_TOKEN", "")
        )
    }

    /**
     * Sets the title and navigation handlers, then requests the settings with task 225. onCreate
     * calls this before it reads the screen width into maxX.
     */
    private fun initViewss() {
        tv_title.text = "Settings"

        // A non-blank Subscription_plan opens contact management. A blank plan shows the
        // subscription prompt instead.
        text_mange_contact.setOnClickListener {
            val mangeContact: String =
                Preferences.getData("Subscription_plan", "")!!
            if (!mangeContact.isBlank()) {
                startNextActivity(ManageContactActivity::class.java)
            } else {
                showTwoButtonDialog()
            }
        }

        img_back.setOnClickListener {
            startNextActivity(MenuActivity::class.java)
        }

        text_activate_calender.setOnClickListener {
            val activateCalendar: String =
                Preferences.getData("Subscription_plan", "")!!
            if (!activateCalendar.isBlank()) {
                startNextActivity(ActivateLocateCalendarActivity::class.java)
            } else {
                showTwoButtonDialog()
            }
        }
        // The result of this request is handled by the taskCode 225 branch of onSuccess.
        executeTask(225, getSettingsParam(), this)
    }

    /**
     * The settings request reuses ResendSosOtpRequest as a wrapper that carries only the session
     * token.
     */
    private fun getSettingsParam(): ResendSosOtpRequest {
        return ResendSosOtpRequest(
            Preferences.getData("SESSION_TOKEN", "")
        )
    }

    /**
     * Dispatches on the task code: 225 fills the screen from the loaded settings, and 226 confirms
     * a save. Other codes get only the base class handling.
     */
    override fun onSuccess(taskCode: Int, jsonObject: ResponseBody) {
        super.onSuccess(taskCode, jsonObject)
        if (taskCode == 225) {
            val settings: SettingResponse =
                parseJson(jsonObject.string(), SettingResponse::class.java)
                        as SettingResponse
            tv_disarm_value.text = settings.responseData!!.disarmPin
            // Contacts are applied only when the string is not empty. The four seekbars below call
            // toInt without that check, so their values must parse as integers.
            if (settings.responseData!!.contacts!!.isNotEmpty()) {
                // Setting progress in code fires onProgressChanged only when the value changes, so
                // each value is also stored here. The explicit showSeekbarValue call places the
                // label even when the progress is unchanged.
                contactvalue = settings.responseData!!.contacts
                seekbar_contact.progress = settings.responseData!!.contacts!!.toInt()
                showSeekbarValue(
                    tv_contact_value,
                    settings.responseData!!.contacts!!.toInt(),
                    seekbar_contact
                )
            }
            civilUni = settings.responseData!!.civilUnrest
            seekbar_civil_uniset.progress = settings.responseData!!.civilUnrest!!.toInt()
            showSeekbarValue(
                tv_civil_unirest,
                settings.responseData!!.civilUnrest!!.toInt(),
                seekbar_civil_uniset
            )

            communilValue = settings.responseData!!.csRv
            seekbar_communil.progress = settings.responseData!!.csRv!!.toInt()
            showSeekbarValue(
                tv_communul_value,
                settings.responseData!!.csRv!!.toInt(),
                seekbar_communil
            )

            tarriostValue = settings.responseData!!.terroristActivity
            seekbar_tarrorist.progress = settings.responseData!!.terroristActivity!!.toInt()
            showSeekbarValue(
                tv_tarriost_attack_value,
                settings.responseData!!.terroristActivity!!.toInt(),
                seekbar_tarrorist
            )

            highRiskvalue = settings.responseData!!.highRiskArea
            seekbar_high_risk.progress = settings.responseData!!.highRiskArea!!.toInt()
            showSeekbarValue(
                tv_high_risk_area,
                settings.responseData!!.highRiskArea!!.toInt(),
                seekbar_high_risk
            )
            // Fields are assigned before the switches change, so any switch listener triggered
            // below already holds the server values.
            switchActivateMeValue = settings.responseData!!.activeLocateMe
            switchdeviceSettingValue = settings.responseData!!.deviceSetting
            switchRavanValue = settings.responseData!!.ravenT1
            switchActiveAgent = settings.responseData!!.agentAvailability

            // This switch is set in both directions. The next three are only set to true, so a "0"
            // from the server leaves them in whatever state they already have.
            switch_activate_locateme.isChecked = settings.responseData!!.activeLocateMe == "1"
            if (settings.responseData!!.deviceSetting == "1") {
                switch_device.isChecked = true
            }
            if (settings.responseData!!.ravenT1 == "1") {
                ravant1.isChecked = true
            }
            if (settings.responseData!!.agentAvailability!! == "1") {
                CSA_agent.isChecked = true
            }
        } else if (taskCode == 226) {
            // Parses the save response. The toast appears only for status 1 with message code
            // "settingUpdated". Any other response shows nothing here.
            val updateResponse = parseJson(
                jsonObject.string(),
                BaseResponse::class.java
            ) as BaseResponse
            if (updateResponse.responseStatus == 1 && updateResponse.responseMsgCode == "settingUpdated") {
                showToast("Setting Updated Successfully")
            }

        }

    }

    /**
     * Stores the dialog in the shared DialogUtil.mDialog so both button handlers dismiss it
     * through that reference. OK also opens the subscription plans screen.
     */
    private fun showTwoButtonDialog() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogCustom)
        builder.setMessage(getString(R.string.subscription_msg))
            .setPositiveButton(R.string.ok) { dialog, id ->
                DialogUtil.mDialog!!.dismiss()
                startNextActivity(SubscriptionPlanActivity::class.java)
            }
            .setNegativeButton(R.string.cancel) { dialog, id ->
                DialogUtil.mDialog!!.dismiss()
            }
        DialogUtil.mDialog = builder.create()
        DialogUtil.mDialog!!.show()
    }

    /**
     * Runs the default back handling, then also starts MenuActivity, the same screen the back
     * image opens.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startNextActivity(MenuActivity::class.java)
    }

}
