/*
 * Robolectric journeys through the live map and its background services, run against the shared
 * TestHost server. Each test registers accounts through the server's API, links them, opens the
 * map for one of them and feeds it positions. It then drives the screen with clicks, long presses
 * and dialog buttons, and checks views, started intents and the data the server holds. Small
 * helpers take the next started activity, open it, press dialog buttons and read private map state
 * by reflection. Several tests first buy a plan, through the SOS upsell or another upgrade prompt,
 * because the free plan answers with that prompt instead.
 */
package com.app.activatelocate

import android.Manifest
import android.app.Activity
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.navigation.MainActivity
import com.app.activatelocate.navigation.NavigationActivity
import com.app.activatelocate.service.AudioService
import com.app.activatelocate.service.LocationUpdateTask.TestJobService
import com.app.activatelocate.service.PushMessagingService
import com.app.activatelocate.ui.activity.ActivateApp
import com.app.activatelocate.ui.activity.HomeActivity
import com.app.activatelocate.ui.activity.LandingActivity
import com.app.activatelocate.ui.activity.LoginActivity
import com.app.activatelocate.ui.activity.NotificationClass
import com.app.activatelocate.ui.activity.SubscriptionPlanMiddleActivity
import com.google.firebase.messaging.RemoteMessage
import com.here.sdk.mapview.LocationIndicator
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapScene
import com.here.sdk.mapview.MapScheme
import com.here.sdk.mapview.MapView
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LondonGeocoder::class])
class MapJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Makes phone numbers unique so accounts on the shared server don't clash. JUnit builds a new
     * instance for each test method, so each test gets its own suffix. For example a nanoTime of
     * 123456789012 gives "6789012", and "+1101" + n becomes "+11016789012". The value is not
     * zero-padded, so its length can vary.
     */
    private val n = (System.nanoTime() % 10000000).toString()

    /**
     * Sends request 109 for the token's account with a single contact, the given phone, with
     * access options 1, 2 and 3. The tests use it to link two registered accounts before the
     * watched side acts.
     */
    private fun watchedBy(token: String, phone: String) =
        TestHost.api(109, TestHost.json("sessionToken" to token, "contacts" to listOf(mapOf("name" to "Watcher", "mobile" to phone, "accessOption" to listOf(1, 2, 3)))))

    /**
     * Peeking inside the wait leaves the queue untouched until some intent exists. The final call
     * then removes it, so each call consumes exactly one started activity.
     */
    private fun next(a: Activity): Intent {
        TestHost.waitFor { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    /**
     * Builds and sets up the class named by the intent's component and passes the intent itself,
     * so its extras reach the screen. The cast is unchecked, so a class that doesn't match T only
     * fails where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(i: Intent): T = Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<T>, i).setup().get()

    /**
     * The waitFor with a condition that is already true serves as a settle step after the click,
     * before the caller asserts anything.
     */
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { TestHost.waitFor { true } }

    /**
     * Reads the message view of the most recent dialog. This fails if no dialog has been shown or
     * if that dialog has no standard message view.
     */
    private fun message() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. The latest dialog may be
     * either a framework AlertDialog or an AppCompat one, and any other dialog type fails the
     * second cast.
     */
    private fun button(which: Int) = ShadowDialog.getLatestDialog().let { (it as? android.app.AlertDialog)?.getButton(which) ?: (it as androidx.appcompat.app.AlertDialog).getButton(which) }
        .performClick().also { TestHost.waitFor { true } }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * The map style is only reachable through MapScene's private scheme field, read by reflection
     * so the satellite choice can be checked.
     */
    private fun scheme(map: MapView) = MapScene::class.java.getDeclaredField("scheme").apply { isAccessible = true }.get(map.mapScene)

    /** A free user's SOS tap meets the upsell; its OK opens the Middleweight plan, bought through the app (billing answers paid). */
    private fun buyThroughSos(l: LandingActivity): LandingActivity {
        // The SOS icon is the control that raises the upsell. Its positive button must start the
        // Middleweight screen with "3" stored under the empty extra key.
        click(l, R.id.locate_icon)
        assertEquals("To access this feature, you will have to upgrade your plan to Basic.", message())
        button(-1)
        // The intent is only peeked at here, so it stays queued for TestHost.buy to take.
        assertEquals(listOf(SubscriptionPlanMiddleActivity::class.java.name, "3"), shadowOf(l).peekNextStartedActivity().let { listOf(it.component!!.className, it.getStringExtra("")) })
        // TestHost.buy returns the screen the purchase leads back to, here a LandingActivity.
        // Callers must keep using that returned screen, not the one they passed in.
        return TestHost.buy(l) as LandingActivity
    }

    /**
     * Calls request 114 with an empty country name and returns the "otp" object from its response.
     * The tests read its screenLock and standTo flags from it.
     */
    private fun state(token: String) = TestHost.api(114, TestHost.json("sessionToken" to token, "countryName" to ""))["responseData"].asJsonObject["otp"].asJsonObject

    /** A contact ("+1…02") raises an SOS; the watcher ("+1…01") opens it from the alert list. */
    private fun alertOnMap(): LandingActivity {
        // The friend registers at 51.501, -0.12, just north of the 51.5, -0.12 later fed to the
        // watcher's map, so the alert's coordinates can't be mistaken for the user's own.
        val me = "+1301$n"; val friend = "+1302$n"
        TestHost.register(me, "Mia")
        val t = TestHost.register(friend, "Fred", lat = "51.501", lng = "-0.12")
        watchedBy(t, me)
        TestHost.api(252, TestHost.json("sessionToken" to t, "enable" to "1"))
        // The part key is shaped to close the quoted name and add filename="sos.3gp" once it is
        // placed in the part header. The body is a single byte standing in for the recording.
        TestHost.api(113, TestHost.parts("sessionToken" to t) + ("audio_file\"; filename=\"sos.3gp" to byteArrayOf(1).toRequestBody()))
        val l = TestHost.map(me)
        TestHost.feed(51.5, -0.12)
        click(l, R.id.img_alert)
        val list = open<NotificationClass>(next(l))
        val rows = list.findViewById<RecyclerView>(R.id.place_recycler)
        // The wait passes once the list shows exactly one row, the friend's alert.
        TestHost.waitFor { rows.childCount == 1 }
        // Robolectric's player knows no media, so the recording can't be loaded, as with a broken link
        rows.getChildAt(0).findViewById<View>(R.id.img_paly_pause).performClick()
        assertEquals("SOS Emergency", rows.getChildAt(0).findViewById<TextView>(R.id.tv_notification_title).text.toString())
        // The details tap starts the map again. The class is asserted before TestHost.landing
        // opens that intent.
        rows.getChildAt(0).findViewById<View>(R.id.tv_deatils).performClick()
        return TestHost.landing(next(list).also { assertEquals(LandingActivity::class.java.name, it.component!!.className) })
    }

    @Test
    fun j16LiveMapShowsMyPhotoPositionAlertsAndCountry() {
        val me = "+1101$n"; val friend = "+1102$n"
        // The user registers with a photo, given inline as base64 and decoded to bytes, and with
        // the same 51.5, -0.12 that is fed to the map further down.
        TestHost.register(me, "Mia", lat = "51.5", lng = "-0.12", photo = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR42mP4z8AARAwQCgAf7gP9Y167WwAAAABJRU5ErkJggg=="))
        val t = TestHost.register(friend, "Fred", lat = "51.6", lng = "-0.2")
        watchedBy(t, me)
        TestHost.api(252, TestHost.json("sessionToken" to t, "enable" to "1"))
        val l = TestHost.map(me)
        // The badge must reach "1", the friend's single alert, and must be visible, not only set.
        TestHost.waitFor { text(l, R.id.sos_alert_count) == "1" }
        assertTrue(l.findViewById<View>(R.id.sos_alert_count).isShown)
        // The cast to BitmapDrawable throws while the view holds any other kind of drawable. The
        // wait ends once the loaded photo's top-left pixel is Color.RED.
        TestHost.waitFor { (l.findViewById<ImageView>(R.id.img_profile).drawable as BitmapDrawable).bitmap.getPixel(0, 0) == Color.RED }
        TestHost.feed(51.5, -0.12)
        val map = l.findViewById<MapView>(R.id.map_fragment)
        // A fed position recentres the camera on it, so the target latitude must be 51.5 within
        // 1e-9.
        assertEquals(51.5, map.camera.state.targetCoordinates.latitude, 1e-9)
        TestHost.api(114, TestHost.json("sessionToken" to t, "countryName" to "United Kingdom"))
        // After the friend reports a country, request 239 is polled until the user's number
        // appears in its nearbyme list.
        TestHost.waitFor { TestHost.api(239, TestHost.json("sessionToken" to t))["responseData"].asJsonObject["nearbyme"].toString().contains(me) }
        click(l, R.id.tv_map_type)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.img_satellite).performClick()
        // Choosing satellite in the map-type dialog has to reach the map scene itself, which the
        // scheme helper reads back.
        TestHost.waitFor { scheme(map) == MapScheme.SATELLITE }
        // Moving the camera to 0, 0 first means the current-location button can only pass the
        // check below by moving it back to the fed longitude of -0.12.
        map.camera.lookAt(com.here.sdk.core.GeoCoordinates(0.0, 0.0))
        click(l, R.id.currentLocation)
        assertEquals(-0.12, map.camera.state.targetCoordinates.longitude, 1e-9)
        // MapView's private lifecycle listener list, read by reflection, must hold exactly one
        // LocationIndicator after both the position feed and the recentring.
        assertEquals(1, (MapView::class.java.getDeclaredField("lifecycleListeners").apply { isAccessible = true }.get(map) as List<*>).filterIsInstance<LocationIndicator>().size)
    }

    @Test
    fun j17SosCountsTapsDisarmsWithThePinAndSendsWhenTheCountdownEnds() {
        val me = "+1111$n"; val friend = "+1112$n"
        // The friend's token f is kept so her alert list can be read at the end.
        val f = TestHost.register(friend, "Fay")
        // The user lists the friend as a contact and stores 1234 as the disarm pin through request
        // 226, all before the map opens.
        TestHost.api(226, TestHost.json("sessionToken" to TestHost.register(me, "Sam").also { watchedBy(it, friend) }, "disarmPin" to "1234"))
        val l = buyThroughSos(TestHost.map(me))
        assertEquals("Middle_Weight", Preferences.getData("Subscription_plan", ""))
        // Two taps only bring the toast asking for three. The third tap starts the countdown shown
        // in textViewTime.
        click(l, R.id.locate_icon); click(l, R.id.locate_icon)
        assertEquals("click 3 times to activate SOS", ShadowToast.getTextOfLatestToast())
        click(l, R.id.locate_icon)
        assertTrue(l.findViewById<View>(R.id.textViewTime).isShown)
        click(l, R.id.tv_disalarm)
        val pin = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.pinview)
        // A wrong pin of 9999 is refused with a toast. The same dialog and field are used again
        // for the right pin, which hides the countdown.
        pin.setText("9999")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel_sos).performClick()
        assertEquals("Please Enter Correct Pin", ShadowToast.getTextOfLatestToast())
        pin.setText("1234")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel_sos).performClick()
        assertFalse(l.findViewById<View>(R.id.textViewTime).isShown)
        repeat(3) { click(l, R.id.locate_icon) }
        // Three taps arm SOS again. The countdown must end within these six seconds of looper time
        // for the service start below to be found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // Started services are popped one by one until AudioService is reached. If the queue runs
        // out first, generateSequence stops on null and first throws NoSuchElementException.
        val audio = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className == AudioService::class.java.name }
        // Once the countdown ends, the server's screenLock for the user turns true and the map
        // finishes.
        TestHost.waitFor { state(Preferences.getData("SESSION_TOKEN", "")!!)["screenLock"].asBoolean }
        assertTrue(l.isFinishing)
        // RECORD_AUDIO is granted only now, after the alert has been sent, and before the service
        // is created with the same intent the map started it with.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        Robolectric.buildService(AudioService::class.java, audio).create()
        // Idling for AudioService.RECORD_MS lets the recording time pass. After that, the friend's
        // first alert must carry a non-empty audioUrl.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AudioService.RECORD_MS))
        // alerts() fetches the friend's list again on every call, so the wait above sees fresh
        // data.
        fun alerts() = TestHost.api(115, TestHost.json("sessionToken" to f))["responseData"].asJsonObject["notificationList"].asJsonArray.map { it.asJsonObject }
        TestHost.waitFor { alerts()[0]["audioUrl"].asString.isNotEmpty() }
        assertEquals(listOf("SOS Emergency"), alerts().map { it["data"].asJsonObject["title"].asString })
        // Exactly one alert is titled "SOS Emergency". standTo, which j18 turns on with a long
        // press, stays false after a tapped SOS.
        assertFalse(state(Preferences.getData("SESSION_TOKEN", "")!!)["standTo"].asBoolean)
    }

    @Test
    fun j18StandToTurnsOnAndOffByLongPressAndLocksTheControls() {
        val me = "+1121$n"
        TestHost.register(me, "Sue")
        val l = buyThroughSos(TestHost.map(me))
        val token = Preferences.getData("SESSION_TOKEN", "")!!
        l.findViewById<View>(R.id.locate_icon).performLongClick()
        // 600 ms of looper time are idled after the long press, and the stand-to banner must be
        // shown by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(l.findViewById<View>(R.id.stand_to).isShown)
        TestHost.waitFor { state(token)["standTo"].asBoolean }
        // While stand-to is on, the map-type, alert and profile controls each answer with the same
        // message instead of acting. The peek after the loop confirms that none of them started a
        // screen.
        for (id in listOf(R.id.tv_map_type, R.id.img_alert, R.id.img_profile)) {
            click(l, id)
            assertEquals("Please long tap on SOS button to deactivate STAND-TO mode", message())
        }
        assertEquals(null, shadowOf(l).peekNextStartedActivity())
        // A second long press turns stand-to off. The server's standTo is read only after the
        // banner has hidden.
        l.findViewById<View>(R.id.locate_icon).performLongClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        TestHost.waitFor { !l.findViewById<View>(R.id.stand_to).isShown }
        assertFalse(state(token)["standTo"].asBoolean)
    }

    @Test
    fun j19AlertListShowsAnAlertOnTheMapWithCallAndSms() {
        val l = alertOnMap()
        assertTrue(l.findViewById<View>(R.id.ll_show_markerdata).isShown)
        assertEquals("SOS Emergency", text(l, R.id.tv_name))
        // The label is "Lat/Long" followed directly by the alert's latitude, then " /" and the
        // longitude. For example 51.501 and -0.12 give "Lat/Long51.501 /-0.12".
        assertEquals("Lat/Long51.501 /-0.12", text(l, R.id.tv_lat_long))
        // Call and chat each start an intent whose data is tel: or sms: followed by the friend's
        // full number.
        click(l, R.id.img_call)
        assertEquals("tel:+1302$n", next(l).data.toString())
        click(l, R.id.img_chat)
        assertEquals("sms:+1302$n", next(l).data.toString())
        // MapScene's private markers list is read by reflection, and one marker must sit at the
        // friend's latitude of 51.501.
        assertTrue((MapScene::class.java.getDeclaredField("markers").apply { isAccessible = true }.get(l.findViewById<MapView>(R.id.map_fragment).mapScene) as List<MapMarker>).any { it.coordinates.latitude == 51.501 })
    }

    @Test
    fun j28IncidentsShowAsMarkersAndATapShowsThePanel() {
        val me = "+1401$n"
        val t = TestHost.register(me, "Ian")
        // Request 301 records a Fire incident at 51.52, -0.1 under the user's own account before
        // the map opens.
        TestHost.api(301, TestHost.json("sessionToken" to t, "topic" to "Fire", "latitude" to "51.52", "longitude" to "-0.1", "address" to "Baker Street", "country" to "United Kingdom", "comment" to "Smoke"))
        val l = TestHost.map(me)
        TestHost.feed(51.5, -0.12)
        click(l, R.id.ll_incident)
        val map = l.findViewById<MapView>(R.id.map_fragment)
        // Runs up to 200 rounds, each idling 300 ms of looper time and sleeping 50 ms of real
        // time, until the camera reaches latitude 51.52. Once it does, the rounds stop idling. If
        // it never arrives, the assertion after the tap fails.
        repeat(200) { if (map.camera.state.targetCoordinates.latitude != 51.52) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)).also { Thread.sleep(50) } }
        // The tap at the view's centre lands where the camera now points, the incident, and opens
        // its panel.
        tap(map)
        assertEquals(51.52, map.camera.state.targetCoordinates.latitude, 1e-9)
        TestHost.waitFor { l.findViewById<View>(R.id.incident_view).isShown }
        assertEquals("Fire", text(l, R.id.incident_type))
        assertEquals("Baker Street", text(l, R.id.tv_name))
        assertEquals("Smoke", text(l, R.id.tv_incidentdetails))
    }

    private fun tap(map: MapView) {
        // A single ACTION_UP at the centre, with down time 0 and the current event time, is the
        // whole tap. It is followed by a settle step.
        map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, map.width / 2f, map.height / 2f, 0))
        TestHost.waitFor { true }
    }

    @Test
    fun j29NavigationFromAMarkersGoSimulatesGuidance() {
        val l = alertOnMap()
        // Recentring first decides what the centre tap lands on. The Go button appears only after
        // that tap.
        click(l, R.id.currentLocation)
        tap(l.findViewById(R.id.map_fragment))
        TestHost.waitFor { l.findViewById<View>(R.id.img_go).isShown }
        click(l, R.id.img_go)
        val i = next(l)
        // Go starts navigation with the alert's latitude of 51.501 in dest_lat.
        assertEquals(51.501, i.getDoubleExtra("dest_lat", 0.0), 1e-9)
        val nav = open<NavigationActivity>(i)
        TestHost.waitFor { true }
        click(nav, R.id.naviCtrlButton)
        // The control button asks "Choose Mode" first. The negative button picks the mode this
        // test follows, after which the message view starts with "Route: " and the button shows
        // the stop label.
        assertEquals("Choose Mode", message())
        button(-2)
        TestHost.waitFor { text(nav, R.id.message_view).startsWith("Route: ") }
        assertEquals(nav.getString(R.string.stop_navi), text(nav, R.id.naviCtrlButton))
        // 30 seconds of looper time must carry the guidance to the arrival message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("Arrive at your destination", text(nav, R.id.message_view))
    }

    @Test
    fun mapFragmentViewResetStopsTheGuidanceItStarted() {
        TestHost.setUp()
        // No account is needed here. MainActivity reads its source 51.5, -0.12 and destination
        // 51.51, -0.1 from the extras.
        val a = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("source_lat", 51.5).putExtra("source_long", -0.12).putExtra("dest_lat", 51.51).putExtra("dest_long", -0.1)).setup().get()
        // The first click starts guidance and the second stops it.
        click(a, R.id.startstop)
        click(a, R.id.startstop)
        val camera = a.findViewById<MapView>(R.id.map_fragment).camera
        val target = camera.state.targetCoordinates.let { listOf(it.latitude, it.longitude) }
        // The target is recorded right after stopping. Ten idle seconds must leave it unchanged,
        // so nothing from the stopped guidance still moves the camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(target, camera.state.targetCoordinates.let { listOf(it.latitude, it.longitude) })
    }

    @Test
    fun j37LocationServiceKeepsThePositionAndPublishesItForOverwatch() {
        val me = "+1501$n"; val friend = "+1502$n"
        // The user registers at 40.0, -3.0, the position the server keeps for him until his plan
        // lets new positions through.
        TestHost.register(me, "Max", lat = "40.0", lng = "-3.0")
        val t = TestHost.register(friend, "Flo")
        watchedBy(t, me)
        val l = TestHost.map(me)
        // single() fails unless exactly one job is pending, and that job's service must be
        // TestJobService.
        assertEquals(TestJobService::class.java.name, app.getSystemService(JobScheduler::class.java).allPendingJobs.single().service.className)
        TestHost.feed(51.5, -0.12)
        assertEquals("51.5", Preferences.getData("current_lat", ""))
        // current_lat is cleared and the job is run by hand, with JobParameters built from an
        // empty parcel. This shows that the job alone writes 51.5 back.
        Preferences.saveData("current_lat", "")
        Robolectric.buildService(TestJobService::class.java).create().get().onStartJob(JobParameters.CREATOR.createFromParcel(Parcel.obtain()))
        TestHost.waitFor { Preferences.getData("current_lat", "") == "51.5" }
        // seen() reads, through the friend's account, the lattitude field of her first selected
        // contact, this user.
        fun seen() = TestHost.api(111, TestHost.json("sessionToken" to t, "accessOption" to "0"))["responseData"].asJsonObject["getEmergencyContact"].asJsonObject["seletedContacts"].asJsonArray[0].asJsonObject["lattitude"].asString
        // Still 40.0: the fed 51.5 has not been published while the user is on the free plan.
        assertEquals("40.0", seen())
        click(l, R.id.image_active_responseell)
        button(-1)
        // One Next tap past the first plan buys Heavy_Weight. After that, a fed 51.6 must reach
        // the friend's view of the user.
        val heavy = TestHost.buy(l, 1) as LandingActivity
        assertEquals("Heavy_Weight", Preferences.getData("Subscription_plan", ""))
        TestHost.feed(51.6, -0.2)
        TestHost.waitFor { seen() == "51.6" }
        TestHost.api(252, TestHost.json("sessionToken" to t, "enable" to "1"))
        // A push of type "sos" is delivered straight to a new PushMessagingService. The map
        // returned by the purchase must then show 1 on its badge.
        Robolectric.buildService(PushMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(Bundle().apply { putString("type", "sos") }))
        TestHost.waitFor { text(heavy, R.id.sos_alert_count) == "1" }
        assertTrue(heavy.findViewById<View>(R.id.sos_alert_count).isShown)
    }

    @Test
    fun endedSessionClearsTheSessionAndGoesHome() {
        val me = "+1601$n"
        TestHost.register(me, "Eve")
        val l = TestHost.map(me)
        // Request 102 is sent with the user's own stored token. The map reopened with the same
        // intent then clears the stored token and starts HomeActivity.
        TestHost.api(102, TestHost.json("sessionToken" to Preferences.getData("SESSION_TOKEN", "")!!))
        val again = open<LandingActivity>(l.intent)
        TestHost.waitFor { Preferences.getData("SESSION_TOKEN", "") == "" }
        assertEquals(HomeActivity::class.java.name, next(again).component!!.className)
    }

    @Test
    fun theStateTheServerKeepsIsRestoredWhenTheMapFindsMyCountry() {
        val locked = "+1701$n"; val standing = "+1702$n"
        // One user's account gets request 252 with enable 1, the other's gets request 113 with
        // only its token. Each map restores its own state once a position is fed.
        TestHost.api(252, TestHost.json("sessionToken" to TestHost.register(locked, "Lou"), "enable" to "1"))
        TestHost.api(113, TestHost.parts("sessionToken" to TestHost.register(standing, "Stu")))
        val l = TestHost.map(locked)
        TestHost.feed(51.5, -0.12)
        // The locked account's map starts ActivateApp, whose content must be shown.
        open<ActivateApp>(next(l)).findViewById<View>(android.R.id.content).let { assertTrue(it.isShown) }
        try {
            val s = TestHost.map(standing)
            TestHost.feed(51.5, -0.12)
            TestHost.waitFor { s.findViewById<View>(R.id.stand_to).isShown }
            assertTrue(LandingActivity.sosLongPress)
        } finally {
            // sosLongPress lives on the class, not on one screen, so it is reset here or it would
            // carry over into later tests in the same process.
            LandingActivity.sosLongPress = false
        }
    }

    @Test
    fun withoutLocationPermissionOrInternetTheMapStops() {
        val me = "+1801$n"
        TestHost.register(me, "Nia")
        val l = TestHost.map(me, grant = false)
        // The permission request is answered as denied by calling the callback directly. The map
        // toasts and finishes.
        l.onRequestPermissionsResult(2200, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        assertEquals("Location Permission denied", ShadowToast.getTextOfLatestToast())
        assertTrue(l.isFinishing)
        // With no active network, the map opened again with the same intent shows the internet
        // dialog and disables the SOS button.
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val off = open<LandingActivity>(l.intent)
        assertTrue(ShadowDialog.getShownDialogs().any { TestHost.texts(it.window!!.decorView).contains("Please check your internet connection and try again.") })
        assertFalse(off.findViewById<View>(R.id.locate_icon).isEnabled)
    }
}
