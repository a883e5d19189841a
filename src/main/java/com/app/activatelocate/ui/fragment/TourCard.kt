/*
 * Base for the intro tour cards. Each card shows an image, title and description chosen by its
 * subclass. Back presses back, next adds the fragment from next() on the back stack, and skip
 * starts HomeActivity on a cleared task. Of the subclasses here, SOS leads to CrashDetection, SSN
 * to ActiveResponseCall, and SafeHouseAndLocations to CountDownAndSOSAlarmFragment.
 */
package com.app.activatelocate.ui.fragment

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.app.activatelocate.R
import com.app.activatelocate.ui.activity.HomeActivity
import com.app.activatelocate.util.AppBaseFragment
import com.app.activatelocate.util.FragmentsUtils

abstract class TourCard(private val image: Int, private val title: Int, private val desc: Int) : AppBaseFragment() {

    /**
     * This is called on every tap of next, so each tap adds a fresh fragment instance.
     */
    abstract fun next(): Fragment

    override fun getViewID(): Int = R.layout.fragment_countdown_alarm

    override fun initViews() {
        requireView().findViewById<AppCompatButton>(R.id.back_from_1).setOnClickListener { requireActivity().onBackPressed() }
        requireView().findViewById<AppCompatButton>(R.id.next_from_1).setOnClickListener {
            // The next card is added over this one, not swapped in for it, so earlier cards stay
            // beneath it. Each back press pops one card.
            FragmentsUtils.addFragmentToActivity(requireActivity().supportFragmentManager, next(), com.google.android.material.R.id.container)
        }
        requireView().findViewById<AppCompatImageView>(R.id.titleImage).setBackgroundResource(image)
        requireView().findViewById<AppCompatTextView>(R.id.title).setText(title)
        requireView().findViewById<AppCompatTextView>(R.id.desc).setText(desc)
        requireView().findViewById<AppCompatTextView>(R.id.skip_from_1).setOnClickListener {
            clearBackStackAndStartNextActivity(HomeActivity::class.java)
        }
    }
}

class SOS : TourCard(R.drawable.sos_pressed, R.string.sos_title, R.string.sos_desc) {
    override fun next(): Fragment = CrashDetection()
}

class SSN : TourCard(R.drawable.call, R.string.ssn_title, R.string.ssn_desc) {
    override fun next(): Fragment = ActiveResponseCall()
}

class SafeHouseAndLocations : TourCard(R.drawable.safe_house_selected, R.string.safe_house_locations_title, R.string.safe_house_locations_desc) {
    override fun next(): Fragment = CountDownAndSOSAlarmFragment()
}
