/*
 * Shows a month calendar of the user's scheduled check-ins and lets the user add a new one through
 * a dialog. Requests go out through executeTask with numeric task codes, and their replies come
 * back to onSuccess. There they fill the consulate keyword list (224) and the selected day's
 * schedule list (231), trigger a reload after a save (232), and mark the days that have schedules
 * (233). The add dialog gets its place either from a foreign consulate, chosen through a list
 * dialog and PlaceListActivity, or from a map picker. Both routes return through onActivityResult,
 * which stores name, lat and lng in fields and reopens the dialog prefilled, so a place must be
 * picked before saving reads those fields.
 */
package com.app.activatelocate.ui.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.activatelocate.R
import com.app.activatelocate.adapter.AdapterForeignConsulate
import com.app.activatelocate.adapter.ScheduleAdapter
import com.app.activatelocate.calender.RobotoCalendarView
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.interface_.ForeignConslateClickListner
import com.app.activatelocate.model.BaseResponse
import com.app.activatelocate.model.NotificationModel.notificationRequest
import com.app.activatelocate.model.checkinModel.calenderDateResponse
import com.app.activatelocate.model.checkinModel.saveScheduleRequest
import com.app.activatelocate.model.favLocation.GetScheduleResponse
import com.app.activatelocate.model.favLocation.Keyword
import com.app.activatelocate.model.favLocation.ScheduleRequest
import com.app.activatelocate.model.sos.KeywordResponse
import com.app.activatelocate.model.sos.ResendSosOtpRequest
import com.app.activatelocate.ui.PlacePiker.HereMapPlacePickerActivity
import com.app.activatelocate.ui.activity.LandingActivity
import com.app.activatelocate.ui.activity.PlaceListActivity
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.CommonMethods
import com.app.activatelocate.util.DialogUtil

import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.TimeZone

import okhttp3.ResponseBody

import unnamed.Schedule

/**
 * Acts as its own calendar listener, button click listener and consulate-list listener, so every
 * callback lands back in this instance and shares its fields.
 */
class ActivateLocateCalendarActivity : AppBaseActivity(), RobotoCalendarView.RobotoCalendarListener, View.OnClickListener, ForeignConslateClickListner {
    var mdialogBuilderInstance: AlertDialog? = null
    /**
     * Month number counted from 1, kept in step by the arrow buttons; 0 means neither arrow has
     * been pressed yet.
     */
    var nMonth: Int = 0
    var dialog: Dialog? = null
    var listner: ForeignConslateClickListner? = null
    /**
     * Consulate name returned by PlaceListActivity; when it is set, location_name is cleared, so
     * usually only one of the two is non-blank.
     */
    var forgeign_consulteName: String? = ""
    /**
     * Place name returned by the map picker; when non-blank, the dialog prefills the location
     * field and hides the departure inputs.
     */
    var location_name: String? = ""
    /**
     * Name actually sent with a save. The dialog sets it from the consulate name first and then
     * from the map name, so a non-blank map name wins, and it keeps its old value if both are
     * blank.
     */
    var location_name_param: String? = ""

    /**
     * Set once in onCreate and never refreshed, so it is the earliest check-in time accepted for
     * today for as long as the screen stays open.
     */
    var currentTime: String? = ""
    var lat: String? = ""
    var lng: String? = ""

    var offsetId: String? = ""

    /**
     * The same list object is handed to ScheduleAdapter, so clearing or adding here followed by
     * notifyDataSetChanged updates the visible rows.
     */
    var schedulelist: ArrayList<Schedule>? = ArrayList()
    /**
     * Filled by reply 224 and wrapped by AdapterForeignConsulate each time the consulate dialog
     * opens; it is empty if that dialog opens before the reply arrives.
     */
    private val keywordlist: ArrayList<Keyword> = ArrayList()

    var mAdapter: ScheduleAdapter? = null
    var adapter: AdapterForeignConsulate? = null

