/*
 * Tests geofences made, edited and deleted from the map's geofence panel, and the enter and exit
 * alerts they raise for their owner. The inherited PanelSteps helpers do the taps, typing, dialog
 * and toast checks. Private map-scene state is read by reflection to count and measure the drawn
 * areas. For alerts, a second user logs in as a watcher and positions are fed to it, then the
 * owner's notifications are fetched from the backend. Each test signs up its own numbers, suffixed
 * with n, so stored data does not collide between tests.
 */
package com.app.activatelocate

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.ui.PlacePiker.HereMapPlacePickerActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.here.sdk.core.GeoCircle
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapScene
import com.here.sdk.mapview.MapView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LondonGeocoder::class])
class GeofenceJobsTest : PanelSteps() {
    /**
     * getDeclaredField sees only fields declared on the runtime class itself, not inherited ones.
     */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    private fun polygons(a: Activity) = (a.findViewById<MapView>(R.id.map_fragment).mapScene.field("polygons") as List<*>).size

    /**
     * single() throws unless exactly one area is drawn, so this also asserts that there is one
     * area.
     */
    private fun circle(a: Activity) = (a.findViewById<MapView>(R.id.map_fragment).mapScene.field("polygons") as List<*>).single()!!.field("geometry")!!.field("circle") as GeoCircle

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()


    /**
     * Backend call 237 with the session token returns the owner's stored geofence and a response
     * status.
     */
    private fun geofence(token: String) = TestHost.api(237, JsonObject().apply { addProperty("sessionToken", token) })

    /**
     * Backend call 116 returns the owner's notifications, reduced here to their message texts.
     */
    private fun said(token: String) = TestHost.api(116, JsonObject().apply { addProperty("sessionToken", token) })["responseData"].asJsonObject["notificationList"].asJsonArray
        .map { it.asJsonObject["data"].asJsonObject["message"].asString }

    /** A watcher logs in and buys Overwatch; the map publishes each position fed to the run, and the backend answers with the geofences the watcher must mind. */
    private fun watcher(phone: String) = buy(TestHost.map(phone), heavy = true)

    /** Feeds the watcher two positions more than 5 s apart, at [first] and [then] latitude; the owner ([token]) is told once. */
    private fun alertsOnce(token: String, first: Double, then: Double, told: String) {
        TestHost.feed(first, -0.12)
        TestHost.waitFor { said(token).isNotEmpty() }
        // Moves the main looper six seconds on, so the second position arrives more than five
        // seconds after the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        TestHost.feed(then, -0.12)
        // Sleeps briefly and then flushes pending work, so a second alert would have arrived
        // before the count is checked.
        Thread.sleep(300); TestHost.waitFor { true }
        assertEquals(listOf(told), said(token))
    }

    /** Opens the geofence panel of the map as track & trace shows it. */
    private fun geofencePanel(l: Activity) {
        click(l, R.id.ll_phone_tree)
        trackAndTrace(l)
        click(l, R.id.geo_fencing)
    }

