/*
 * Shows HowDoWeWork when the HowDoWeWork extra is true, and AboutUsFragment otherwise, including
 * when the extra is absent. HomeActivity's first-launch tour passes false.
 */
package com.app.activatelocate.ui.activity

import android.os.Bundle
import com.app.activatelocate.R
import com.app.activatelocate.ui.fragment.AboutUsFragment
import com.app.activatelocate.ui.fragment.HowDoWeWork
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.FragmentsUtils

class IntroductionActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introductions)
        FragmentsUtils.addFragmentToActivityWithoutBackStack(
            supportFragmentManager,
            if (intent.getBooleanExtra("HowDoWeWork", false)) HowDoWeWork() else AboutUsFragment(),
            R.id.container
        )
    }
}
