/*
 * Models for keyword choices, nearby place results, saving and removing favourite locations, and
 * the schedule, favourite and safehouse responses.
 */
package com.app.activatelocate.model.favLocation

import com.app.activatelocate.model.BaseResponse
import unnamed.Schedule

class Keyword {
    /**
     * Non-null by default; SpinnerCustomeAdapter shows name, and KeywordResponse returns lists of
     * Keyword.
     */
    var name = ""
    var image = ""
}

class PlaceListmodel {
    var title: String? = null
    var vicnity: String? = null
    var latitude: String? = null
    var longitude: String? = null
}

class RequestRemoveLocation(val sessionToken: String?, val _id: String?)

class RequestsaveFavLocation(
    val sessionToken: String?, val phone: String?, val lattitude: String?, val longitude: String?, val locationName: String?
)

class ScheduleRequest(val sessionToken: String?, val date: String?)

/**
 * open so calenderDateResponse can reuse this shape.
 */
open class GetScheduleResponse : BaseResponse() {
    var responseData: Data? = null

    class Data {
        var schedule = ArrayList<Schedule>()
    }
}

class ResponseGetFavLoaction : BaseResponse() {
    var responseData: Data? = null

    class Data {
        /**
         * Favourites and safehouses share SafeHouse but arrive under different field names.
         */
        var favorite = ArrayList<SafeHouse>()
    }
}

class ResponseSafeHouseLocation : BaseResponse() {
    var responseData: Data? = null

    class Data {
        var safehouse = ArrayList<SafeHouse>()
    }
}
