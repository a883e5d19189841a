/*
 * Hosts ProfileFragment in the container of the activity_introductions layout. The fragment is
 * added without a back-stack entry, so back leaves the activity instead of removing the fragment.
 */
package com.app.activatelocate.ui.activity

import android.os.Bundle
import com.app.activatelocate.R
import com.app.activatelocate.ui.fragment.ProfileFragment
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.FragmentsUtils

class ProfileActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introductions)
        FragmentsUtils.addFragmentToActivityWithoutBackStack(supportFragmentManager, ProfileFragment(), R.id.container)
    }
}
