/*
 * Shows a crash detection info screen by reusing the fragment_countdown_alarm layout and
 * overwriting its image, title and description in code. Next adds AlertTravelTrackerCheckIn into
 * the activity's container through FragmentsUtils, and back is handed to the activity. Skip clears
 * the back stack and opens HomeActivity.
 */
package com.app.activatelocate.ui.fragment

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.app.activatelocate.R
import com.app.activatelocate.ui.activity.HomeActivity
import com.app.activatelocate.util.AppBaseFragment
import com.app.activatelocate.util.FragmentsUtils

class CrashDetection : AppBaseFragment() {

    override fun getViewID(): Int {
        return R.layout.fragment_countdown_alarm
    }

    override fun initViews() {
        requireView().findViewById<AppCompatButton>(R.id.back_from_1).setOnClickListener {
            // activity!! throws if the fragment is detached by the time the click arrives.
            activity!!.onBackPressed()
        }

        requireView().findViewById<AppCompatButton>(R.id.next_from_1).setOnClickListener {
            // Unlike skip, next stays in the same activity and moves on to another fragment in
            // R.id.container.
            FragmentsUtils.addFragmentToActivity(activity!!.supportFragmentManager, AlertTravelTrackerCheckIn(), R.id.container)
        }

        (requireView().findViewById(R.id.titleImage) as AppCompatImageView).background = resources.getDrawable(R.drawable.crash_detection)
        (requireView().findViewById(R.id.title) as AppCompatTextView).setText(getString(R.string.crash_detection_title))
        (requireView().findViewById(R.id.desc) as AppCompatTextView).setText(getString(R.string.crash_detection_desc))

        requireView().findViewById<AppCompatTextView>(R.id.skip_from_1).setOnClickListener {
            clearBackStackAndStartNextActivity(HomeActivity::class.java)
        }
    }
}