    private var linearLayoutManager: LinearLayoutManager? = null

    /**
     * Appended to by every 233 reply without being cleared, so repeated loads mark the same day
     * again.
     */
    private val dateList: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)
        findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.calender)
        findViewById<RobotoCalendarView>(R.id.id_calender_view).setRobotoCalendarListener(this)
        findViewById<RobotoCalendarView>(R.id.id_calender_view).setShortWeekDays(false)
        findViewById<RobotoCalendarView>(R.id.id_calender_view).showDateTitle(true)
        findViewById<RobotoCalendarView>(R.id.id_calender_view).setDate(Date())
        // 224: foreign consulate keywords, 233: dates that have schedules
        executeTask(224, getparms(), this)
        executeTask(233, getDateParams(), this)
        findViewById<AppCompatButton>(R.id.fab_add_event).setOnClickListener(this)
        // Kept so the consulate adapter built later in dialogForeginConslateData can call back
        // into onclick.
        listner = this

        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            // Leaves for the landing screen rather than finishing, so back here does not simply
            // pop the stack.
            startNextActivity(LandingActivity::class.java)
        }
      findViewById<RobotoCalendarView>(R.id.id_calender_view).setRobotoCalendarListener(this)
        findViewById<RobotoCalendarView>(R.id.id_calender_view).setShortWeekDays(false)
        findViewById<RobotoCalendarView>(R.id.id_calender_view).showDateTitle(true)
        findViewById<RobotoCalendarView>(R.id.id_calender_view).setRobotoCalendarListener(this)

        val timeZone: TimeZone = TimeZone.getDefault()
        // The zone's offset in force now, daylight saving included; a zone at UTC+5:30 gives the
        // id "+05:30", and UTC itself gives "Z".
        offsetId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            timeZone.toZoneId().getRules().getOffset(Instant.now()).id
        } else {
            DialogUtil.getCurrentTimezoneOffset()
        }

        findViewById<AppCompatTextView>(R.id.tv_current_date).text = CommonMethods.getCurrentDateString()
        // 231: schedules of the given day
        executeTask(231, getSchedule(CommonMethods.getFormattedCurrentDate()), this)
        currentTime = CommonMethods.getTimeFifteenMinutesAhead()
    }

    /**
     * Wraps only the saved session token; an absent token becomes an empty string through the
     * default, so the !! does not fail on a missing key.
     */
    private fun getDateParams(): notificationRequest {
        val token = Preferences.getData("SESSION_TOKEN", "")
        return notificationRequest(
            token!!
        )
    }

    /**
     * Builds the request for one day's schedules; dated is passed as given, in the pattern the
     * callers produce.
     */
    private fun getSchedule(dated: String?): ScheduleRequest {
        val token = Preferences.getData("SESSION_TOKEN", "")
        return ScheduleRequest(
            token!!,
            dated
        )
    }

    /**
     * Clears the list and refreshes the adapter first, so the previous day's rows vanish while the
     * new request is pending; reply 231 then appends into the emptied list.
     */
    override fun onDayClick(dateClicked: Date?) {
        schedulelist!!.clear()
        mAdapter?.notifyDataSetChanged()
        // The title shows day and short month name, for example "05 Mar", in the default locale;
        // the date sent to the server uses the numeric yyyy-MM-dd pattern.
        val dayTitle = SimpleDateFormat("dd MMM").format(dateClicked)
        findViewById<AppCompatTextView>(R.id.tv_current_date).text = dayTitle
        val dateToSend = SimpleDateFormat("yyyy-MM-dd").format(dateClicked)
        executeTask(
            231,
            getSchedule(dateToSend),
            this
        )
    }

    override fun onDayLongClick(dateClicked: Date?) {
    }

    override fun onRightButtonClick(currentCalendar: Calendar?) {
        // Calendar.MONTH counts from 0, so adding 1 stores January as 1 and December as 12.
        nMonth = currentCalendar!![Calendar.MONTH] + 1
    }

    override fun onLeftButtonClick(currentCalendar: Calendar?) {
        // Steps back one month once a month is known; the first press instead takes the calendar's
        // month plus 1.
        if (nMonth != 0)
            nMonth -= 1
        else
            nMonth = currentCalendar!![Calendar.MONTH] + 1

    }

    override fun onClick(v: View?) {
        // Compares view identity, so only the add-event button opens the dialog.
        if (v == findViewById<AppCompatButton>(R.id.fab_add_event)) {
            DialogForAddCheckIn()
        }
    }

    /**
     * Each call inflates a new dialog and fills it from the fields, which is how onActivityResult
     * reopens it with the picked place.
     */
    private fun DialogForAddCheckIn() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.dialogcheckin, null)
        val mBulder = AlertDialog.Builder(this).setView(mDialogView)
        mdialogBuilderInstance = mBulder.show()
        mdialogBuilderInstance!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mdialogBuilderInstance!!.setCancelable(true)


        //initialize widget
        val checkin_arrival_time = mdialogBuilderInstance!!.findViewById<View>(R.id.tv_checkin_arrival_time) as TextView
        val edit_location = mdialogBuilderInstance!!.findViewById<View>(R.id.edit_location) as AppCompatEditText
        val txt_date = mdialogBuilderInstance!!.findViewById<View>(R.id.txt_date) as AppCompatEditText
        val departureLabel = mdialogBuilderInstance!!.findViewById<View>(R.id.txt5) as TextView
        val edit_forgein_conslate = mdialogBuilderInstance!!.findViewById<View>(R.id.edit_forgein_conslate) as AppCompatEditText
        val tv_checkin_arrival_value = mdialogBuilderInstance!!.findViewById<View>(R.id.tv_checkin_arrival_value) as AppCompatEditText
        val tv_departure_time = mdialogBuilderInstance!!.findViewById<View>(R.id.tv_departure_time) as AppCompatEditText

        val cancel_dialog = mdialogBuilderInstance!!.findViewById<View>(R.id.cancel_dialog) as ImageView
        val tv_save = mdialogBuilderInstance!!.findViewById<View>(R.id.tv_save) as TextView

        // The consulate check runs before the location check, so when both names are non-blank,
        // location_name_param ends up holding the map name.
        if (!forgeign_consulteName!!.isBlank()) {
            edit_forgein_conslate.setText(forgeign_consulteName)
            location_name_param = forgeign_consulteName
        }
        if (!location_name!!.isBlank()) {
            edit_location.setText(location_name)
            location_name_param = location_name
        }


        // Closing the dialog clears location_name but not forgeign_consulteName, so a chosen
        // consulate is prefilled again the next time the dialog opens.
        cancel_dialog.setOnClickListener {
            location_name = ""
            txt_date.setText("")
            tv_departure_time.setText("")
            tv_checkin_arrival_value.setText("")
            mdialogBuilderInstance!!.dismiss()
        }

        tv_checkin_arrival_value.setOnClickListener {
            CommonMethods.picktime(tv_checkin_arrival_value, this)
        }

        tv_departure_time.setOnClickListener {
            CommonMethods.picktime(tv_departure_time, this)
        }

        checkin_arrival_time.text = getString(R.string.check_intime)

        // These fields are filled only by the date and time pickers, so the soft keyboard is kept
        // from appearing when they are tapped.
        txt_date.showSoftInputOnFocus = false
        tv_checkin_arrival_value.showSoftInputOnFocus = false
        tv_departure_time.showSoftInputOnFocus = false

        txt_date.setOnClickListener {
            CommonMethods.pickFutureDate(txt_date, this)
        }


        // Picking a consulate clears the map location field; onclick then closes the list and
        // opens PlaceListActivity with request code 2.
        edit_forgein_conslate.setOnClickListener {
            edit_location.setText("")
            dialogForeginConslateData()
        }
        // Dismisses this dialog while the map picker (request code 3) is open; onActivityResult
        // rebuilds it afterwards.
        edit_location.setOnClickListener {
            edit_forgein_conslate.setText("")
            val intent = Intent(this, HereMapPlacePickerActivity::class.java)
            intent.putExtra("", "Calender")
            startActivityForResult(intent, 3)
            mdialogBuilderInstance!!.dismiss()
        }
        // With a map place, departure stays empty, so a save for today always takes the
        // blank-departure branch.
        if (!location_name!!.isBlank()) {
            tv_departure_time.visibility = View.GONE
            departureLabel.visibility = View.GONE
        }

        // Checks run in order: a place, a date, an arrival time, and then for today only the time
        // rules. A date other than today is saved without any time check.
        tv_save.setOnClickListener {
            val today = CommonMethods.getCurrentDateOnly()

            if (edit_forgein_conslate.text.toString().isEmpty() && edit_location.text.toString().isEmpty()) {
                showToast("please select location or foreign consulate")
            } else if (txt_date.text.toString().isEmpty()) {
                showToast(getString(R.string.check_in_date))
            } else if (tv_checkin_arrival_value.text.toString().isEmpty()) {
                showToast(getString(R.string.check_in_time))
            } else if (txt_date.text.toString() == today) {
                // A blank departure means only the arrival time has to be checked, against
                // currentTime.
                if (tv_departure_time.text.toString().isBlank()) {

                    // a check-in today must not lie in the past
                    val isTimeValid = CommonMethods.compareToTime(
                        this,
                        currentTime.toString(),
                        tv_checkin_arrival_value.text.toString()
                    )
                    // A false result from compareToTime is treated as a rejected ordering, as the
                    // toasts on the false branches show.
                    if (!isTimeValid) {
                        showToast("time should be correct")
                    } else {
                        executeTask(
                            232,
                            getSaveScheduleData(
                                txt_date.text.toString(),
                                tv_checkin_arrival_value.text.toString(),
                                tv_departure_time.text.toString(),
                                offsetId
                            ), this
                        )
                        mdialogBuilderInstance!!.dismiss()
                        location_name = ""
                        txt_date.setText("")
                        tv_departure_time.setText("")
                        tv_checkin_arrival_value.setText("")
                        edit_forgein_conslate.setText("")

                    }
                } else if (!tv_checkin_arrival_value.text.toString().isBlank() && !tv_departure_time.text.toString().isBlank()) {
                    val departureAfterArrival = CommonMethods.compareToTime(
                        this,
                        tv_checkin_arrival_value.text.toString(),
                        tv_departure_time.text.toString()
                    )

                    if (departureAfterArrival && !CommonMethods.compareToTime(this, currentTime.toString(), tv_checkin_arrival_value.text.toString())) {
                        showToast("time should be correct")
                    } else if (departureAfterArrival) {
                        executeTask(
                            232,
                            getSaveScheduleData(
                                txt_date.text.toString(),
                                tv_checkin_arrival_value.text.toString(),
                                tv_departure_time.text.toString(),
                                offsetId
                            ), this
                        )
                        location_name = ""
                        edit_forgein_conslate.setText("")
                        txt_date.setText("")
                        tv_departure_time.setText("")
                        tv_checkin_arrival_value.setText("")
                        mdialogBuilderInstance!!.dismiss()
                        mdialogBuilderInstance!!.setCancelable(true)
                    } else {
                        showToast("departure time should be greater than arrival time!")
                    }
                } else {
                    executeTask(232, getSaveScheduleData(txt_date.text.toString(), tv_checkin_arrival_value.text.toString(), tv_departure_time.text.toString(), offsetId), this)
                    mdialogBuilderInstance!!.dismiss()
                    location_name = ""
                    txt_date.setText("")
                    edit_forgein_conslate.setText("")
                    tv_departure_time.setText("")
                    tv_checkin_arrival_value.setText("")
                }
            } else {
                executeTask(232, getSaveScheduleData(txt_date.text.toString(), tv_checkin_arrival_value.text.toString(), tv_departure_time.text.toString(), offsetId), this)
                mdialogBuilderInstance!!.dismiss()
                location_name = ""
                txt_date.setText("")
                tv_departure_time.setText("")
                tv_checkin_arrival_value.setText("")
                edit_forgein_conslate.setText("")
            }
        }
        mdialogBuilderInstance!!.show()
    }

    /**
     * lat and lng come from whichever picker returned last, and location_name_param must be
     * non-null here because of the !!.
     */
    private fun getSaveScheduleData(date: String, checkInTime: String, departureTime: String,offsetId: String?): saveScheduleRequest {
        val authToken = Preferences.getData("SESSION_TOKEN", "")

        return saveScheduleRequest(authToken, lat, lng, date, checkInTime, departureTime, location_name_param!!,offsetId)

    }


    /**
     * Each call creates a new Dialog and stores it in dialog, which onclick and onActivityResult
     * later dismiss.
     */
    private fun dialogForeginConslateData() {
        dialog = Dialog(this)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog!!.setContentView(R.layout.foreign_conslate_list)
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.setCancelable(true)
        dialog!!.show()

        val recycler_foreign_consulate = dialog!!.findViewById<View>(R.id.recycler_foreign_consulate) as RecyclerView

        linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        recycler_foreign_consulate.layoutManager = linearLayoutManager

        // A new adapter over the shared keyword list is built each time the dialog opens, so it
        // shows whatever reply 224 last loaded.
        recycler_foreign_consulate.adapter = AdapterForeignConsulate(keywordlist, listner!!)
    }

    private fun getparms(): ResendSosOtpRequest {
        val token = Preferences.getData("SESSION_TOKEN", "")
        return ResendSosOtpRequest(token)
    }

    /**
     * Dispatches each reply by the task code it was requested with; replies for codes not listed
     * are ignored here.
     */
    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)

        when (taskCode) {
            // foreign consulate keywords
            224 -> {
                val res: KeywordResponse = parseJson(response.string(), KeywordResponse::class.java) as KeywordResponse
                // Replaces rather than appends, so a repeated 224 reply does not duplicate
                // consulates.
                if (keywordlist.size > 0) {
                    keywordlist.clear()
                }
                keywordlist.addAll(res.responseData!!.keywordData!!)
            }

            // schedules of a day
            231 -> {
                val res: GetScheduleResponse = parseJson(response.string(), GetScheduleResponse::class.java) as GetScheduleResponse
                // Appends, so the caller has to clear the list beforehand. onDayClick and a
                // successful save do this; the first load in onCreate starts from an empty list.
                schedulelist!!.addAll(res.responseData!!.schedule!!)

                if (schedulelist!!.size > 0) {
                    findViewById<AppCompatTextView>(R.id.tv_no_data_found).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.default_search).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_current_date).visibility = View.VISIBLE


                    // A new layout manager and adapter are attached on every non-empty reply, so
                    // the view is rebuilt over the current list.
                    linearLayoutManager = LinearLayoutManager(this)
                    linearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
                    findViewById<RecyclerView>(R.id.rcyclerview_my_event).layoutManager = linearLayoutManager

                    mAdapter = ScheduleAdapter(this, schedulelist)
                    findViewById<RecyclerView>(R.id.rcyclerview_my_event).adapter = mAdapter
                } else {
                    // An empty day shows the placeholder image and text and hides the date title.
                    findViewById<AppCompatTextView>(R.id.tv_no_data_found).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.default_search).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_current_date).visibility = View.GONE
                }
            }

            // schedule saved
            232 -> {
                val res: BaseResponse = parseJson(response.string(), BaseResponse::class.java) as BaseResponse
                // Only a status of 1 triggers the toast and reloads; any other status leaves the
                // screen unchanged and shows nothing.
                if (res.responseStatus == 1) {
                    showToast(res.responseMsgCode)
                    // Clears before request 231 so the reload for today replaces the rows instead
                    // of adding to them; the calendar then returns to today's list even if another
                    // day was selected.
                    if (schedulelist!!.size > 0) {
                        schedulelist!!.clear()
                        mAdapter?.notifyDataSetChanged()
                    }

                    executeTask(
                        231,
                        getSchedule(CommonMethods.getFormattedCurrentDate()),
                        this
                    )

                    executeTask(
                        233,
                        getDateParams(),
                        this
                    )
                }
            }

            // dates that have schedules
            233 -> {
                val res: calenderDateResponse = parseJson(response.string(), calenderDateResponse::class.java) as calenderDateResponse

                // Each server date is converted to the yyyy-MM-dd text that setDotsOnCalender
                // parses.
                for (i in res.responseData!!.schedule) {

                    val updatedDate = CommonMethods.getConvertedDate(i!!.date)
                    dateList.add(updatedDate)
                }

                setDotsOnCalender(dateList)
            }
        }
    }

    /**
     * Marks each listed day on the calendar view with the first circle image. A ParseException on
     * one entry ends the loop there, so later dates in the list stay unmarked.
     */
    private fun setDotsOnCalender(dateList: ArrayList<String>) {
        try {
            val calendarView = findViewById<RobotoCalendarView>(R.id.id_calender_view)

            for (date in dateList) {
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                val parsedDate = simpleDateFormat.parse(date)
                val time = parsedDate.time

                val cal = Calendar.getInstance()
                // Seeded with the date's milliseconds, so the same date always produces the same
                // sequence.
                val random = Random(time)

                // nextInt(1) is always 0, so every date gets the first marker
                val randomNumber = random.nextInt(1)
                // cal is set to a day in the current month, but it is only used on the
                // markCircleImage2 branch, which randomNumber never selects.
                val randomDay = random.nextInt(cal.getActualMaximum(Calendar.DAY_OF_MONTH))
                cal[Calendar.DAY_OF_MONTH] = randomDay
                if (randomNumber == 0) {
                    calendarView.markCircleImage1(parsedDate)
                } else if (randomNumber == 1) {
                    calendarView.markCircleImage2(cal.time)
                }
            }


        } catch (e: ParseException) {
            e.printStackTrace()
        }


    }


    /**
     * Called by the consulate adapter with the tapped entry; the name is passed as "type" to the
     * list screen, and its result returns with request code 2.
     */
    override fun onclick(name: String, image: String) {
        dialog?.dismiss()
        val intent = Intent(this, PlaceListActivity::class.java)
        intent.putExtra("type", name)
        startActivityForResult(intent, 2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any picker result closes both dialogs first, so the add dialog can be rebuilt fresh
        // below; a result that is not OK leaves them closed.
        if (mdialogBuilderInstance!!.isShowing) {
            dialog!!.dismiss()
            mdialogBuilderInstance!!.dismiss()
        }
        // A consulate pick stores its name and coordinates and clears the map name, so the
        // reopened dialog shows the consulate and keeps the departure inputs.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            forgeign_consulteName = data!!.getStringExtra("name")
            lat = data.getStringExtra("lat")
            lng = data.getStringExtra("lng")
            location_name = ""
            DialogForAddCheckIn()
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // a blank picked name keeps the previous location
            if (!(data!!.getStringExtra("name") != null && data.getStringExtra("name")!!.isBlank())) {
                location_name = data.getStringExtra("name")
                lat = data.getStringExtra("lat")
                lng = data.getStringExtra("lng")
                forgeign_consulteName = ""
            }

            DialogForAddCheckIn()
        }
    }
}
