/*
 * Requests for fetching one schedule and for saving a visit with place, date, arrival, departure
 * and UTC offset as text; calenderDateResponse reuses GetScheduleResponse unchanged.
 */
package com.app.activatelocate.model.checkinModel

import com.app.activatelocate.model.favLocation.GetScheduleResponse

class UserScheduleRequest(val sessionToken: String?, val scheduleId: String?)

class saveScheduleRequest(
    val sessionToken: String?, val lattitude: String?, val longitude: String?, val date: String?,
    val arrival_time: String?, val departure_time: String?, val location_name: String?, val utcOffset: String?
)

class calenderDateResponse : GetScheduleResponse()
