/*
 * Collects the app's shared helpers: date and time formatting and parsing with SimpleDateFormat
 * and java.time, picker dialogs that write the chosen value into a given field, input checks,
 * toasts, alerts and a progress dialog, country detection from SIM, network or locale, bitmap
 * loading and a JobScheduler trigger. Most helpers sit in the companion object and are called
 * statically. Calls depend on one shared field, dialog, which GetDialog fills and dismissDialog
 * reads, so those two must run in that order. Alert helpers report button presses back through
 * DialogCallBack with the caller's code. SimpleDateFormat helpers use the device's default time
 * zone and locale.
 */
package com.app.activatelocate.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import com.app.activatelocate.R
import com.app.activatelocate.service.LocationUpdateTask.TestJobService
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.sql.Time
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref

/**
 * Only pickFutureDate(EditText) and hmsTimeFormatter need an instance; every other helper is in
 * the companion object.
 */
class CommonMethods {

    /**
     * Opens a date picker starting at today and writes the choice as year-month-day without zero
     * padding. The picker's month is zero-based, hence the +1, so month index 0 and day 5 give
     * "Y-1-5". context must be non-null.
     */
    fun pickFutureDate(tv: EditText, context: Context?) {
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)

        val dpd = DatePickerDialog.OnDateSetListener { _: DatePicker?, year1: Int, monthOfYear: Int, dayOfMonth: Int -> tv.setText("$year1-${monthOfYear + 1}-$dayOfMonth") }
        val tpd = DatePickerDialog(context!!, dpd, year, month, day)

        // The minimum is one second before now, so today stays selectable while earlier days are
        // blocked.
        tpd.datePicker.minDate = System.currentTimeMillis() - 1000