    @Test
    fun j23GeofenceIsMadeByAMapTapAlertsOnceOnEnteringIsEditedWithThePickerAndDeleted() {
        val me = "+1231$n"; val friend = "+1232$n"
        TestHost.register(friend, "Fred")
        val token = TestHost.register(me, "Gia")
        contacts(token, "Fred" to friend)
        var l = buy(TestHost.map(me), heavy = true)
        TestHost.feed(51.5, -0.12)
        geofencePanel(l)
        alert("You have no alert area yet. Tap on the map to choose its centre.")
        ok()
        // Centre 51.5008, -0.12. The radius typed below is 100 m.
        tapMap(l, MapMarker(GeoCoordinates(51.5008, -0.12), null))
        TestHost.waitFor { l.findViewById<View>(R.id.save_geofence_new_layout).isShown }
        assertEquals("1 Safe Street", text(l, R.id.name_ofarea))
        type(l, R.id.name_ofarea, "Midtown Block")
        type(l, R.id.tv_radius_of_thearea, "100")
        click(l, R.id.radio_enter)
        click(l, R.id.tv_save_geofence)
        toast("Geofence saved")
        // The drawn circle must sit at the tapped point, not at the fed position.
        assertEquals(51.5008, circle(l).center.latitude, 1e-6)
        assertEquals("Midtown Block", text(l, R.id.tv_geo_location_name))
        click(l, R.id.img_edit_geo_fence)
        assertEquals("Midtown Block", text(l, R.id.name_ofarea))
        // Saving the existing area again, unchanged, is checked below as a request of type "1".
        click(l, R.id.tv_save_geofence)
        TestHost.waitFor { geofence(token)["responseData"].asJsonObject["geo"].asJsonObject["reqType"].asString == "1" }
        assertEquals(51.5008, geofence(token)["responseData"].asJsonObject["geo"].asJsonObject["lattitude"].asDouble, 1e-6)
        assertEquals(51.5008, circle(l).center.latitude, 1e-6)

        watcher(friend)
        // 51.5005 is about 33 m from the centre and 51.5 about 89 m (0.0008° × 111 km per degree),
        // both inside 100 m. Staying inside must not raise a second "entered" alert.
        alertsOnce(token, 51.5005, 51.5, "Fred entered Midtown Block")

        l = TestHost.map(me)
        geofencePanel(l)
        TestHost.waitFor { l.findViewById<View>(R.id.edit_delete_geofence).isShown }
        // Logging in again must redraw the one saved area.
        assertEquals(1, polygons(l))
        click(l, R.id.img_edit_geo_fence)
        assertEquals("100", text(l, R.id.tv_radius_of_thearea))
        click(l, R.id.name_ofarea)
        val i = next(l)
        assertEquals("Dashbord", i.getStringExtra(""))
        val p = open<HereMapPlacePickerActivity>(i)
        tapMap(p, MapMarker(GeoCoordinates(51.52, -0.1), null))
        click(p, R.id.btn_submitt)
        // Hands the picker's result back to the map, as Android would.
        shadowOf(l).receiveResult(i, shadowOf(p).resultCode, shadowOf(p).resultIntent)
        click(l, R.id.tv_save_geofence)
        toast("Geofence saved")
        assertEquals(51.52, geofence(token)["responseData"].asJsonObject["geo"].asJsonObject["lattitude"].asDouble, 1e-6)
        click(l, R.id.img_delete_geofence)
        ok()
        toast("Geofence deleted")
        // Deleting removes the drawn area, and the backend then reports status 0 for the geofence.
        assertEquals(0, polygons(l))
        assertEquals(0, geofence(token)["responseStatus"].asInt)
    }

    @Test
    fun theFormAsksForNameRadiusAndAlertInOrderAndLeavingAlertsOnce() {
        val owner = "+1233$n"; val me = "+1234$n"
        val ot = TestHost.register(owner, "Olga")
        contacts(ot, "Me" to me)
        // Backend call 236 creates the owner's exit-alert area of 100 m at 51.5, -0.12 with
        // reqType "0".
        TestHost.api(236, JsonParser.parseString("{sessionToken:'$ot',alertStatus:'Exit',locationName:'Home',locationRadius:'100',lattitude:'51.5',longitude:'-0.12',reqType:'0'}").asJsonObject)
        TestHost.register(me, "Max")
        val l = watcher(me)
        // 51.6 is about 11 km north of the centre, already outside. The move to 51.7 stays
        // outside, so only one "left" alert may appear.
        alertsOnce(ot, 51.6, 51.7, "Max left Home")

        geofencePanel(l)
        // The owner's area does not count as the watcher's own, so the watcher is told it has none
        // yet.
        alert("You have no alert area yet. Tap on the map to choose its centre.")
        ok()
        tapMap(l)
        TestHost.waitFor { l.findViewById<View>(R.id.save_geofence_new_layout).isShown }
        type(l, R.id.name_ofarea, "")
        // Each save is refused for the first empty field. Filling that field with "50" moves the
        // refusal on to the next field.
        for ((field, text) in listOf(R.id.name_ofarea to "Please enter the area name", R.id.tv_radius_of_thearea to "Please enter the radius")) {
            click(l, R.id.tv_save_geofence)
            toast(text)
            type(l, field, "50")
        }
        click(l, R.id.tv_save_geofence)
        toast("Please choose an enter or exit alert")
        // After every refused save, the watcher still has no stored geofence.
        assertEquals(0, geofence(Preferences.getData("SESSION_TOKEN", "")!!)["responseStatus"].asInt)
    }
}
