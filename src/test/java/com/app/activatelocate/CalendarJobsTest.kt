/*
 * Exercises the check-in calendar under Robolectric on a tall screen, with a London geocoder
 * shadow. The calendar is reached from the map's check-in panel after a plan purchase. The helpers
 * open the calendar, tap recycler rows, find day cells in the month grid, and fill the add
 * dialog's date, times and consulate through the platform pickers. Results from started activities
 * are handed back by hand. The tests check marked days and listed schedules, the order of save
 * refusals, labels on reused rows, and the UTC offset a check-in carries, reading saved schedules
 * back from the backend.
 */
package com.app.activatelocate

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.ui.PlacePiker.HereMapPlacePickerActivity
import com.app.activatelocate.ui.activity.PlaceListActivity
import com.app.activatelocate.ui.fragment.ActivateLocateCalendarActivity
import com.google.gson.JsonParser
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Date
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LondonGeocoder::class], qualifiers = "h720dp-xxhdpi")
class CalendarJobsTest : PanelSteps() {
    /**
     * Today's date in the default zone when the test instance is made; JUnit makes one instance
     * per test method.
     */
    private val today = LocalDate.now()

    /** Opens the calendar from the check-in panel, at the device's position in London. */
    private fun calendar(me: String): ActivateLocateCalendarActivity {
        val l = buy(TestHost.map(me))
        // The wait holds until the fed position is stored as current_lat, so the calendar opens at
        // that position.
        TestHost.feed(51.5, -0.12)
        TestHost.waitFor { Preferences.getData("current_lat", "") == "51.5" }
        click(l, R.id.ll_phone_tree)
        click(l, R.id.ll_check_in)
        click(l, R.id.add_check_location)
        return open<ActivateLocateCalendarActivity>(next(l)).also { TestHost.waitFor { true } }
    }

    private fun row(r: RecyclerView, i: Int) {
        TestHost.waitFor { r.adapter != null }
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed layout makes the recycler bind
        // holders for its first rows before the click.
        r.measure(0, 0); r.layout(0, 0, 1000, 3000)
        r.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        TestHost.waitFor { true }
    }