        tpd.show()
    }

    /**
     * Splits a millisecond duration into hours, leftover minutes and leftover seconds: 3,725,000
     * ms gives 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s, so "01:02:05". Hours are not capped, so
     * 360,000,000 ms prints "100:00:00". Leftover milliseconds are dropped.
     */
    fun hmsTimeFormatter(milliSeconds: Long): String {
        return String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds))
        )
    }

    companion object {
        /**
         * A single progress dialog shared by every caller; GetDialog replaces it, and
         * dismissDialog acts on whichever instance was stored last.
         */
        var dialog: ProgressDialog? = null

        /**
         * Asks JobScheduler to run TestJobService once, between one and three seconds from now.
         * The job ID is fixed at 0, so scheduling again replaces any pending job with that ID.
         */
        @JvmStatic
        fun scheduleJob(context: Context) {
            val myJobInfo = JobInfo.Builder(0,
                    ComponentName(context, TestJobService::class.java))
            myJobInfo.setMinimumLatency(1000)  //used to execute task with a delay
            myJobInfo.setOverrideDeadline(3000) //used to execute maximum time interval
            val jobScheduler = context.getSystemService(JobScheduler::class.java)
            jobScheduler.schedule(myJobInfo.build())

        }


        @SuppressLint("SimpleDateFormat")
        var dateFormat: SimpleDateFormat = SimpleDateFormat("")


        /**
         * Returns the trimmed text of the field, or "" when the field or its text is null, so
         * callers never get null.
         */
        fun getText(editText: EditText?): String {
            return if (editText != null) {
                editText.text?.toString()?.trim()?.let {
                    it
                } ?: run {
                    ""
                }
            } else ""
        }

        /**
         * Builds a "yyyy-MM-dd HH:mm:ss.SSS"-shaped timestamp from a default-zone calendar.
         * Calendar months run 0–11, hence the +1. Every field is zero-padded, and milliseconds get
         * three digits, so 7 ms prints "007".
         */
        fun getCurrentDateTime(): String {
            val mCurrentCalendar: Calendar

            mCurrentCalendar = Calendar.getInstance(getCurrentTimeZone())

            val year = String.format("%02d", mCurrentCalendar.get(Calendar.YEAR))
            val month = String.format("%02d", mCurrentCalendar.get(Calendar.MONTH) + 1)
            val day = String.format("%02d", mCurrentCalendar.get(Calendar.DATE))

            val hour = String.format("%02d", mCurrentCalendar.get(Calendar.HOUR_OF_DAY))
            val min = String.format("%02d", mCurrentCalendar.get(Calendar.MINUTE))
            val sec = String.format("%02d", mCurrentCalendar.get(Calendar.SECOND))
            val milsec = String.format("%03d", mCurrentCalendar.get(Calendar.MILLISECOND))  //for millisecond

            return year + "-" + month + "-" + day + " " + hour + ":" + min + ":" + sec + "." + milsec
        }

        /**
         * Read on each call, so getCurrentDateTime follows any change to the default zone.
         */
        fun getCurrentTimeZone(): TimeZone {
            return TimeZone.getDefault()
        }

        /**
         * Switches the field between visible and masked password input and keeps the toggle label
         * in step. The tag "0" goes with "Hide" (text visible) and "1" with "Show" (text masked),
         * so a click handler can read the tag to pick the next state.
         */
        fun changePasswordTypeDynamically(editText: EditText, isShow: Boolean, textView: TextView) {
            if (isShow) {
                //Show password
                editText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_TEXT_VARIATION_PASSWORD
                textView.tag = "0"
                textView.text = "Hide"
            } else {
                //Hide password
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                textView.tag = "1"
                textView.text = "Show"
            }
            // Puts the cursor back at the end of the text after the input type changes.
            editText.setSelection(editText.getText().length)
        }

        /**
         * Null and empty both become ""; any other value is returned as its string.
         */
        fun returnNotnullString(value: String?): String = if (TextUtils.isEmpty(value)) "" else value.toString()

        /**
         * Accepts only strings made entirely of two or more digits, because matches() must consume
         * the whole input: "12" and "123456" pass, while "1" and "12a" fail. With
         * UNICODE_CHARACTER_CLASS, digits from other scripts count too.
         */
        fun isValidPinCode(hex: String?): Boolean {
            val pattern = "^\\p{Digit}{2,}"
            val p = Pattern.compile(pattern, Pattern.UNICODE_CHARACTER_CLASS)
            val m = p.matcher(hex)
            return m.matches()
        }

        /**
         * Method for hiding Keyboard
         */
        fun hideKeyboard(ctx: Context) {
            // ctx must be an Activity; any other Context makes the cast throw. When nothing has
            // focus there is no window token, so the method returns without doing anything.
            val inputManager = ctx.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

            val v = (ctx as Activity).currentFocus
                    ?: return
            inputManager.hideSoftInputFromWindow(v.windowToken, 0)

        }


        fun showLongToast(context: Context?, message: String?) {
            val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)

            toast.show()

        }

        /**
         * Shows the message with Toast.LENGTH_LONG, the same duration showLongToast uses.
         */
        fun showShortToast(context: Context?, message: String?) {
            val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)

            toast.show()

        }

        /**
         * Formats the current time on a 12-hour clock with no AM/PM marker, so 14:05 and 02:05
         * both print "02:05".
         */
        fun getCurrentTime(): String {
            val calendar = Calendar.getInstance()
            System.out.println(" Current time 1=>" + calendar.time)
            val df = SimpleDateFormat("hh:mm")
            val formattedDate = df.format(calendar.time)
            Log.d("Current Date:- ", formattedDate)
            return formattedDate
        }

        /**
         * Adds 15 minutes through Calendar.add, so the hour and day roll over as needed: 23:50
         * gives "12:05 AM". The AM/PM text follows the default locale.
         */
        fun getTimeFifteenMinutesAhead(): String {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.MINUTE, 15)
            System.out.println("Current time 2=> " + calendar.time)
            val df = SimpleDateFormat("hh:mm a")
            val formattedDate = df.format(calendar.time)
            Log.d("Current Date:- ", formattedDate)
            return formattedDate
        }

        /**
         * Formatting to "HH:mm:ss" and parsing the result back drops the date. The returned Time
         * therefore holds only the time of day, placed on the epoch day in the default zone, so
         * 14:05:09 now becomes 14:05:09 on that day. The parse only ever reads text this method
         * has just written.
         */
        @SuppressLint("SimpleDateFormat")
        @Throws(ParseException::class)
        fun getCurrentTime24Format(): Date {
            val calendar = Calendar.getInstance()
            System.out.println("Current time 3=> " + calendar.time)

            val df = SimpleDateFormat("HH:mm:ss")
            val formattedDate = df.format(calendar.time)

            val re_format = SimpleDateFormat("HH:mm:ss")
            val requiredString = re_format.parse(formattedDate)
            return Time(requiredString!!.time)
        }


        fun isEmailValid(Email: String): Boolean {
            val EMAIL_PATTERN: String = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}\$"

            val pattern: Pattern
            val matcher: Matcher

            pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE)
            matcher = pattern.matcher(Email)
            return matcher.matches()
        }

        /**
         * Text that is only whitespace counts as empty. Any view that is not a TextView (EditText
         * is one) returns true.
         */
        fun isEmpty(view: View): Boolean {
            return when {
                view is EditText -> {
                    TextUtils.isEmpty(view.text.toString().trim())
                }
                view is TextView -> {
                    TextUtils.isEmpty(view.text.toString().trim())
                }
                else -> {
                    true
                }
            }
        }

        /**
         * Uses the same pattern and flags as isEmailValid, for a nullable argument.
         */
        fun validateEmail(inputStr: String?): Boolean {
            val EMAIL_PATTERN: String = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"

            val pattern: Pattern
            val matcher: Matcher

            pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE)
            matcher = pattern.matcher(inputStr)
            return matcher.matches()
        }


        /**
         * Creates and shows a new ProgressDialog and stores it in the shared dialog field. A
         * dialog already in the field is only unlinked, not dismissed, so dismissDialog can no
         * longer reach it.
         */
        fun GetDialog(activity: Context?, headerText: String?, message: String?): ProgressDialog? {
            if (dialog != null)
                dialog = null

            dialog = ProgressDialog(activity)
            dialog!!.setTitle(headerText)
            dialog!!.setMessage(message)
            dialog!!.show()

            return dialog
        }

        /**
         * Must follow GetDialog: while the field is still null, the !! throws
         * NullPointerException.
         */
        fun dismissDialog() {
            dialog!!.dismiss()

        }

        /**
         * Colours the whole message red with a span from index 0 to its length, sets it as the
         * field's error and moves focus to the field.
         */
        fun errormessageon_Edittext(message: String, view: EditText) {
            val colour = Color.parseColor("#ff0000")
            val fgcspan = ForegroundColorSpan(colour)
            val ssbuilder = SpannableStringBuilder(message)
            ssbuilder.setSpan(fgcspan, 0, message.length, 0)
            view.error = ssbuilder
            view.requestFocus()
        }

        /**
         * Today's date in the default zone as "yyyy-MM-dd".
         */
        fun getFormattedCurrentDate(): String {
            @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("yyyy-MM-dd")
            return sdf.format(Date())
        }

        /**
         * Strips repeated copies of value from both ends, one character per match: "--abc--" with
         * "-" becomes "abc", and "---" becomes "". A null value throws inside the try, so the
         * input comes back unchanged. An empty value matches every string, so characters are
         * deleted until deleteCharAt fails, and the empty result is returned.
         */
        fun custTtrim(str: String, value: String?): String {
            var string = str
            try {
                val builder = StringBuilder(string)
                while (string.startsWith(value!!)) {
                    string = builder.deleteCharAt(0).toString()
                }
                // builder and string stay identical, so string.length − 1 is the index of the
                // builder's last character.
                while (string.endsWith(value)) {
                    string = builder.deleteCharAt(string.length - 1).toString()
                }
                return string
            } catch (e: Exception) {
                return string
            }
        }

        //snackbar
        fun showSnackBar(viewGroup: ViewGroup?, context: Context?, message: String?) {
            // Both viewGroup and message must be non-null, or the !! throws.
            val snackbar = Snackbar.make(viewGroup!!, message!!, Snackbar.LENGTH_LONG)
            snackbar.show()
        }


        fun getLinearLayoutParams(width: Int, height: Int): LinearLayout.LayoutParams? {
            return LinearLayout.LayoutParams(width, height);
        }

        /**
         * A one-button alert; Ok only closes it and reports nothing back.
         */
        fun showAlert(context: Context?, title: String?, string: String?) {
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setTitle(title)
            alertDialogBuilder
                    .setMessage(string)
                    .setPositiveButton("Ok") { dialog: DialogInterface, id: Int ->
                        dialog.dismiss()
                    }
            alertDialogBuilder.show()
        }

        /**
         * A two-button alert that reports the choice through ref and passes back code (0 when
         * omitted), so one callback can tell several dialogs apart. context must be non-null,
         * because the button labels come from its string resources.
         */
        fun showAlert(context: Context?, title: String?, string: String?, ref: DialogCallBack, code: Int = 0) {

            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setTitle(title)
            alertDialogBuilder
                    .setMessage(string)
                    .setPositiveButton(context!!.getString(R.string.ok)) { dialog: DialogInterface, id: Int ->
                        ref.onDialogOkay(code)
                    }.setNegativeButton(context.getString(R.string.cancel)) { dialog: DialogInterface, id: Int ->
                        ref.onDialogCancel(code)
                    }
            alertDialogBuilder.show()
        }

        /**
         * A non-cancelable, single-button dialog: the back press and outside taps do nothing, so
         * the only way out is "Upgrade Account", which calls onDialogOkay with code.
         * onDialogCancel is never called from here.
         */
        fun showAlertUpgradeAccount(context: Context?, title: String?, string: String?, ref: DialogCallBack, code: Int = 0) {

            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setTitle(title)
            alertDialogBuilder.setMessage(string)
            alertDialogBuilder.setCancelable(false)
                    .setPositiveButton("Upgrade Account") { dialog: DialogInterface, id: Int ->
                        ref.onDialogOkay(code)
                    }
            alertDialogBuilder.show()
        }

        /**
         * Uses the platform email pattern; null or empty input returns false before any matching.
         */
        fun isValidEmail(email: String?): Boolean {
            return !(TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches())
        }

        /**
         * dob copies today's clock with the given year, month and day. age is the difference in
         * years, less one if this year's birthday has not yet come. Example: today is month 5, day
         * 10, and the birth was month 5, day 11 thirty years ago, so 30 − 1 = 29. A future birth
         * date makes require throw IllegalArgumentException.
         */
        fun getAge(month: Int, day: Int, _year: Int): Int {
            var age: Int
            val today = GregorianCalendar()
            val year = today[Calendar.YEAR]
            val cMonth = today[Calendar.MONTH]
            val cDay = today[Calendar.DATE]

            val dob = GregorianCalendar()
            dob[_year, month] = day // Note month is zero based!

            age = year - dob[Calendar.YEAR]

            if (cMonth < dob[Calendar.MONTH] || cMonth == dob[Calendar.MONTH] && cDay < dob[Calendar.DATE]) {
                age--
            }
            require(age >= 0) { "Age < 0" }
            return age;
        }

        /**
         * Reorders "dd/MM/yyyy" into "MM-dd-yyyy", so "07/03/YYYY" becomes "03-07-YYYY". When
         * parsing fails, the stack trace is printed and the input is returned unchanged.
         */
        fun changeDateFormat(date: String?): String? {
            var date = date
            val inputFormat = SimpleDateFormat("dd/MM/yyyy")
            val outputFormat = SimpleDateFormat("MM-dd-yyyy")
            try {
                val inputText = inputFormat.parse(date)
                date = outputFormat.format(inputText)

            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return date;
        }

        /**
         * Reads only the calendar date of an ISO-style timestamp. 'Z' is matched as a literal, so
         * no zone shift happens and the date written in the string is the one returned. A string
         * that does not match the pattern makes LocalDate.parse throw DateTimeParseException.
         */
        fun changDateFormatt(datestring: String?): String {
            val inputFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
            val outputFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH)
            val date = LocalDate.parse(datestring, inputFormat)
            return outputFormat.format(date)
        }


        /**
         * Parses and formats in the same default zone, so the date part of the input survives
         * unchanged; the trailing Z is a literal and applies no UTC offset. If parsing fails, the
         * original string is returned.
         */
        fun formatDate(dateString: String): String {
            var format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            val newDate: Date?
            newDate = try {
                format.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
                null
            }

            format = SimpleDateFormat("yyyy-MM-dd")
            val date = if (newDate == null) dateString else format.format(newDate)
            Log.i("DATE", date.toString() + "")
            return date
        }


        /**
         * Returns the country ISO code that TelephonyManager reports for the SIM, in upper case.
         */
        fun getCountryDialCode(activity: Context): String {
            val teleMngr = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            return teleMngr.simCountryIso.uppercase(Locale.getDefault())
        }

        /**
         * Runs a synchronous Geocoder lookup for at most one result in English and returns only
         * that result's country name, or null when the list is empty. A null list makes the !!
         * throw, and lookup failures surface as IOException.
         */
        @Throws(IOException::class)
        fun getAddressFromLocation(activity: Context, lat: Double, long: Double): String? {
            val geocoder = Geocoder(activity, Locale.ENGLISH)
            val list = geocoder.getFromLocation(lat, long, 1)
            if (list!!.isNotEmpty()) {
                return list[0].countryName.toString()

            } else {
                return null
            }
        }

        /**
         * Tries sources in order and accepts each only when it is exactly two characters long: the
         * SIM country ISO, then getCDMACountryIso for CDMA phones or the network country for
         * others, then the first configured locale's country, and finally "us". Every accepted
         * value is lowercased. Example: a GSM phone with no usable SIM code and network "de" gives
         * "de"; a CDMA operator starting 310 maps to "US" and is returned as "us".
         */
        fun getDeviceCountryCode(context: Context): String? {
            var countryCode: String? = "us"
            val tm: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val countryId: String? = tm.simCountryIso
            if (countryId != null && countryId.length == 2) {
                countryCode = countryId.lowercase(Locale.getDefault())
                return countryCode
            } else if (tm.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                //special case for CDMA Devices
                countryCode = getCDMACountryIso()
            } else {
                //just network country
                countryCode = tm.networkCountryIso
            }
            if (countryCode != null && countryCode.length == 2) {
                countryCode = countryCode.lowercase(Locale.getDefault())
            } else {
                //System default
                countryCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    context.resources.configuration.locales.get(0).country
                else
                    context.resources.configuration.locale.country

                countryCode = if (countryCode != null && countryCode.length == 2) countryCode.lowercase(Locale.getDefault()) else "us"
            }
            return countryCode
        }

        /**
         * Reads the home operator through reflection on a system class. Any of the caught
         * reflection failures, a null property, or one shorter than three characters, returns null.
         */
        private fun getCDMACountryIso(): String? {
            try {
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getMethod("get", String::class.java)
                val homeOperator = get.invoke(c, "ro.cdma.home.operator.numeric") as String
                var IsoCode: String? = null
                // The first three characters, parsed as an integer, select the two-letter code
                // below; any value not in the table leaves IsoCode null.
                val MCC = homeOperator.substring(0, 3).toInt()
                when (MCC) {
                    330 -> IsoCode = "PR"
                    310, 311, 312, 316 -> IsoCode = "US"
                    283 -> IsoCode = "AM"
                    460 -> IsoCode = "CN"
                    455 -> IsoCode = "MO"
                    414 -> IsoCode = "MM"
                    619 -> IsoCode = "SL"
                    450 -> IsoCode = "KR"
                    634 -> IsoCode = "SD"
                    434 -> IsoCode = "UZ"
                    232 -> IsoCode = "AT"
                    204 -> IsoCode = "NL"
                    262 -> IsoCode = "DE"
                    247 -> IsoCode = "LV"
                    255 -> IsoCode = "UA"
                }
                return IsoCode
            } catch (e: ClassNotFoundException) {
                return null
            } catch (e: NoSuchMethodException) {
                return null
            } catch (e: IllegalAccessException) {
                return null
            } catch (e: InvocationTargetException) {
                return null
            } catch (npe: NullPointerException) {
                return null
            } catch (e: StringIndexOutOfBoundsException) {
                return null
            }
        }


        /**
         * An unrestricted date picker starting at today. It writes year-month-day unpadded, with
         * the zero-based month shifted by one, in the same format as the instance pickFutureDate.
         * context must be non-null.
         */
        fun pickdate(tv: EditText, context: Context?) {
            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)
            val dpd = DatePickerDialog(context!!, DatePickerDialog.OnDateSetListener { _, year1, monthOfYear, dayOfMonth ->
                tv.setText("$year1-${monthOfYear + 1}-$dayOfMonth")
            }, year, month, day)
            dpd.show()
        }

        /**
         * Opens a 12-hour picker (false means no 24-hour view) at the current time and writes the
         * choice as "hh:mm a", so 14:05 becomes "02:05 PM".
         */
        fun picktime(tv: EditText, context: Context?) {
            val cal = Calendar.getInstance()
            val hour = cal.get(Calendar.HOUR_OF_DAY)
            val min = cal.get(Calendar.MINUTE)
            val tpd: TimePickerDialog = TimePickerDialog(context, object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                    val selected = Calendar.getInstance()
                    selected.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    selected.set(Calendar.MINUTE, minute)
                    tv.setText(SimpleDateFormat("hh:mm a").format(selected.time))
                }
            }, hour, min, false)
            tpd.show()
        }

        /**
         * The same 12-hour picker as picktime, but the chosen time is checked against now before
         * it is written; after a rejection the field keeps its previous text.
         */
        fun RemovePastpicktime(tv: EditText, context: Context?) {
            val cal = Calendar.getInstance()
            val hour = cal.get(Calendar.HOUR_OF_DAY)
            val min = cal.get(Calendar.MINUTE)
            val tpd: TimePickerDialog = TimePickerDialog(context, object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                    // selected keeps today's date, so a time earlier today counts as past and does
                    // not roll over to tomorrow.
                    val selected = Calendar.getInstance()
                    selected.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    selected.set(Calendar.MINUTE, minute)
                    // A time earlier than now is not accepted
                    if (selected.before(Calendar.getInstance())) {
                        showShortToast(context, "Please select a future time")
                    } else {
                        tv.setText(SimpleDateFormat("hh:mm a").format(selected.time))
                    }
                }
            }, hour, min, false)
            tpd.show()
        }

        /**
         * Behaves the same as picktime: starts at the current time, uses the 12-hour view and
         * writes "hh:mm a".
         */
        fun FromTimePicker(tv: EditText, context: Context?) {
            val cal = Calendar.getInstance()
            val hour = cal.get(Calendar.HOUR_OF_DAY)
            val min = cal.get(Calendar.MINUTE)
            val tpd: TimePickerDialog = TimePickerDialog(context, object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                    val selected = Calendar.getInstance()
                    selected.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    selected.set(Calendar.MINUTE, minute)
                    tv.setText(SimpleDateFormat("hh:mm a").format(selected.time))
                }
            }, hour, min, false)

            tpd.show()
        }


        /**
         * Downloads the image at the given address and decodes it; null on failure.
         */
        fun getBitmapFromURL(src: String?): Bitmap? {
            val url: URL?
            var myBitmap: Bitmap? = null

            // Network I/O runs on the calling thread, so the caller must be off the main thread.
            // Any IOException, including a malformed address, is swallowed and leaves null;
            // BitmapFactory also returns null for data it cannot decode.
            try {
                url = URL(src)
                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                myBitmap = BitmapFactory.decodeStream(input)
            } catch (e: IOException) {
            }

            return myBitmap
        }

        /**
         * Picasso delivers to the Target through callbacks, and this method returns whatever the
         * ref holds when into() returns. That is a bitmap only if onBitmapLoaded has already run
         * by then, otherwise null. onBitmapFailed and onPrepareLoad leave the ref untouched.
         */
        fun getBitmapFromURLWithPicasso(src: String?): Bitmap? {
            val bitmapobjectRef = Ref.ObjectRef<Bitmap?>()
            Picasso.get().load(src).into(object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    bitmapobjectRef.element = bitmap
                }

                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                }
            })
            return bitmapobjectRef.element
        }


        /**
         * Treats the string as epoch milliseconds and prints the local clock time on a 12-hour
         * clock; "0" in a UTC zone prints "12:00 AM". A non-numeric string throws
         * NumberFormatException, and null throws at the !!.
         */
        @SuppressLint("SimpleDateFormat")
        fun convertTimestamp(timestamp: String?): String {
            val sdf: SimpleDateFormat = SimpleDateFormat("hh:mm aa")
            val netDate: Date = Date(timestamp!!.toLong())
            return sdf.format(netDate)
        }

        /**
         * The same conversion as convertTimestamp, with a two-digit-year date in front: "dd-MM-yy
         * hh:mm aa".
         */
        @SuppressLint("SimpleDateFormat")
        fun convertTimestampToDate(timestamp: String?): String {
            val sdf: SimpleDateFormat = SimpleDateFormat("dd-MM-yy hh:mm aa")
            val netDate: Date = Date(timestamp!!.toLong())
            return sdf.format(netDate)
        }

        /**
         * Removes a single trailing comma only: "a,b,," becomes "a,b,". Null and empty strings
         * pass through.
         */
        fun removeLastComma(str: String?): String? {
            var str: String? = str
            if (str != null && str.length > 0 && str.get(str.length - 1) == ',') {
                str = str.substring(0, str.length - 1)
            }
            Log.d("String is String", str ?: "")
            return str
        }

        /**
         * Parses a 12-hour time such as "02:05 PM" into a Date on the epoch day in the default
         * zone. When the text does not fit, it prints the stack trace and returns null.
         */
        @SuppressLint("SimpleDateFormat")
        fun getTime(sTime: String?): Date? {
            val sdf: SimpleDateFormat = SimpleDateFormat("hh:mm aa")
            var d: Date? = null
            try {
                d = sdf.parse(sTime)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return d
        }


        /**
         * Day and abbreviated month name in the default locale.
         */
        fun getCurrentDateString(): String {
            val calendar = Calendar.getInstance()
            val df = SimpleDateFormat("dd MMM")

            val formattedDate = df.format(calendar.time)
            Log.d("Current Date:- ", formattedDate)
            return formattedDate
        }

        fun getCurrentDateOnly(): String {
            val calendar = Calendar.getInstance()
            val df = SimpleDateFormat("yyyy-MM-dd")
            val formattedDate = df.format(calendar.time)
            Log.d("Current Date:- ", formattedDate)
            return formattedDate
        }

        fun getCurrentDate(): Date {
            val calendar = Calendar.getInstance()
            return calendar.time
        }

        /**
         * Calendar.add clamps the day when the earlier month is shorter, so day 31 after a 30-day
         * month becomes day 30.
         */
        fun getMonthEarlierDate(): Date {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.MONTH, -1);
            return calendar.time
        }


        /**
         * Formats the given date as "yyyy-MM-dd" in the default zone.
         */
        fun getDateString(mydate: Date?): String {
            @SuppressLint("SimpleDateFormat") val df = SimpleDateFormat("yyyy-MM-dd")
            return df.format(mydate)
        }

        /**
         * Current local date and time with a 24-hour clock.
         */
        @SuppressLint("SimpleDateFormat")
        fun getDateAndTime(): String {
            val calendar = Calendar.getInstance()
            System.out.println("Current time => " + calendar.time)
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val formattedDate = df.format(calendar.time)
            Log.d("Current Date:- ", formattedDate)
            return formattedDate
        }

        /**
         * Parses "yyyy-MM-dd'T'HH:mm:ss" and keeps only the date. DateFormat.parse need not
         * consume the whole text, so trailing milliseconds or a zone suffix are ignored.
         * Unparseable input throws ParseException.
         */
        @SuppressLint("SimpleDateFormat")
        @Throws(ParseException::class)
        fun getConvertedDate(oldDate: String?): String {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val outputFormat = SimpleDateFormat("yyyy-MM-dd")
            val date = inputFormat.parse(oldDate)
            return outputFormat.format(date)
        }

        /**
         * Rewrites input in the millisecond-and-literal-Z pattern as "HH:mm yyyy-MM-dd" in the
         * default zone; the literal Z applies no offset. Input that does not match throws
         * ParseException.
         */
        @SuppressLint("SimpleDateFormat")
        fun getConvertedDateTime(oldDate: String): String {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            val outputFormat = SimpleDateFormat("HH:mm yyyy-MM-dd")
            val date = inputFormat.parse(oldDate)
            return outputFormat.format(date)
        }

        fun convertBooleanToInt(isChecked: Boolean): Int {
            return if (isChecked) 1 else 0;
        }

        /**
         * Only 1 maps to true; 2 or −1 give false, so this pair round-trips only 0 and 1.
         */
        fun convertIntToBoolean(isChecked: Int): Boolean {
            return isChecked == 1
        }


        /*
        * get current time zone
        * */
        fun getTimeZone(): String {
            // Returns the zone's ID string, whereas getCurrentTimeZone returns the TimeZone
            // object.
            return TimeZone.getDefault().id
        }

        /**
         * For each signing certificate of the named package, logs the Base64 form of its "SHA"
         * digest. Errors are logged and never thrown; activity only supplies the PackageManager.
         */
        fun hashKey(activity: AppBaseActivity) {
            // Print out the key hash
            try {
                val info = activity.packageManager.getPackageInfo(
                        "com.appyPie.iClick",
                        PackageManager.GET_SIGNATURES

                )
                for (signature in info.signatures) {
                    val md = MessageDigest.getInstance("SHA")
                    md.update(signature.toByteArray())
                    Log.e("hash key", String(Base64.encode(md.digest(), 0)))
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("name not found", e.toString())
            } catch (e: NoSuchAlgorithmException) {
                Log.e("no such an algorithm", e.toString())
            } catch (e: java.lang.Exception) {
                Log.e("exception", e.toString())
            }
        }

        /**
         * Whole minutes of the duration with one space on each side: 125,000 ms gives " 2 ", and
         * the leftover seconds are dropped. The second String.format gets a string with no format
         * specifiers and returns it unchanged.
         */
        fun getformattime(milliSeconds: Long): String {
            val d = TimeUnit.MILLISECONDS.toMinutes(milliSeconds)

            val formattedDate = String.format(" %d ", d)
            return String.format(formattedDate)
        }

        /**
         * Straight-line distance in metres from Location.distanceTo, truncated to Int, so 152.9 m
         * gives 152. clat and clng must be non-null.
         */
        fun getDistanceFromTwoLocation(clat: Double?, clng: Double?, lat: Double, lng: Double): Int {
            val bLoc = Location("")
            bLoc.setLatitude(clat!!)
            bLoc.setLongitude(clng!!)

            val mLoc = Location("")
            mLoc.setLatitude(lat)
            mLoc.setLongitude(lng)
            return bLoc.distanceTo(mLoc).toInt()
        }

        /**
         * Has the same limit as the instance pickFutureDate (today or later), but the choice is
         * parsed and reformatted, so its fields are zero-padded: "Y-1-5" becomes "Y-01-05".
         */
        public fun pickFutureDate(validTo: AppCompatEditText, activity: Context) {
            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)

            val dpd = DatePickerDialog.OnDateSetListener { _: DatePicker?, year1: Int, monthOfYear: Int, dayOfMonth: Int ->

                val strCurrentDate = "$year1-${monthOfYear + 1}-$dayOfMonth"
                var newDate: Date? = null
                val format = SimpleDateFormat("yyyy-MM-dd")
                newDate = try {
                    format.parse(strCurrentDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                    null
                }
                val s = SimpleDateFormat("yyyy-MM-dd").format(newDate)
                validTo.setText(s)
            }
            val tpd = DatePickerDialog(activity, dpd, year, month, day)
            tpd.datePicker.minDate = System.currentTimeMillis() - 1000
            tpd.show()
        }

        /**
         * The maximum is now, so only today and earlier days can be chosen; the output is a
         * zero-padded "yyyy-MM-dd". editValidFrom must be non-null when a date is set.
         */
        @SuppressLint("SimpleDateFormat")
        public fun pickPastDate(editValidFrom: AppCompatEditText?, activity: Context) {

            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)
            val dpd = DatePickerDialog.OnDateSetListener { _: DatePicker, year1: Int, monthOfYear: Int, dayOfMonth: Int ->

                val strCurrentDate = "$year1-${monthOfYear + 1}-$dayOfMonth"
                var newDate: Date? = null
                val format = SimpleDateFormat("yyyy-MM-dd")
                newDate = try {
                    format.parse(strCurrentDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                    null
                }
                val s = SimpleDateFormat("yyyy-MM-dd").format(newDate)
                editValidFrom!!.setText(s)
            }
            val tpd = DatePickerDialog(activity, dpd, year, month, day)
            tpd.datePicker.maxDate = System.currentTimeMillis()
            tpd.show()
        }

        /**
         * Reads the MediaStore DATA column of the first row returned for the URI. contentUri and
         * the query result must be non-null, or the !! throws.
         */
        fun getRealPathFromURI(context: Context, contentUri: Uri?): String? {
            val cursor = context.contentResolver.query(contentUri!!, null, null, null, null)!!
            cursor.moveToFirst()

            val index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            return cursor.getString(index)
        }

        fun checkCurrentTime(context: Context?, time: String) {
            val timer = Timer()
            val myTask = object : TimerTask() {
                override fun run() {
                }
            }
            timer.scheduleAtFixedRate(myTask, 0, 1000)
        }

        /**
         * Both times are parsed as "hh:mm a" on the same epoch day, so nothing crosses midnight.
         * "09:00 AM" to "05:00 PM" gives true, "10:00 PM" to "09:00 AM" gives false, and equal
         * times give true. Text that does not parse throws ParseException.
         */
        fun compareToTime(context: Context, startTime: String, endTime: String): Boolean {

            val simpleDateFormat = SimpleDateFormat("hh:mm a")
            val inTime = simpleDateFormat.parse(startTime)
            val outTime = simpleDateFormat.parse(endTime)
            return isTimeAfter(inTime!!, outTime!!)
        }

        /**
         * True when outTime is equal to or later than intime.
         */
        fun isTimeAfter(intime: Date, outTime: Date): Boolean {
            return !outTime.before(intime)
        }
    }

    /**
     * Receives button presses from the showAlert and showAlertUpgradeAccount overloads that take
     * it, along with the code the caller supplied; onDialogCancel comes only from the two-button
     * showAlert.
     */
    interface DialogCallBack {
        fun onDialogOkay(code: Int)
        fun onDialogCancel(code: Int)
    }
}
