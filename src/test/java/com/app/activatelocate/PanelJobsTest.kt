/*
 * Robolectric tests that drive the phone-tree panel of the landing screen from start to end. Each
 * test registers users and contacts with the backend through TestHost and buys a plan with buy. It
 * then clicks views, picks spinner rows and taps the map. Finally it checks spinner rows, HERE map
 * markers and polylines read by reflection, toasts, dialogs and started intents. Replies from the
 * backend and map updates arrive later, so each check is wrapped in TestHost.waitFor, often while
 * idling the main looper. The last test drives GroupMemberAdapter directly, with no activity.
 */
package com.app.activatelocate

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.app.Dialog
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import unnamed.groupList
import unnamed.memberData
import android.widget.Spinner
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.app.activatelocate.adapter.GroupMemberAdapter
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.interface_.MemberSelectListner
import com.app.activatelocate.model.favLocation.Keyword
import com.app.activatelocate.model.nearByMe.nearbyme
import com.app.activatelocate.retrofitClient.ApiManager
import com.app.activatelocate.service.LocationUpdateService
import com.app.activatelocate.ui.activity.ChatKotlin
import com.app.activatelocate.ui.activity.LandingActivity
import com.app.activatelocate.ui.activity.LoginActivity
import com.app.activatelocate.util.CommonMethods
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.Point2D
import com.here.sdk.mapview.MapCamera
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapScene
import com.here.sdk.mapview.MapView
import okhttp3.RequestBody.Companion.toRequestBody
import java.time.Duration
import java.time.LocalDate
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PanelJobsTest : PanelSteps() {
    /**
     * Bytes decoded from a Base64 literal, sent as the photo when j21 registers the nearby user.
     */
    private val photo = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR42mP4z8AARAwQCgAf7gP9Y167WwAAAABJRU5ErkJggg==")

    /**
     * Counts the polylines in the map scene by reading MapScene's private polylines field
     * reflectively; j21 expects exactly one once a route to a nearby user is drawn.
     */
    private fun routes(l: Activity) = (MapScene::class.java.getDeclaredField("polylines").apply { isAccessible = true }.get(l.findViewById<MapView>(R.id.map_fragment).mapScene) as List<*>).size

    /**
     * The LondonGeocoder shadow replaces the platform Geocoder for this test only.
     */
    @Test @Config(shadows = [LondonGeocoder::class])
    fun j21TrackAndTraceListsOptionsAndNearbyUsersAndRoutesToOne() {
        val me = "+1211$n"
        // The session token returned by register is placed straight into the JSON text sent with
        // call 114, together with a country name.
        TestHost.api(114, JsonParser.parseString("{sessionToken:'${TestHost.register("+1212$n", "Nia$n", lat = "51.52", lng = "-0.1", photo = photo)}',countryName:'United Kingdom'}").asJsonObject)
        TestHost.register("+1213$n", "Fred", lat = "51.6", lng = "-0.2")
        // Only Fred is one of Tom's contacts, so Nia can reach Tom's screen only through the
        // nearby-users list.
        contacts(TestHost.register(me, "Tom"), "Fred" to "+1213$n")
        val l = buy(TestHost.map(me))
        TestHost.feed(51.5, -0.12)
        click(l, R.id.ll_phone_tree)
        click(l, R.id.phone_tree_layout)
        val spinner = l.findViewById<Spinner>(R.id.edit_select_contact)
        // Row 0 is the header, so position 1 is Fred, the only contact.
        pick(spinner, 1)
        // Waits for the contacts reply first, so that it cannot overwrite the keyword rows this
        // test waits for next.
        trackAndTrace(l)
        assertTrue(l.findViewById<View>(R.id.tv_near_me).isShown)
        click(l, R.id.tv_near_me)
        // The spinner's adapter is swapped asynchronously, so the test waits until row 0 is a
        // Keyword before reading the names.
        TestHost.waitFor { spinner.getItemAtPosition(0) is Keyword }
        assertEquals(listOf("Select Options", "Favourite Location", "Police"), (0..2).map { (spinner.getItemAtPosition(it) as Keyword).name })
        pick(spinner, 2)
        // Each check idles the main looper for 200 ms, then looks for a marker at Fred's
        // registered coordinates after Police (row 2) is picked.
        TestHost.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); markers(l).any { it.coordinates.latitude == 51.6 && it.coordinates.longitude == -0.2 } }
        click(l, R.id.tv_near_me)
        // A second click on tv_near_me refills the spinner with nearbyme rows, whose header is
        // "Select Near By User".
        TestHost.waitFor { spinner.getItemAtPosition(0) is nearbyme }
        assertEquals("Select Near By User", (spinner.getItemAtPosition(0) as nearbyme).username)
        // Nia's row is found by name, not by position; first throws NoSuchElementException if she
        // is not listed.
        pick(spinner, (0 until spinner.count).first { (spinner.getItemAtPosition(it) as nearbyme).username == "Nia$n" })
        // The route counts as drawn when exactly one polyline is in the scene; two or more would
        // keep the wait going.
        TestHost.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); routes(l) == 1 }
        assertTrue(markers(l).any { it.coordinates.latitude == 51.52 && it.coordinates.longitude == -0.1 })
        assertTrue(TestHost.texts(l).contains("Nia$n"))
    }

    @Test
    fun j20PhoneTreeFindsCallsChatsInvitesAndSharesWithAContact() {
        val me = "+1201$n"; val friend = "+1202$n"; val stranger = "+1203$n"
        TestHost.register(friend, "Fred", lat = "51.6", lng = "-0.2")
        // Stan's number is never registered, so he is a contact without the app, which the last
        // steps rely on.
        contacts(TestHost.register(me, "Mia"), "Fred" to friend, "Stan" to stranger)
        val l = buy(TestHost.map(me), heavy = true)
        click(l, R.id.ll_phone_tree)
        click(l, R.id.phone_tree_layout)
        val spinner = l.findViewById<Spinner>(R.id.edit_select_contact)
        // Here the spinner rows are plain strings: the header, then the contacts in the order they
        // were sent.
        assertEquals(listOf("Select Contact", "Fred", "Stan"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        pick(spinner, 1)
        // Picking a contact stores that contact's name under other_user_name in Preferences.
        assertEquals("Fred", Preferences.getData("other_user_name", ""))
        tapMap(l, markers(l).single { it.coordinates.latitude == 51.6 && it.coordinates.longitude == -0.2 })
        // The distance line is metres divided by 1000 times 0.621, formatted as an unrounded
        // Kotlin Double, so any rounding in the app would break this match.
        assertTrue(TestHost.texts(l).containsAll(listOf("Fred", "${CommonMethods.getDistanceFromTwoLocation(l.currentLat, l.currentLong, 51.6, -0.2) / 1000.0 * 0.621} miles")))
        // Call 101 sends Fred's mobile and password with new coordinates 51.7, -0.3, and the
        // marker is then expected to move there.
        TestHost.api(101, JsonParser.parseString("{mobile:'$friend',password:'secret1',latitude:'51.7',longitude:'-0.3'}").asJsonObject)
        // Runs the main-looper work scheduled within the next 25 seconds before waiting for the
        // marker at the new place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25))
        TestHost.waitFor { markers(l).any { it.coordinates.latitude == 51.7 && it.coordinates.longitude == -0.3 } }
        click(l, R.id.tv_phone_call)
        // next consumes each started intent, so every check reads the intent of the click just
        // before it.
        assertEquals("tel:$friend", next(l).data.toString())
        click(l, R.id.tv_phone_chat)
        assertEquals(ChatKotlin::class.java.name, next(l).component!!.className)
        click(l, R.id.tv_phonetree_location)
        ok()
        toast("Live location shared")
        // Row 2 is Stan; chatting with a contact who has no account gives the invitation toast
        // instead of opening ChatKotlin.
        pick(spinner, 2)
        click(l, R.id.tv_phone_chat)
        toast("This user is not using ActivateLocate App (invitation sent)")
    }

    @Test
    fun aPhoneTreeContactNamedWithAHyphenKeepsItsWholeName() {
        val me = "+1204$n"; val friend = "+1205$n"
        TestHost.register(friend, "Ann", lat = "51.6", lng = "-0.2")
        // Fred registers as "Ann" but the contact is saved as "Ann-Marie"; the detail view must
        // show the contact's whole name.
        contacts(TestHost.register(me, "Mo"), "Ann-Marie" to friend)
        val l = buy(TestHost.map(me), heavy = true)
        click(l, R.id.ll_phone_tree)
        click(l, R.id.phone_tree_layout)
        pick(l.findViewById(R.id.edit_select_contact), 1)
        tapMap(l, markers(l).single { it.coordinates.latitude == 51.6 && it.coordinates.longitude == -0.2 })
        assertEquals("Ann-Marie", l.findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun trackAndTraceTellsOfAContactWithoutTheAppMarksAPlaceAtMeAndTellsOfNoOneNearby() {
        val me = "+1281$n"
        // Pia is placed at -75, 100, and the fed location below matches it, so markers at her own
        // position can be told apart.
        val token = TestHost.register(me, "Pia", lat = "-75", lng = "100")
        contacts(token, "Stan" to "+1282$n")
        // Call 226 is sent with a contacts value of '25' before the landing screen opens.
        TestHost.api(226, JsonParser.parseString("{sessionToken:'$token',contacts:'25'}").asJsonObject)
        val l = buy(TestHost.map(me))
        TestHost.feed(-75.0, 100.0)
        click(l, R.id.ll_phone_tree)
        trackAndTrace(l)
        val spinner = l.findViewById<Spinner>(R.id.edit_select_contact)
        pick(spinner, 1)
        // Stan is not registered, so picking him gives this alert rather than a marker.
        alert("User not using Activate App")
        click(l, R.id.tv_near_me)
        TestHost.waitFor { spinner.getItemAtPosition(0) is Keyword }
        pick(spinner, 2)
        // Picking keyword row 2 should put a marker at Pia's own position.
        TestHost.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); markers(l).any { it.coordinates.latitude == -75.0 && it.coordinates.longitude == 100.0 } }
        click(l, R.id.tv_near_me)
        // With no registered users nearby, the nearby-users list is replaced by this alert.
        alert("Near by contact not found")
    }

    @Test
    fun j22FavouritesAreSavedShownAndDeleted() {
        val me = "+1221$n"
        val token = TestHost.register(me, "Fay")
        val l = buy(TestHost.map(me))
        click(l, R.id.ll_phone_tree)
        trackAndTrace(l)
        click(l, R.id.tv_near_me)
        val spinner = l.findViewById<Spinner>(R.id.edit_select_contact)
        // More than one row means the keyword list has arrived beyond its header.
        TestHost.waitFor { spinner.count > 1 }
        pick(spinner, (0 until spinner.count).first { (spinner.getItemAtPosition(it) as Keyword).name == "Favourite Location" })
        TestHost.waitFor { l.findViewById<View>(R.id.save_location_txt).isShown }
        click(l, R.id.save_location_txt)
        click(l, R.id.tv_save_location)
        // Saving with an empty name gives this toast and saves nothing.
        toast("Please Enter Favourite Location")
        // A favourite named Pool is added through call 227 before the app saves Gym, so two
        // favourites exist once Gym is saved.
        TestHost.api(227, JsonParser.parseString("{sessionToken:'$token',phone:'+1556$n',lattitude:'51.51',longitude:'-0.12',locationName:'Pool'}").asJsonObject)
        type(l, R.id.tv_location_name, "Gym")
        type(l, R.id.tv_phone_no, "+1555$n")
        click(l, R.id.tv_save_location)
        TestHost.waitFor { markers(l).size == 2 }
        // Pool is picked out by its latitude 51.51; single throws if Gym's marker has the same
        // latitude.
        tapMap(l, markers(l).single { it.coordinates.latitude == 51.51 })
        TestHost.waitFor { l.findViewById<View>(R.id.tv_delete_location).isShown }
        assertTrue(TestHost.texts(l).containsAll(listOf("Pool", "${CommonMethods.getDistanceFromTwoLocation(l.currentLat, l.currentLong, 51.51, -0.12) / 1000.0 * 0.621} miles")))
        click(l, R.id.img_call)
        assertEquals("tel:+1556$n", next(l).data.toString())
        click(l, R.id.tv_delete_location)
        ok()
        // After the delete is confirmed, the favourite list from call 228 must hold only Gym.
        TestHost.waitFor { TestHost.api(228, JsonParser.parseString("{sessionToken:'$token'}"))["responseData"].asJsonObject["favorite"].asJsonArray.map { it.asJsonObject["locationName"].asString } == listOf("Gym") }
        TestHost.waitFor { markers(l).size == 1 }
    }

    @Test @Config(shadows = [LondonGeocoder::class])
    fun j24SafeHousesAreAddedByAMapTapListedAndDeleted() {
        val me = "+1241$n"
        TestHost.register(me, "Sam")
        val l = buy(TestHost.map(me), heavy = true)
        // Buying with heavy set stores Heavy_Weight as the subscription plan.
        assertEquals("Heavy_Weight", Preferences.getData("Subscription_plan", ""))
        TestHost.feed(51.5, -0.12)
        click(l, R.id.ll_phone_tree)
        click(l, R.id.ll_safe_house)
        TestHost.waitFor { l.findViewById<View>(R.id.tv_safe_house).isShown }
        click(l, R.id.tv_safe_house)
        ok()
        // This marker is never added to the scene; it only carries coordinates that tapMap turns
        // into a screen point.
        val spot = MapMarker(GeoCoordinates(51.5003, -0.1204), null)
        val name = l.findViewById<EditText>(R.id.tv_location_name)
        tapMap(l); tapMap(l, spot)
        // The name field is filled with the address the shadowed geocoder gives for the tapped
        // spot.
        TestHost.waitFor { name.isShown && name.text.toString() == "1 Safe Street" }
        type(l, R.id.tv_location_name, "")
        click(l, R.id.tv_save_location)
        // Clearing the name and saving gives this toast, and no safe house is stored.
        toast("Please Enter Safe House/Location")
        click(l, R.id.tv_cancel_location)
        // Cancel closes the form and shows the safe-house button again.
        assertTrue(l.findViewById<View>(R.id.tv_safe_house).isShown)
        tapMap(l, spot)
        TestHost.waitFor { name.isShown && name.text.toString() == "1 Safe Street" }
        click(l, R.id.tv_save_location)
        alert("Safe house location saved")
        val spinner = l.findViewById<Spinner>(R.id.edit_select_contact)
        // Two rows means the header plus the one safe house just saved.
        TestHost.waitFor { spinner.count == 2 }
        // Coordinates are compared within 1e-6, not exactly, because the tap goes through a
        // geo-to-screen-to-geo conversion.
        assertTrue(markers(l).any { it.metadata?.getString("location_detail") == "1 Safe Street" && Math.abs(it.coordinates.latitude - 51.5003) < 1e-6 && Math.abs(it.coordinates.longitude + 0.1204) < 1e-6 })
        pick(spinner, 1)
        assertTrue(TestHost.texts(l).contains("1 Safe Street"))
        click(l, R.id.tv_delete_location)
        ok()
        // Deleting the only safe house leaves just the header row and no markers.
        TestHost.waitFor { spinner.count == 1 && markers(l).isEmpty() }
    }

    @Test
    fun j26CheckInAtTodaysSchedule() {
        val me = "+1261$n"
        val token = TestHost.register(me, "Cal")
        // Call 232 stores an Office schedule for today's date, taken from LocalDate.now() in the
        // JVM's default zone, so the check-in panel finds it.
        TestHost.api(232, JsonParser.parseString("{sessionToken:'$token',lattitude:'51.51',longitude:'-0.13',date:'${LocalDate.now()}',arrival_time:'10:00',departure_time:'11:00',location_name:'Office',utcOffset:'0'}").asJsonObject)
        val l = buy(TestHost.map(me))
        click(l, R.id.ll_phone_tree)
        click(l, R.id.ll_check_in)
        TestHost.waitFor { l.findViewById<View>(R.id.tv_checkin).isShown }
        assertTrue(TestHost.texts(l).contains("Office"))
        click(l, R.id.tv_checkin)
        ok()
        toast("check in successfully")
    }

    @Test
    fun basicPlanHidesMapsAndGroupsAsksOverwatchForSafeHousesAndFindsNoSchedule() {
        val me = "+1271$n"
        TestHost.register(me, "Bea")
        val l = buy(TestHost.map(me))
        click(l, R.id.ll_phone_tree)
        // On the Basic plan the group and map section stays GONE.
        assertEquals(View.GONE, l.findViewById<View>(R.id.ll_map_house).visibility)
        click(l, R.id.ll_safe_house)
        alert("To access this feature, you will have to upgrade your plan to Overwatch")
        click(l, R.id.ll_check_in)
        TestHost.waitFor { l.findViewById<View>(R.id.tv_schedule_notfound).isShown }
        // No schedule was created, so the not-found text shows and the check-in button stays GONE.
        assertEquals(View.GONE, l.findViewById<View>(R.id.tv_checkin).visibility)
    }

    /**
     * Waits until the list has laid out at least one row, then returns only the views attached at
     * that moment, not every adapter item.
     */
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.member_list_recyclerview).let { r -> TestHost.waitFor { r.childCount > 0 }; (0 until r.childCount).map { r.getChildAt(it) } }

    /**
     * Asserts the current checked state first and clicks only if it matches, so the call both
     * checks and flips the box.
     */
    private fun CheckBox.tick(on: Boolean) = assertEquals(on, isChecked).also { performClick() }

    @Test
    fun j25GroupIsCreatedEditedShownOnTheMapAndItsChatOpens() {
        val me = "+1251$n"
        // Ann has coordinates and Ben has none, so only Ann's marker is checked on the map later.
        TestHost.register("+1252$n", "Ann", lat = "51.41", lng = "-0.11"); TestHost.register("+1253$n", "Ben")
        val token = TestHost.register(me, "Gus", lat = "51.4", lng = "-0.1")
        contacts(token, "Ann" to "+1252$n", "Ben" to "+1253$n", "Stan" to "+1254$n")
        var l = buy(TestHost.map(me), heavy = true)
        click(l, R.id.ll_phone_tree)
        click(l, R.id.ll_map_house)
        click(l, R.id.tv_create_group)
        var g = open<Activity>(next(l))
        val box = { a: Activity, i: Int -> rows(a)[i].findViewById<CheckBox>(R.id.checkbox_member_select) }
        // Stan has no account, so the member list shows only the registered contacts Ann and Ben.
        assertEquals(listOf("Ann", "Ben"), rows(g).map { it.findViewById<TextView>(R.id.member_name).text.toString() })
        click(g, R.id.btn_submitt)
        toast("Please enter the group name")
        type(g, R.id.editName, "Hikers")
        // Ann starts unchecked; the tick selects her, so the saved group is Gus and Ann.
        box(g, 0).tick(false)
        click(g, R.id.btn_submitt)
        toast("Group saved")
        // Saving starts a new landing activity, which replaces l for the rest of the test.
        l = TestHost.landing(next(g))
        click(l, R.id.ll_phone_tree)
        click(l, R.id.ll_map_house)
        val spinner = l.findViewById<Spinner>(R.id.edit_select_contact)
        TestHost.waitFor { spinner.count == 2 }
        pick(spinner, 1)
        TestHost.waitFor { l.findViewById<View>(R.id.group_member_name).isShown }
        // The member line lists the creator first, then the selected member.
        assertTrue(TestHost.texts(l).containsAll(listOf("Hikers", "Gus, Ann")))
        assertTrue(markers(l).any { it.coordinates.latitude == 51.41 })
        click(l, R.id.tv_group_chat)
        assertEquals("Hikers", next(l).getStringExtra("GroupName"))
        click(l, R.id.view_details)
        g = open(next(l))
        assertEquals("Hikers", g.findViewById<TextView>(R.id.editName).text.toString())
        // Ann is checked, so this click removes her; the next line adds Ben, who is unchecked.
        box(g, 0).tick(true)
        box(g, 1).tick(false)
        type(g, R.id.editName, "Walkers")
        click(g, R.id.btn_submitt)
        toast("Group saved")
        // Row 1 of the group spinner holds the saved group, whose id is needed for the member
        // query.
        val id = (spinner.getItemAtPosition(1) as groupList)._id
        assertEquals("Walkers", TestHost.api(244, JsonParser.parseString("{sessionToken:'$token'}").asJsonObject)["responseData"].asJsonObject["groupList"].asJsonArray.single().asJsonObject["groupName"].asString)
        // Call 245 must now list Gus and Ben, in that order, after the edit.
        assertEquals(listOf("Gus", "Ben"), TestHost.api(245, JsonParser.parseString("{sessionToken:'$token',groupId:'$id'}").asJsonObject)["responseData"].asJsonObject["memberList"].asJsonArray.map { it.asJsonObject["name"].asString })
    }

    @Test
    fun j25AMemberRowReusedWhileScrollingShowsAndReportsOnlyItsOwnMember() {
        // Three members, m0 and m2 selected and m1 not, so rebinding one row across them flips the
        // checkbox state.
        val members = listOf(true, false, true).mapIndexedTo(ArrayList()) { i, on -> memberData().apply { id = "m$i"; name = "M$i"; images = ""; isMember = on } }
        val told = ArrayList<String>()
        // The listener logs each id it is told about; removals are logged with a leading minus.
        val adapter = GroupMemberAdapter(members, RuntimeEnvironment.getApplication(), object : MemberSelectListner {
            override fun onclick(name: String, id: String, images: String, position: Int, selected: Boolean) { told.add(id) }
            override fun removeMember(position: Int) { told.add("-" + members[position].id) }
        }, true)
        // One holder is created and then bound to positions 0, 1 and 2, the way a recycled row is
        // rebound while scrolling.
        val row = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 1)
        // After rebinding from m0 to m1, the box must show m1's unselected state, not keep m0's.
        assertEquals(false, row.checkbox_member_select.isChecked)
        adapter.onBindViewHolder(row, 2)
        // Binding alone must not call the listener, even when a rebind changes the checkbox state.
        assertEquals(listOf<String>(), told)
    }
}
