/*
 * A base class of shared steps for panel tests, all built on TestHost. Users and contacts are set
 * up on the backend, and activities are started from captured intents. Clicks and spinner picks
 * are each followed by one pass of TestHost.waitFor so that queued work can run. Dialogs and
 * toasts are waited for by their text, plans are bought through the phone-tree gate, and HERE map
 * markers and taps are reached by reflection on private SDK members.
 */
package com.app.activatelocate

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.app.Dialog
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.favLocation.Keyword
import com.app.activatelocate.ui.activity.ChatKotlin
import com.app.activatelocate.ui.activity.LandingActivity
import com.app.activatelocate.ui.activity.LoginActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.Point2D
import com.here.sdk.mapview.MapCamera
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapScene
import com.here.sdk.mapview.MapView
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The steps of the panel job tests: contacts made through the backend, buying a plan, the map. */
abstract class PanelSteps {
    /**
     * Taken once per instance, and JUnit makes a new instance for each test method, so each test
     * gets its own suffix between 0 and 9,999,999, with no zero padding.
     */
    protected val n = System.nanoTime() % 10_000_000

    /**
     * Sends call 109 with the session token and one entry per pair, in the order given, each with
     * accessOption [1,2,3].
     */
    protected fun contacts(token: String, vararg c: Pair<String, String>) = TestHost.api(109, JsonObject().apply {
        addProperty("sessionToken", token)
        add("contacts", JsonArray().apply { c.forEach { (name, mobile) -> add(JsonParser.parseString("{name:'$name',mobile:'$mobile',accessOption:[1,2,3]}")) } })
    })

    @Suppress("UNCHECKED_CAST")
    protected fun <T : Activity> open(i: Intent): T = Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<T>, i).setup().get()

    protected fun next(a: Activity): Intent {
        // Waits until an intent is queued, then removes it, so the next call sees the following
        // started activity.
        TestHost.waitFor { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    /**
     * Runs one pass of TestHost.waitFor with a condition that is already true, right after the
     * click.
     */
    protected fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { TestHost.waitFor { true } }

    /** Opens track & trace, and waits for the contacts that it asks for (tc 111), whose reply would else replace what the next step shows. */
    protected fun trackAndTrace(l: Activity) {
        val contacts = l.findViewById<Spinner>(R.id.edit_select_contact).adapter
        click(l, R.id.track_trace)
        // Compares adapters by identity, because the reply installs a new adapter rather than
        // changing the old one.
        TestHost.waitFor { l.findViewById<Spinner>(R.id.edit_select_contact).adapter !== contacts }
    }

    protected fun ok(d: Dialog = ShadowDialog.getLatestDialog()) {
        (d as? android.app.AlertDialog)?.getButton(-1)?.performClick() ?: (d as androidx.appcompat.app.AlertDialog).getButton(-1).performClick()
        TestHost.waitFor { true }
    }

    /**
     * Passing false selects without animation.
     */
    protected fun pick(s: Spinner, pos: Int) = s.setSelection(pos, false).also { TestHost.waitFor { true } }

    /**
     * Only framework AlertDialogs among all shown dialogs are checked, and the message must match
     * exactly.
     */
    protected fun alert(text: String) = TestHost.waitFor { ShadowDialog.getShownDialogs().filterIsInstance<android.app.AlertDialog>().any { shadowOf(it).message?.toString() == text } }

    /**
     * Only the most recent toast counts, so an earlier toast with the same text does not satisfy
     * the wait.
     */
    protected fun toast(text: String) = TestHost.waitFor { ShadowToast.getTextOfLatestToast() == text }

    /** Buys Basic (or, through its Next, Overwatch) on the plan screen the phone-tree gate opens; the billing stand-in answers paid. */
    protected fun buy(l: LandingActivity, heavy: Boolean = false): LandingActivity {
        click(l, R.id.ll_phone_tree)
        click(l, R.id.phone_tree_layout)
        ok()
        // Plan index 1 is chosen when heavy is set and index 0 otherwise; the result is cast back
        // to LandingActivity.
        return TestHost.buy(l, if (heavy) 1 else 0) as LandingActivity
    }

    @Suppress("UNCHECKED_CAST")
    protected fun markers(l: Activity) = MapScene::class.java.getDeclaredField("markers").apply { isAccessible = true }.get(l.findViewById<MapView>(R.id.map_fragment).mapScene) as List<MapMarker>

    /** Taps the map at [at] (a marker's place), or at its middle. */
    protected fun tapMap(l: Activity, at: MapMarker? = null) = l.findViewById<MapView>(R.id.map_fragment).let { m ->
        val p = at?.let { MapCamera::class.java.getDeclaredMethod("toView", GeoCoordinates::class.java).apply { isAccessible = true }.invoke(m.camera, it.coordinates) as Point2D } ?: Point2D(m.width / 2.0, m.height / 2.0)
        // Only an ACTION_UP event is sent, with no ACTION_DOWN before it, and no pass of waitFor
        // precedes it.
        m.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x.toFloat(), p.y.toFloat(), 0)); TestHost.waitFor { true }
    }

    /**
     * Sets the text directly with no key events and no wait afterwards.
     */
    protected fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
}
