/*
 * Shows an agreement screen. A button swaps this fragment for MapsAndGroups in the container, and
 * a sentence holds two tappable links that open the terms and privacy pages in a browser.
 * customTextView builds that sentence piece by piece. It attaches each ClickableSpan right after
 * appending its label, so the span's range can be measured back from the current end of the text.
 */
package com.app.activatelocate.ui.fragment

import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.app.activatelocate.R
import com.app.activatelocate.util.AppBaseFragment
import com.app.activatelocate.util.FragmentsUtils

class AboutUsFragment : AppBaseFragment() {
    override fun initViews() {
        // Replacing, rather than adding, removes this fragment from the container when the user
        // agrees.
        requireView().findViewById<AppCompatButton>(R.id.buttonAgree).setOnClickListener {
            FragmentsUtils.replaceFragmentToActivity(
                requireActivity().supportFragmentManager, MapsAndGroups(), com.google.android.material.R.id.container
            )
        }
        customTextView(requireView().findViewById(R.id.customTextView))
    }


    private fun customTextView(view: AppCompatTextView) {
        val spanTxt =
            SpannableStringBuilder(
                getString(R.string.you_have_read)
            )

        spanTxt.append("Term of services")
        spanTxt.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val browserIntent = Intent(Intent.ACTION_VIEW)
                browserIntent.data = Uri.parse("https://www.vendor.example/term.html")
                startActivity(browserIntent)
            }
        }, spanTxt.length - "Term of services".length, spanTxt.length, 0)
        spanTxt.append(" and ")
        // The span below covers all 15 characters of this label, including its leading space.
        spanTxt.append(" Privacy Policy")
        spanTxt.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val browserIntent = Intent(Intent.ACTION_VIEW)
                browserIntent.data = Uri.parse("https://www.vendor.example/privacy.html")
                startActivity(browserIntent)
            }
        }, spanTxt.length - " Privacy Policy".length, spanTxt.length, 0)
        // Appended after both spans are set, so this trailing text is not clickable.
        spanTxt.append(" to Continue")

        // Without LinkMovementMethod, the text view would not pass taps to the ClickableSpans.
        view.movementMethod = LinkMovementMethod.getInstance()
        view.setText(spanTxt, TextView.BufferType.SPANNABLE)
    }

    override fun getViewID(): Int {
        return R.layout.fragment_about_us
    }
}
