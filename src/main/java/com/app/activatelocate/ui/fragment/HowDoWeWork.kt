/*
 * Shows one onboarding step with three exits. Back uses the activity's back handling. Next passes
 * the SSN step to FragmentsUtils for the activity's container. Skip clears the back stack and
 * opens HomeActivity, leaving onboarding.
 */
package com.app.activatelocate.ui.fragment

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.app.activatelocate.R
import com.app.activatelocate.ui.activity.HomeActivity
import com.app.activatelocate.util.AppBaseFragment
import com.app.activatelocate.util.FragmentsUtils

class HowDoWeWork: AppBaseFragment() {

    override fun getViewID(): Int {
        return R.layout.fragment_how_we_work
    }

    override fun initViews() {
        requireView().findViewById<AppCompatButton>(R.id.back).setOnClickListener { activity!!.onBackPressed() }
        requireView().findViewById<AppCompatButton>(R.id.next).setOnClickListener {
            val fm = activity!!.supportFragmentManager
            FragmentsUtils.addFragmentToActivity(fm, SSN(), com.google.android.material.R.id.container)
        }
        requireView().findViewById<AppCompatTextView>(R.id.skip).setOnClickListener {
            clearBackStackAndStartNextActivity(HomeActivity::class.java)
        }
    }
}
