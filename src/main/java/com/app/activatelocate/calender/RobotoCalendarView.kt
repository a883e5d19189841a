/*
 * Draws a month as stacked rows: arrows around a title, week-day names, then day cells laid out
 * Sunday to Saturday. Every setter, every mark and every arrow click clears all child views and
 * rebuilds them in render from the shared calendar, flags and marks. Day clicks, long clicks and
 * arrow clicks go to the single optional listener.
 */
package com.app.activatelocate.calender

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.app.activatelocate.R
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// A month view: title with previous/next buttons, week-day names and day cells; marked days get a circle.
class RobotoCalendarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface RobotoCalendarListener {
        fun onDayClick(dateClicked: Date?)
        fun onDayLongClick(dateClicked: Date?)
        fun onRightButtonClick(currentCalendar: Calendar?)
        fun onLeftButtonClick(currentCalendar: Calendar?)
    }

    private var listener: RobotoCalendarListener? = null
    private val calendar = Calendar.getInstance()
    private var shortWeekDays = false
    private var dateTitle = true
    /**
     * Keyed by yyyyMMdd text, so any time on the same date matches and a later mark replaces an
     * earlier one.
     */
    private val marks = HashMap<String, Int>()
    private val dayKey = SimpleDateFormat("yyyyMMdd", Locale.US)

    /**
     * render reads calendar, marks and dayKey, so they must stay declared above this block to be
     * set first.
     */
    init {
        orientation = VERTICAL
        render()
    }

    fun setRobotoCalendarListener(listener: RobotoCalendarListener) {
        this.listener = listener
    }

    fun setShortWeekDays(shortWeekDays: Boolean) {
        this.shortWeekDays = shortWeekDays
        render()
    }

    fun showDateTitle(show: Boolean) {
        dateTitle = show
        render()
    }

    fun setDate(date: Date) {
        calendar.time = date
        render()
    }

    fun markCircleImage1(date: Date) = mark(date, R.drawable.circle_shape)

    fun markCircleImage2(date: Date) = mark(date, R.drawable.circle_shape_green)

    private fun mark(date: Date, circle: Int) {
        marks[dayKey.format(date)] = circle
        render()
    }

    private fun render() {
        removeAllViews()
        var row = row()
        // The listener receives this view's own calendar after it has moved and been redrawn.
        row.addView(cell("<") { calendar.add(Calendar.MONTH, -1); render(); listener?.onLeftButtonClick(calendar) })
        row.addView(cell(if (dateTitle) SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.time) else "", null),
            LayoutParams(0, LayoutParams.WRAP_CONTENT, 5f))
        row.addView(cell(">") { calendar.add(Calendar.MONTH, 1); render(); listener?.onRightButtonClick(calendar) })
        row = row()
        val names = DateFormatSymbols.getInstance().shortWeekdays
        for (d in Calendar.SUNDAY..Calendar.SATURDAY) row.addView(cell(if (shortWeekDays) names[d].take(1) else names[d], null))
        // A clone steps through the days so the shown month stays unchanged.
        val day = calendar.clone() as Calendar
        day.set(Calendar.DAY_OF_MONTH, 1)
        val lead = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        val days = day.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Rounded up to whole weeks: a month starting on Wednesday has lead 3, and with 31 days (3
        // + 31 + 6) / 7 * 7 = 35 cells, where i = 3 is day 1.
        for (i in 0 until (lead + days + 6) / 7 * 7) {
            if (i % 7 == 0) row = row()
            val n = i - lead + 1
            if (n < 1 || n > days) {
                row.addView(cell("", null))
                continue
            }
            day.set(Calendar.DAY_OF_MONTH, n)
            val date = day.time
            val view = cell("$n") { listener?.onDayClick(date) }
            // Returning true consumes the long press so no click follows it.
            view.setOnLongClickListener { listener?.onDayLongClick(date); true }
            marks[dayKey.format(date)]?.let { view.setBackgroundResource(it) }
            row.addView(view)
        }
    }

    private fun row() = LinearLayout(context).also { addView(it) }

    private fun cell(text: String, click: (() -> Unit)?) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setPadding(0, 16, 0, 16)
        // Equal weights share the row width; the title's weight 5 takes five sevenths of the
        // header.
        layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        if (click != null) setOnClickListener { click() }
    }
}
