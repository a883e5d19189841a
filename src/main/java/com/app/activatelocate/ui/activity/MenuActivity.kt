/*
 * Hosts DashbordMenuFragment and passes some activity results on to a listener that a fragment
 * registers. Only one listener is held, so a later setDataReceivedListener call replaces the
 * earlier one. Back goes to LandingActivity through startActivityWithClearStack rather than to the
 * previous screen.
 */
package com.app.activatelocate.ui.activity

import android.content.Intent
import android.os.Bundle
import com.app.activatelocate.R
import com.app.activatelocate.ui.fragment.DashbordMenuFragment
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.FragmentsUtils

class MenuActivity : AppBaseActivity() {
    private var callBackOnActivityResultForFragment: CallBackOnActivityResultForFragment? = null
    fun setDataReceivedListener(callBackOnActivityResultForFragment: CallBackOnActivityResultForFragment) {
        this.callBackOnActivityResultForFragment = callBackOnActivityResultForFragment
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introductions)
        FragmentsUtils.addFragmentToActivityWithoutBackStack(
            supportFragmentManager,
            DashbordMenuFragment(),
            R.id.container
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 42141 are passed on; all others stop at the base
        // handling.
        if (requestCode == 42141)
        {
            // When no listener has been registered, the call is skipped and the result is dropped.
            callBackOnActivityResultForFragment?.onActivityResultFromActivity(
                requestCode, resultCode, data
            )
        }

    }
    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed finishes this screen before LandingActivity is started.
        startActivityWithClearStack(LandingActivity::class.java)

    }
}