    private fun day(c: Activity, d: LocalDate): View {
        val v = c.findViewById<ViewGroup>(R.id.id_calender_view)
        // Children from index 2 on are read as week rows of day TextViews. The first cell whose
        // text equals the day number is returned.
        return (2 until v.childCount).flatMap { r -> (v.getChildAt(r) as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) as TextView } } }.first { it.text == "${d.dayOfMonth}" }
    }

    /**
     * The add dialog is the last shown dialog with a save button, so any picker shown above it is
     * passed over.
     */
    private fun field(id: Int) = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.tv_save) != null }.findViewById<View>(id)

    private fun date(d: LocalDate) {
        // DatePickerDialog months are zero-based, hence monthValue - 1. Button -1 is
        // DialogInterface.BUTTON_POSITIVE.
        field(R.id.txt_date).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(d.year, d.monthValue - 1, d.dayOfMonth); getButton(-1).performClick() }
        TestHost.waitFor { true }
    }

    private fun time(id: Int, h: Int, m: Int) {
        field(id).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(h, m); getButton(-1).performClick() }
        TestHost.waitFor { true }
    }

    private fun save() = field(R.id.tv_save).performClick().also { TestHost.waitFor { true } }

    /** The add dialog's consulate field: the keyword list, then the places PlaceListActivity finds, the first chosen. */
    private fun consulate(c: ActivateLocateCalendarActivity) {
        field(R.id.edit_forgein_conslate).performClick()
        // Row 4 of the keyword list starts PlaceListActivity. Its first place is chosen and it
        // finishes. Robolectric does not deliver that result by itself, so the code and intent are
        // passed back with receiveResult.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_foreign_consulate), 4)
        val i = next(c)
        val p = open<PlaceListActivity>(i)
        row(p.findViewById(R.id.place_recycler), 0)
        assertTrue(p.isFinishing)
        shadowOf(c).receiveResult(i, shadowOf(p).resultCode, shadowOf(p).resultIntent)
    }

    @Test
    fun j27CalendarMarksDaysListsSchedulesAndSavesAConsulateCheckIn() {
        val me = "+1276$n"
        val token = TestHost.register(me, "Cara")
        // A schedule for today is saved straight through the backend, so today's cell is marked
        // and Office is listed when the calendar opens.
        TestHost.api(232, JsonParser.parseString("{sessionToken:'$token',lattitude:'51.51',longitude:'-0.13',date:'$today',arrival_time:'10:00 AM',departure_time:'11:00 AM',location_name:'Office',utcOffset:'0'}").asJsonObject)
        val c = calendar(me)
        TestHost.waitFor { day(c, today).background != null && TestHost.texts(c).contains("Office") }
        click(c, R.id.fab_add_event)
        consulate(c)
        assertEquals("British Consulate", (field(R.id.edit_forgein_conslate) as TextView).text.toString())
        val d = today.plusDays(1)
        date(d)
        time(R.id.tv_checkin_arrival_value, 9, 0)
        time(R.id.tv_departure_time, 17, 30)
        save()
        toast("Schedule saved")
        val s = TestHost.api(231, JsonParser.parseString("{sessionToken:'$token',date:'$d'}").asJsonObject)["responseData"].asJsonObject["schedule"].asJsonArray[0].asJsonObject
        // The picker's 17:30 is stored in 12-hour form as "05:30 PM".
        assertEquals(listOf("British Consulate", "51.51", "-0.13", "09:00 AM", "05:30 PM"), listOf("location_name", "lattitude", "longitude", "arrival_time", "departure_time").map { s[it].asString })
        // When tomorrow falls in the next month, the header's third child is clicked to move the
        // grid on before its cell is looked up.
        if (d.month != today.month) ((c.findViewById<ViewGroup>(R.id.id_calender_view)).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        TestHost.waitFor { day(c, d).background != null }
        day(c, d).performClick()
        TestHost.waitFor { TestHost.texts(c).contains("British Consulate") }
        // Picks a day with no schedule: the day after d, or d minus 2 when d ends its month,
        // because d minus 1 is today and holds Office.
        day(c, if (d.plusDays(1).month == d.month) d.plusDays(1) else d.minusDays(2)).performClick()
        TestHost.waitFor { c.findViewById<View>(R.id.tv_no_data_found).isShown }
        day(c, d).performClick()
        TestHost.waitFor { TestHost.texts(c).contains("British Consulate") }
        assertTrue(c.findViewById<View>(R.id.tv_current_date).isShown)
    }

    /**
     * Each save shows the first refusal that still applies. The order is: no location, no date, no
     * arrival, a midnight arrival, then a departure not after the arrival. Nothing reaches the
     * backend.
     */
    @Test
    fun saveTellsEachBadInputInOrder() {
        val me = "+1277$n"
        val token = TestHost.register(me, "Vic")
        val c = calendar(me)
        click(c, R.id.fab_add_event)
        save(); toast("please select location or foreign consulate")
        field(R.id.edit_location).performClick()
        val i = next(c)
        val p = open<HereMapPlacePickerActivity>(i)
        tapMap(p); click(p, R.id.btn_submitt)
        shadowOf(c).receiveResult(i, shadowOf(p).resultCode, shadowOf(p).resultIntent)
        // A place taken from the map picker leaves the departure field hidden.
        assertEquals(View.GONE, field(R.id.tv_departure_time).visibility)
        save(); toast(c.getString(R.string.check_in_date))
        date(today)
        save(); toast(c.getString(R.string.check_in_time))
        time(R.id.tv_checkin_arrival_value, 0, 0)
        save(); toast("time should be correct")
        consulate(c)
        date(today)
        time(R.id.tv_checkin_arrival_value, 22, 0)
        time(R.id.tv_departure_time, 21, 0)
        save(); toast("departure time should be greater than arrival time!")
        time(R.id.tv_checkin_arrival_value, 0, 0)
        time(R.id.tv_departure_time, 23, 59)
        // With a departure of 23:59, a 00:00 arrival is still refused with the same message.
        save(); toast("time should be correct")
        assertEquals(0, TestHost.api(233, JsonParser.parseString("{sessionToken:'$token'}").asJsonObject)["responseData"].asJsonObject["schedule"].asJsonArray.size())
    }

    @Test
    fun reusedRowsShowWhatTheirKindHas() {
        val me = "+1278$n"
        val token = TestHost.register(me, "Lou")
        // Twelve of today's schedules are saved, the first six with an empty departure, so the
        // list holds both kinds of row.
        for (i in 0 until 12) TestHost.api(232, JsonParser.parseString("{sessionToken:'$token',date:'$today',lattitude:'51.51',longitude:'-0.13',arrival_time:'10:00 AM',departure_time:'${if (i < 6) "" else "11:00 AM"}',location_name:'P$i'}").asJsonObject)
        val c = calendar(me)
        val r = c.findViewById<RecyclerView>(R.id.rcyclerview_my_event)
        TestHost.waitFor { r.adapter?.itemCount == 12 }
        r.scrollBy(0, 5000)
        TestHost.waitFor { TestHost.texts(c).contains("P11") }
        // Scrolling far down binds reused row views to the other kind. The arrival and departure
        // labels must then appear equally often among the shown texts.
        TestHost.texts(c).let { t -> assertEquals(t.count { it == "Arrival time" }, t.count { it == "Departure time" }) }
    }

    /** Where daylight saving is in force now (London in summer, Santiago in winter), a check-in carries the offset in force. */
    @Test
    fun aCheckInCarriesTheOffsetInForce() {
        val was = TimeZone.getDefault()
        // Picks whichever zone is in daylight time now; first throws if neither is.
        val zone = listOf("Europe/London", "America/Santiago").map { TimeZone.getTimeZone(it) }.first { it.inDaylightTime(Date()) }
        TimeZone.setDefault(zone)
        try {
            val me = "+1279$n"
            val token = TestHost.register(me, "Dee")
            val c = calendar(me)
            click(c, R.id.fab_add_event)
            consulate(c)
            val d = LocalDate.now().plusDays(1)
            date(d)
            time(R.id.tv_checkin_arrival_value, 9, 0)
            save(); toast("Schedule saved")
            val s = TestHost.api(231, JsonParser.parseString("{sessionToken:'$token',date:'$d'}").asJsonObject)["responseData"].asJsonObject["schedule"].asJsonArray[0].asJsonObject
            // The expected id is the zone's current offset in seconds: 3600000 ms becomes 3600 s
            // and "+01:00", which must match the utcOffset the backend stored.
            assertEquals(ZoneOffset.ofTotalSeconds(zone.getOffset(System.currentTimeMillis()) / 1000).id, s["utcOffset"].asString)
        } finally {
            // Restores the default zone so later tests in the same process are not run in it.
            TimeZone.setDefault(was)
        }
    }
}
