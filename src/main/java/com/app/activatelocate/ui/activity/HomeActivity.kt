/*
 * Start screen. With a saved session token it goes straight to LandingActivity without showing
 * anything. Otherwise it offers login and sign-up, which open above this screen, and it can open
 * the tour.
 */
package com.app.activatelocate.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.util.AppBaseActivity

class HomeActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!Preferences.getData("SESSION_TOKEN", "").isNullOrEmpty()) {
            startNextActivity(LandingActivity::class.java)
            // Returns before setContentView, so no views are inflated.
            return
        }
        setContentView(R.layout.activity_home)
        findViewById<AppCompatButton>(R.id.btn_login).setOnClickListener {
            startNextActivityWithoutFinish(LoginActivity::class.java)
        }
        findViewById<AppCompatButton>(R.id.btn_signup).setOnClickListener {
            startNextActivityWithoutFinish(SignUpActivity::class.java)
        }
        findViewById<AppCompatTextView>(R.id.tv_how_we_work).setOnClickListener { startTour(true) }
        // The flag is saved before the tour starts, so the automatic tour (passing false) appears
        // only once. The how-we-work link passes true and can reopen the tour at any time.
        if (!Preferences.getData("tour_seen", false)) {
            Preferences.saveData("tour_seen", true)
            startTour(false)
        }
    }

    private fun startTour(howDoWeWork: Boolean) =
        startActivity(Intent(this, IntroductionActivity::class.java).putExtra("HowDoWeWork", howDoWeWork))
}
