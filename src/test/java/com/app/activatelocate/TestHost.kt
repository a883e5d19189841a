package com.app.activatelocate

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Server
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.service.LocationUpdateService
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** What the device and the app's server do for a run: the backend replacement, and the providers that Robolectric doesn't start. */
object TestHost {
    val server: Server by lazy {
        System.setProperty("activatelocate.api.url", "http://localhost:0/")
        Server.start()
    }

    fun setUp() {
        server
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Preferences.init(RuntimeEnvironment.getApplication())
    }

    /** Android's binding of LandingActivity to the location service, which Robolectric leaves to the test. */
    fun bindLocationService() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, LocationUpdateService::class.java),
            Robolectric.buildService(LocationUpdateService::class.java).create().get().onBind(Intent()))
    }

    /** Taps a plan screen's pay button while the billing stand-in answers paid, as test code alone may make it; [after] waits for what follows. */
    fun <T> pay(plan: Activity, after: () -> T): T {
        BillingClient.purchaser = BillingClient.Purchaser { Purchase(Purchase.PurchaseState.PURCHASED, UUID.randomUUID().toString(), "GPA.${UUID.randomUUID()}") }
        try {
            plan.findViewById<View>(R.id.btn_paid).performClick()
            return after()
        } finally {
            BillingClient.purchaser = null
        }
    }

    /** The device's location provider reports a fix at [lat], [lng], at the run's clock, as the device would. */
    fun feed(lat: Double, lng: Double) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
        waitFor { true }
    }

    /** Starts the launcher Activity as Android starts an app. */
    fun launch(): Activity {
        setUp()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** Runs the main looper until [done] holds, as replies from the server arrive on it (at most ten seconds). */
    fun waitFor(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** The texts that the screen shows, in order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
