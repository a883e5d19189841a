package com.app.activatelocate

import android.Manifest
import android.app.Activity
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.location.Address
import android.location.Geocoder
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
import com.app.activatelocate.navigation.NavigationActivity
import com.app.activatelocate.retrofitClient.ApiManager
import com.app.activatelocate.service.AudioService
import com.app.activatelocate.service.LocationUpdateService
import com.app.activatelocate.service.LocationUpdateTask.TestJobService
import com.app.activatelocate.service.PushMessagingService
import com.app.activatelocate.ui.activity.ActivateApp
import com.app.activatelocate.ui.activity.HomeActivity
import com.app.activatelocate.ui.activity.LandingActivity
import com.app.activatelocate.ui.activity.LoginActivity
import com.app.activatelocate.ui.activity.NotificationClass
import com.app.activatelocate.ui.activity.SubscriptionPlanMiddleActivity
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.here.sdk.mapview.LocationIndicator
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapScene
import com.here.sdk.mapview.MapScheme
import com.here.sdk.mapview.MapView
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Base64
import java.util.Locale

/** The device's geocoder: every position lies in the United Kingdom. */
@Implements(Geocoder::class)
class UkGeocoder {
    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(listOf(Address(Locale.UK).apply { countryName = "United Kingdom"; latitude = lat; longitude = lng }))
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UkGeocoder::class])
class MapJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val n = (System.nanoTime() % 10000000).toString()

    private fun api(code: Int, vararg kv: String, photo: ByteArray? = null) = JSONObject(ApiManager.call(code,
        kv.toList().chunked(2).associate { it[0] to it[1].toRequestBody("text/plain".toMediaType()) } +
            listOfNotNull(photo?.let { "profile_image\"; filename=\"pp.png" to it.toRequestBody("image/png".toMediaType()) })).execute().body()!!.string())

    private fun json(code: Int, vararg kv: Pair<String, Any>) =
        JSONObject(ApiManager.call(code, Gson().toJsonTree(mapOf(*kv)) as JsonObject).execute().body()!!.string())

    /** Registers "+1<number>" through the backend's API at the given position; returns its session token. */
    private fun user(phone: String, name: String, lat: String = "", lng: String = "", photo: ByteArray? = null): String {
        TestHost.setUp()
        api(105, "mobile", phone, "requestType", "1")
        return api(100, "mobile", phone, "code", "+1", "number", phone.removePrefix("+1"), "username", name, "requestType", "3",
            "password", "secret1", "latitude", lat, "longitude", lng, photo = photo).getJSONObject("responseData").getString("sessionToken")
    }

    private fun watchedBy(token: String, phone: String) =
        json(109, "sessionToken" to token, "contacts" to listOf(mapOf("name" to "Watcher", "mobile" to phone, "accessOption" to listOf(1, 2, 3))))

    private fun next(a: Activity): Intent {
        TestHost.waitFor { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(i: Intent): T = Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<T>, i).setup().get()

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { TestHost.waitFor { true } }

    private fun message() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    private fun button(which: Int) = ShadowDialog.getLatestDialog().let { (it as? android.app.AlertDialog)?.getButton(which) ?: (it as androidx.appcompat.app.AlertDialog).getButton(which) }
        .performClick().also { TestHost.waitFor { true } }

    /** Logs in through LoginActivity and opens the map it starts, with the location service bound as Android binds it. */
    private fun login(phone: String, grant: Boolean = true): LandingActivity {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.editPhoneNumber).setText(phone.removePrefix("+1"))
        a.findViewById<TextInputLayout>(R.id.textInputPassword).editText!!.setText("secret1")
        a.findViewById<View>(R.id.submit).performClick()
        return landing(next(a), grant)
    }

    private fun landing(i: Intent, grant: Boolean = true): LandingActivity {
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        TestHost.bindLocationService()
        return open<LandingActivity>(i).also { TestHost.waitFor { it.findViewById<android.widget.Spinner>(R.id.edit_select_contact).adapter != null } }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun scheme(map: MapView) = MapScene::class.java.getDeclaredField("scheme").apply { isAccessible = true }.get(map.mapScene)

    /** A free user's SOS tap meets the upsell; its OK opens the Middleweight plan, bought through the app (billing answers paid). */
    private fun buyThroughSos(l: LandingActivity): LandingActivity {
        click(l, R.id.locate_icon)
        assertEquals("To access this feature, you will have to upgrade your plan to Basic.", message())
        button(-1)
        return buy(open<SubscriptionPlanMiddleActivity>(next(l).also { assertEquals("3", it.getStringExtra("")) }))
    }

    private fun buy(plan: Activity): LandingActivity {
        TestHost.waitFor { plan.findViewById<View>(R.id.btn_paid).isShown }
        return TestHost.pay(plan) { landing(next(plan)) }
    }

    private fun state(token: String) = json(114, "sessionToken" to token, "countryName" to "").getJSONObject("responseData").getJSONObject("otp")

    /** A contact ("+1…02") raises an SOS; the watcher ("+1…01") opens it from the alert list. */
    private fun alertOnMap(): LandingActivity {
        val me = "+1301$n"; val friend = "+1302$n"
        user(me, "Mia")
        val t = user(friend, "Fred", "51.501", "-0.12")
        watchedBy(t, me)
        json(252, "sessionToken" to t, "enable" to "1")
        val l = login(me)
        TestHost.feed(51.5, -0.12)
        click(l, R.id.img_alert)
        val list = open<NotificationClass>(next(l))
        val rows = list.findViewById<RecyclerView>(R.id.place_recycler)
        TestHost.waitFor { rows.childCount == 1 }
        assertEquals("SOS Emergency", rows.getChildAt(0).findViewById<TextView>(R.id.tv_notification_title).text.toString())
        rows.getChildAt(0).findViewById<View>(R.id.tv_deatils).performClick()
        return landing(next(list).also { assertEquals(LandingActivity::class.java.name, it.component!!.className) })
    }

    @Test
    fun j16LiveMapShowsMyPhotoPositionAlertsAndCountry() {
        val me = "+1101$n"; val friend = "+1102$n"
        user(me, "Mia", "51.5", "-0.12", Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR42mP4z8AARAwQCgAf7gP9Y167WwAAAABJRU5ErkJggg=="))
        val t = user(friend, "Fred", "51.6", "-0.2")
        watchedBy(t, me)
        json(252, "sessionToken" to t, "enable" to "1")
        val l = login(me)
        TestHost.waitFor { text(l, R.id.sos_alert_count) == "1" }
        assertTrue(l.findViewById<View>(R.id.sos_alert_count).isShown)
        TestHost.waitFor { (l.findViewById<ImageView>(R.id.img_profile).drawable as BitmapDrawable).bitmap.getPixel(0, 0) == Color.RED }
        TestHost.feed(51.5, -0.12)
        val map = l.findViewById<MapView>(R.id.map_fragment)
        assertEquals(51.5, map.camera.state.targetCoordinates.latitude, 1e-9)
        json(114, "sessionToken" to t, "countryName" to "United Kingdom")
        TestHost.waitFor { json(239, "sessionToken" to t).getJSONObject("responseData").getJSONArray("nearbyme").toString().contains(me) }
        click(l, R.id.tv_map_type)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.img_satellite).performClick()
        TestHost.waitFor { scheme(map) == MapScheme.SATELLITE }
        map.camera.lookAt(com.here.sdk.core.GeoCoordinates(0.0, 0.0))
        click(l, R.id.currentLocation)
        assertEquals(-0.12, map.camera.state.targetCoordinates.longitude, 1e-9)
        assertEquals(1, (MapView::class.java.getDeclaredField("lifecycleListeners").apply { isAccessible = true }.get(map) as List<*>).filterIsInstance<LocationIndicator>().size)
    }

    @Test
    fun j17SosCountsTapsDisarmsWithThePinAndSendsWhenTheCountdownEnds() {
        val me = "+1111$n"
        json(226, "sessionToken" to user(me, "Sam"), "disarmPin" to "1234")
        val l = buyThroughSos(login(me))
        assertEquals("Middle_Weight", Preferences.getData("Subscription_plan", ""))
        click(l, R.id.locate_icon); click(l, R.id.locate_icon)
        assertEquals("click 3 times to activate SOS", ShadowToast.getTextOfLatestToast())
        click(l, R.id.locate_icon)
        assertTrue(l.findViewById<View>(R.id.textViewTime).isShown)
        click(l, R.id.tv_disalarm)
        val pin = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.pinview)
        pin.setText("9999")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel_sos).performClick()
        assertEquals("Please Enter Correct Pin", ShadowToast.getTextOfLatestToast())
        pin.setText("1234")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel_sos).performClick()
        assertFalse(l.findViewById<View>(R.id.textViewTime).isShown)
        repeat(3) { click(l, R.id.locate_icon) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.any { it.component!!.className == AudioService::class.java.name })
        TestHost.waitFor { state(Preferences.getData("SESSION_TOKEN", "")!!).getBoolean("screenLock") }
        assertTrue(l.isFinishing)
    }

    @Test
    fun j18StandToTurnsOnAndOffByLongPressAndLocksTheControls() {
        val me = "+1121$n"
        user(me, "Sue")
        val l = buyThroughSos(login(me))
        val token = Preferences.getData("SESSION_TOKEN", "")!!
        l.findViewById<View>(R.id.locate_icon).performLongClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(l.findViewById<View>(R.id.stand_to).isShown)
        TestHost.waitFor { state(token).getBoolean("standTo") }
        for (id in listOf(R.id.tv_map_type, R.id.img_alert, R.id.img_profile)) {
            click(l, id)
            assertEquals("Please long tap on SOS button to deactivate STAND-TO mode", message())
        }
        assertEquals(null, shadowOf(l).peekNextStartedActivity())
        l.findViewById<View>(R.id.locate_icon).performLongClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        TestHost.waitFor { !l.findViewById<View>(R.id.stand_to).isShown }
        assertFalse(state(token).getBoolean("standTo"))
    }

    @Test
    fun j19AlertListShowsAnAlertOnTheMapWithCallAndSms() {
        val l = alertOnMap()
        assertTrue(l.findViewById<View>(R.id.ll_show_markerdata).isShown)
        assertEquals("SOS Emergency", text(l, R.id.tv_name))
        assertEquals("Lat/Long51.501 /-0.12", text(l, R.id.tv_lat_long))
        click(l, R.id.img_call)
        assertEquals("tel:+1302$n", next(l).data.toString())
        click(l, R.id.img_chat)
        assertEquals("sms:+1302$n", next(l).data.toString())
        assertTrue((MapScene::class.java.getDeclaredField("markers").apply { isAccessible = true }.get(l.findViewById<MapView>(R.id.map_fragment).mapScene) as List<MapMarker>).any { it.coordinates.latitude == 51.501 })
    }

    @Test
    fun j28IncidentsShowAsMarkersAndATapShowsThePanel() {
        val me = "+1401$n"
        val t = user(me, "Ian")
        json(301, "sessionToken" to t, "topic" to "Fire", "latitude" to "51.52", "longitude" to "-0.1", "address" to "Baker Street", "country" to "United Kingdom", "comment" to "Smoke")
        val l = login(me)
        TestHost.feed(51.5, -0.12)
        click(l, R.id.ll_incident)
        val map = l.findViewById<MapView>(R.id.map_fragment)
        repeat(50) { if (map.camera.state.targetCoordinates.latitude != 51.52) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)).also { Thread.sleep(50) } }
        tap(map)
        assertEquals(51.52, map.camera.state.targetCoordinates.latitude, 1e-9)
        TestHost.waitFor { l.findViewById<View>(R.id.incident_view).isShown }
        assertEquals("Fire", text(l, R.id.incident_type))
        assertEquals("Baker Street", text(l, R.id.tv_name))
        assertEquals("Smoke", text(l, R.id.tv_incidentdetails))
    }

    private fun tap(map: MapView) {
        map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, map.width / 2f, map.height / 2f, 0))
        TestHost.waitFor { true }
    }

    @Test
    fun j29NavigationFromAMarkersGoSimulatesGuidance() {
        val l = alertOnMap()
        click(l, R.id.currentLocation)
        tap(l.findViewById(R.id.map_fragment))
        TestHost.waitFor { l.findViewById<View>(R.id.img_go).isShown }
        click(l, R.id.img_go)
        val i = next(l)
        assertEquals(51.501, i.getDoubleExtra("dest_lat", 0.0), 1e-9)
        val nav = open<NavigationActivity>(i)
        TestHost.waitFor { true }
        click(nav, R.id.naviCtrlButton)
        assertEquals("Choose Mode", message())
        button(-2)
        TestHost.waitFor { text(nav, R.id.message_view).startsWith("Route: ") }
        assertEquals(nav.getString(R.string.stop_navi), text(nav, R.id.naviCtrlButton))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("Arrive at your destination", text(nav, R.id.message_view))
    }

    @Test
    fun j37LocationServiceKeepsThePositionAndPublishesItForOverwatch() {
        val me = "+1501$n"; val friend = "+1502$n"
        user(me, "Max", "40.0", "-3.0")
        val t = user(friend, "Flo")
        watchedBy(t, me)
        val l = login(me)
        assertEquals(TestJobService::class.java.name, app.getSystemService(JobScheduler::class.java).allPendingJobs.single().service.className)
        TestHost.feed(51.5, -0.12)
        assertEquals("51.5", Preferences.getData("current_lat", ""))
        Preferences.saveData("current_lat", "")
        Robolectric.buildService(TestJobService::class.java).create().get().onStartJob(JobParameters.CREATOR.createFromParcel(Parcel.obtain()))
        TestHost.waitFor { Preferences.getData("current_lat", "") == "51.5" }
        fun seen() = json(111, "sessionToken" to t, "accessOption" to "0").getJSONObject("responseData").getJSONObject("getEmergencyContact").getJSONArray("seletedContacts").getJSONObject(0).getString("lattitude")
        assertEquals("40.0", seen())
        click(l, R.id.image_active_responseell)
        button(-1)
        val light = open<Activity>(next(l))
        click(light, R.id.tv_next)
        val heavy = buy(open(next(light)))
        assertEquals("Heavy_Weight", Preferences.getData("Subscription_plan", ""))
        TestHost.feed(51.6, -0.2)
        TestHost.waitFor { seen() == "51.6" }
        json(252, "sessionToken" to t, "enable" to "1")
        Robolectric.buildService(PushMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(Bundle().apply { putString("type", "sos") }))
        TestHost.waitFor { text(heavy, R.id.sos_alert_count) == "1" }
        assertTrue(heavy.findViewById<View>(R.id.sos_alert_count).isShown)
    }

    @Test
    fun endedSessionClearsTheSessionAndGoesHome() {
        val me = "+1601$n"
        user(me, "Eve")
        val l = login(me)
        json(102, "sessionToken" to Preferences.getData("SESSION_TOKEN", "")!!)
        val again = open<LandingActivity>(l.intent)
        TestHost.waitFor { Preferences.getData("SESSION_TOKEN", "") == "" }
        assertEquals(HomeActivity::class.java.name, next(again).component!!.className)
    }

    @Test
    fun theStateTheServerKeepsIsRestoredWhenTheMapFindsMyCountry() {
        val locked = "+1701$n"; val standing = "+1702$n"
        json(252, "sessionToken" to user(locked, "Lou"), "enable" to "1")
        api(113, "sessionToken", user(standing, "Stu"))
        val l = login(locked)
        TestHost.feed(51.5, -0.12)
        assertEquals(ActivateApp::class.java.name, next(l).component!!.className)
        try {
            val s = login(standing)
            TestHost.feed(51.5, -0.12)
            TestHost.waitFor { s.findViewById<View>(R.id.stand_to).isShown }
            assertTrue(LandingActivity.sosLongPress)
        } finally {
            LandingActivity.sosLongPress = false
        }
    }

    @Test
    fun withoutLocationPermissionOrInternetTheMapStops() {
        val me = "+1801$n"
        user(me, "Nia")
        val l = login(me, grant = false)
        l.onRequestPermissionsResult(2200, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        assertEquals("Location Permission denied", ShadowToast.getTextOfLatestToast())
        assertTrue(l.isFinishing)
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val off = open<LandingActivity>(l.intent)
        assertTrue(ShadowDialog.getShownDialogs().any { TestHost.texts(it.window!!.decorView).contains("Please check your internet connection and try again.") })
        assertFalse(off.findViewById<View>(R.id.locate_icon).isEnabled)
    }
}
