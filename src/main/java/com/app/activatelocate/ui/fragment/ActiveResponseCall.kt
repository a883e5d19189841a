/*
 * Shows one step of a sequence of introduction screens: the Active Response image, title and
 * description. Back returns to the previous screen. Next adds SafeHouseAndLocations on top of this
 * fragment in the container. Skip clears the back stack and opens HomeActivity.
 */
package com.app.activatelocate.ui.fragment

import android.os.Build
import android.text.Html

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.app.activatelocate.R
import com.app.activatelocate.ui.activity.HomeActivity
import com.app.activatelocate.util.AppBaseFragment
import com.app.activatelocate.util.FragmentsUtils

class ActiveResponseCall : AppBaseFragment() {
    override fun initViews() {
        requireView().findViewById<AppCompatButton>(R.id.back_from_5)
            .setOnClickListener {
                // Delegates to the activity's back handling, which returns to the previous screen.
                requireActivity().onBackPressed()
            }
        requireView().findViewById<AppCompatButton>(R.id.next_from_5)
            .setOnClickListener {
                // Adding instead of replacing keeps this fragment underneath the next one.
                FragmentsUtils.addFragmentToActivity(
                    requireActivity().supportFragmentManager,
                    SafeHouseAndLocations(), com.google.android.material.R.id.container
                )
            }

        requireView().findViewById<AppCompatImageView>(R.id.titleImage)
            .background = resources.getDrawable(R.drawable.active_response)
        requireView().findViewById<AppCompatTextView>(R.id.title)
            .text = getString(R.string.active_response_title_new)
        // The two-argument Html.fromHtml exists only from Android N on, so older versions use the
        // one-argument form. Both branches pass the same text, and flag 0 selects legacy mode.
        requireView().findViewById<AppCompatTextView>(R.id.desc).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml("Once you have triggered the “Stand-To” <html>/</html> “SOS” button, the Active Response Centre provides security advice, response and technical assistance via <html>the</html> live in-app chat.", 0)
        } else {
            Html.fromHtml("Once you have triggered the “Stand-To” <html>/</html> “SOS” button, the Active Response Centre provides security advice, response and technical assistance via <html>the</html> live in-app chat.")
        }
        requireView().findViewById<AppCompatTextView>(R.id.skip_from_5)
            .setOnClickListener {
                // Leaves the introduction screens entirely instead of continuing through them.
                clearBackStackAndStartNextActivity(HomeActivity::class.java)
            }

    }



    override fun getViewID(): Int {
        return R.layout.fragment_active_response_call
    }
}
