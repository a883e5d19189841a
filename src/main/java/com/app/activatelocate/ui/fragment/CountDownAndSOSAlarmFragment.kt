/*
 * Shows one information screen: it fills the layout's image, title and description in code and
 * wires back, next and skip controls. Back is handed to the host activity's back handling. Next
 * and skip both clear the back stack and open HomeActivity, so either one leaves this screen with
 * nothing behind it to return to.
 */
package com.app.activatelocate.ui.fragment

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.app.activatelocate.R
import com.app.activatelocate.ui.activity.HomeActivity
import com.app.activatelocate.util.AppBaseFragment

class CountDownAndSOSAlarmFragment : AppBaseFragment() {

    override fun getViewID(): Int {
        return R.layout.fragment_sos_alarm
    }

    /**
     * Every lookup goes through requireView(), which throws if it is called before the fragment's
     * view exists, so this must run only after the view is created.
     */
    override fun initViews() {
        requireView().findViewById<AppCompatButton>(R.id.back_from_7).setOnClickListener {
            requireActivity().onBackPressed()
        }
        requireView().findViewById<AppCompatButton>(R.id.next_from_7).setOnClickListener {
            clearBackStackAndStartNextActivity(HomeActivity::class.java)
        }

        (requireView().findViewById(R.id.titleImage) as AppCompatImageView).background = resources.getDrawable(R.drawable.alarm_sos)
        (requireView().findViewById(R.id.title) as AppCompatTextView).setText(getString(R.string.count_down_and_sos_new))
        (requireView().findViewById(R.id.desc) as AppCompatTextView).setText(getString(R.string.count_down_and_sos_desc_new))

        requireView().findViewById<AppCompatTextView>(R.id.skip_from_7).setOnClickListener {
            clearBackStackAndStartNextActivity(HomeActivity::class.java)
        }
    }
}
