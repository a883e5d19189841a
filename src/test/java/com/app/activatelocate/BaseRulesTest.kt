/*
 * Checks, under Robolectric, that a schedule saved for today through the backend is listed for
 * today's formatted date. It also checks that the date string the backend returns reads back as
 * today through both CommonMethods converters. Finally it pins the distance helper: one degree of
 * longitude on the equator gives 111319 in whole metres.
 */
package com.app.activatelocate

import com.app.activatelocate.model.checkinModel.saveScheduleRequest
import com.app.activatelocate.model.favLocation.ScheduleRequest
import com.app.activatelocate.model.sos.ResendSosOtpRequest
import com.app.activatelocate.util.CommonMethods
import com.app.activatelocate.util.DialogUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BaseRulesTest {
    @Test fun todaysScheduleFromTheServerReadsAsTodayAndDistancesAreMetres() {
        val token = TestHost.register("+1999000103")
        val c = Calendar.getInstance()
        // Calendar's month is zero-based, hence the plus one. No part of the date is zero-padded.
        TestHost.api(232, saveScheduleRequest(token, "1", "1", "${c[Calendar.YEAR]}-${c[Calendar.MONTH] + 1}-${c[Calendar.DAY_OF_MONTH]}", "09:00 AM", "10:00 AM", "Home", DialogUtil.getCurrentTimezoneOffset()))
        assertEquals(1, TestHost.api(231, ScheduleRequest(token, CommonMethods.getFormattedCurrentDate())).getAsJsonObject("responseData").getAsJsonArray("schedule").size())
        val date = TestHost.api(234, ResendSosOtpRequest(token)).getAsJsonObject("responseData").getAsJsonArray("schedule")[0].asJsonObject["date"].asString
        assertEquals(CommonMethods.getCurrentDateOnly(), CommonMethods.formatDate(date))
        assertEquals(CommonMethods.getCurrentDateOnly(), CommonMethods.getConvertedDate(date))
        assertEquals(111319, CommonMethods.getDistanceFromTwoLocation(0.0, 0.0, 0.0, 1.0))
    }
}
