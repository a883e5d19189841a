/*
 * Onboarding step opened by the next button of MapsAndGroups. It loads a generic step layout and
 * fills its image, title and description at runtime. Next passes the SOS step to FragmentsUtils
 * for the activity's container. Back uses the activity's back handling, and skip clears the back
 * stack before opening HomeActivity.
 */
package com.app.activatelocate.ui.fragment

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.app.activatelocate.R
import com.app.activatelocate.ui.activity.HomeActivity
import com.app.activatelocate.util.AppBaseFragment
import com.app.activatelocate.util.FragmentsUtils

class IncidentReporting: AppBaseFragment() {

    override fun getViewID(): Int {
        return R.layout.fragment_incident_reporting
    }

    override fun initViews() {
        requireView().findViewById<AppCompatButton>(R.id.back_from_2).setOnClickListener { requireActivity().onBackPressed() }
        requireView().findViewById<AppCompatButton>(R.id.next_from_2).setOnClickListener {
            val fm = requireActivity().supportFragmentManager
            FragmentsUtils.addFragmentToActivity(fm, SOS(), com.google.android.material.R.id.container)
        }
        // MapsAndGroups uses the same view ids with different strings, so each step must set its
        // own content here instead of relying on the layout.
        requireView().findViewById<AppCompatImageView>(R.id.titleImage).background = resources.getDrawable(R.drawable.map)
        requireView().findViewById<AppCompatTextView>(R.id.title).setText(getString(R.string.incident_reporting_title))
        requireView().findViewById<AppCompatTextView>(R.id.desc).setText(getString(R.string.incident_reporting_desc))
        requireView().findViewById<AppCompatTextView>(R.id.skip_from_2).setOnClickListener {
            clearBackStackAndStartNextActivity(HomeActivity::class.java)
        }
    }
}
