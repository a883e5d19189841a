/*
 * Robolectric tests of the start screen's two routes, chosen by whether a session token is stored.
 * With none it queues the introduction tour and offers log-in and sign-up buttons that each start
 * their own screen. With a token it starts the map at once and finishes itself.
 */
package com.app.activatelocate

import android.view.View
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.ui.activity.IntroductionActivity
import com.app.activatelocate.ui.activity.LandingActivity
import com.app.activatelocate.ui.activity.LoginActivity
import com.app.activatelocate.ui.activity.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun withoutSessionHomeOffersLogInAndSignUpAfterTheTour() {
        val home = TestHost.launch()
        assertTrue(TestHost.texts(home).containsAll(listOf("Log in", "Sign up")))
        // The tour is queued as soon as the screen starts, so it has to be taken off the queue
        // before each button click can be checked against the next started intent.
        assertEquals(IntroductionActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.btn_login).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.btn_signup).performClick()
        assertEquals(SignUpActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun storedSessionOpensTheMap() {
        // Preferences has to be initialised with the application before saveData works, and the
        // token is saved before launch because the assertion that follows expects the map to be
        // queued straight away.
        Preferences.init(RuntimeEnvironment.getApplication())
        Preferences.saveData("SESSION_TOKEN", "token")
        val home = TestHost.launch()
        assertEquals(LandingActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
    }
}
