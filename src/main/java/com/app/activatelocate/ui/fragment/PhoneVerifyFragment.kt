/*
 * Collects a phone number for sign-up and, once the field is not empty, moves on to
 * OTPVerifyFragment.
 */
package com.app.activatelocate.ui.fragment

import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.app.activatelocate.util.AppBaseFragment
import com.app.activatelocate.util.FragmentsUtils
import com.app.activatelocate.R

class PhoneVerifyFragment : AppBaseFragment() {
    override fun initViews() {
        requireView().findViewById<RelativeLayout>(R.id.submit).setOnClickListener {
            if (isValidForm()) {
                // No bundle is passed, so OTPVerifyFragment takes its no-arguments path and builds
                // its request from Preferences rather than from the number typed here.
                FragmentsUtils.addFragmentToActivity(
                    activity!!.supportFragmentManager,
                    OTPVerifyFragment(),
                    com.google.android.material.R.id.container
                )
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.titleSignUp).setText(getString(R.string.verify_nphone_number))
        requireView().findViewById<AppCompatTextView>(R.id.textTitle).setText(getString(R.string.we_ll_be_verifying_your_phone_no))

    }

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
