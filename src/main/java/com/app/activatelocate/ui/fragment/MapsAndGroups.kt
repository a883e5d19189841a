/*
 * Onboarding step that loads the countdown-alarm layout and fills it with the map image and the
 * maps-and-groups text. Next passes IncidentReporting to FragmentsUtils for the activity's
 * container, which continues the chain toward SOS. Back uses the activity's back handling, and
 * skip clears the back stack and opens HomeActivity.
 */
package com.app.activatelocate.ui.fragment

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.app.activatelocate.R
import com.app.activatelocate.ui.activity.HomeActivity
import com.app.activatelocate.util.AppBaseFragment
import com.app.activatelocate.util.FragmentsUtils

class MapsAndGroups: AppBaseFragment() {

    override fun getViewID(): Int {
        return R.layout.fragment_countdown_alarm
    }

    override fun initViews() {

        requireView().findViewById<AppCompatButton>(R.id.back_from_1).setOnClickListener { requireActivity().onBackPressed() }
        requireView().findViewById<AppCompatButton>(R.id.next_from_1).setOnClickListener {
            val fm = requireActivity().supportFragmentManager
            FragmentsUtils.addFragmentToActivity(fm, IncidentReporting(), com.google.android.material.R.id.container)
        }
        // The image and text are set in code, so these shared ids show this step's map image and
        // maps-and-groups strings rather than whatever the layout defines.
        requireView().findViewById<AppCompatImageView>(R.id.titleImage).background = resources.getDrawable(R.drawable.map)
        requireView().findViewById<AppCompatTextView>(R.id.title).setText(getString(R.string.map_groups_title_new))
        requireView().findViewById<AppCompatTextView>(R.id.desc).setText(getString(R.string.maps_groups_desc_new))
        requireView().findViewById<AppCompatTextView>(R.id.skip_from_1).setOnClickListener {
            clearBackStackAndStartNextActivity(HomeActivity::class.java)
        }
    }
}
