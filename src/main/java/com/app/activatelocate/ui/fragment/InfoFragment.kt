/*
 * Base for static text screens. Each subclass supplies a title and a body string resource. The
 * back icon removes this fragment with a plain remove transaction on the activity's fragment
 * manager instead of pressing back.
 */
package com.app.activatelocate.ui.fragment

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.app.activatelocate.R
import com.app.activatelocate.util.AppBaseFragment

abstract class InfoFragment(private val title: Int, private val text: Int) : AppBaseFragment() {

    override fun getViewID(): Int = R.layout.fragment_info

    override fun initViews() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_title).setText(title)
        requireView().findViewById<AppCompatTextView>(R.id.tv_description).setText(text)
        requireView().findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            requireActivity().supportFragmentManager.beginTransaction().remove(this).commit()
        }
    }
}

/**
 * These three subclasses differ only in the resources they pass up.
 */
class UserGuide : InfoFragment(R.string.user_guide, R.string.user_guide_text)

class TermsConditionFragment : InfoFragment(R.string.terms, R.string.terms_text)

class PrivacyPolicy : InfoFragment(R.string.privacy_policy, R.string.privacy_text)
