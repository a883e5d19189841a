/*
 * Shows a check-in step with three exits. Back goes through the activity's back handling, Next
 * adds SafeHouseAndLocations into the container view, and Skip clears the back stack and opens
 * HomeActivity.
 */
package com.app.activatelocate.ui.fragment

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.app.activatelocate.R
import com.app.activatelocate.ui.activity.HomeActivity
import com.app.activatelocate.util.AppBaseFragment
import com.app.activatelocate.util.FragmentsUtils

class AlertTravelTrackerCheckIn : AppBaseFragment() {

    override fun getViewID(): Int = R.layout.fragment_alert_tracker_check_in
    override fun initViews() {

        requireView().findViewById<AppCompatButton>(R.id.back).setOnClickListener {
            requireActivity().onBackPressed()
        }
        requireView().findViewById<AppCompatButton>(R.id.next).setOnClickListener {
            // The activity's fragment manager is passed in, so the new fragment is placed by the
            // activity and not as a child of this fragment.
            FragmentsUtils.addFragmentToActivity(
                requireActivity().supportFragmentManager,
                SafeHouseAndLocations(),
                com.google.android.material.R.id.container
            )
        }
        requireView().findViewById<AppCompatTextView>(R.id.skip).setOnClickListener {
            clearBackStackAndStartNextActivity(HomeActivity::class.java)
        }
    }

}
