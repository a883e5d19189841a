/*
 * Shows a phone-number-not-found message in the shared fragment_number_varify layout, reusing its
 * title and text views.
 */
package com.app.activatelocate.ui.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.app.activatelocate.R
import com.app.activatelocate.util.AppBaseFragment
import com.app.activatelocate.util.FragmentsUtils

class PhoneNumberNotFound : AppBaseFragment() {

    /**
     * Hides the submit button and mlayout and shows rel_img. Its back arrow adds
     * PhoneNumberVerifyForForgetPassword to the container so the user can enter another number.
     */
    override fun initViews() {
        requireView().findViewById<AppCompatTextView>(R.id.titleSignUp).setText(getString(R.string.phone_no_not_found))
        requireView().findViewById<AppCompatTextView>(R.id.textTitle).setText(getString(R.string.phone_no_not_found1))
        requireView().findViewById<RelativeLayout>(R.id.submit).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.mlayout).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rel_img).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            FragmentsUtils.addFragmentToActivity(
                activity!!.supportFragmentManager,
                PhoneNumberVerifyForForgetPassword(),
                com.google.android.material.R.id.container
            )
        }
    }

    override fun getViewID(): Int {
        return R.layout.fragment_number_varify
    }
}
