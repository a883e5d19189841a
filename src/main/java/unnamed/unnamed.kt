/*
 * Plain mutable holders with no behaviour. AddSuggestedContactRequest pairs a session token with
 * the selected contacts. The other classes carry notification, schedule, member and location
 * fields. Most fields are nullable and start null. Schedule's date, departure_time, lattitude,
 * longitude and isActive, and addedMembersData's _id, instead start as an empty string or false,
 * so reads of those never see null.
 */
package unnamed

import com.app.activatelocate.model.addSuggestedContact.modelSelectedContact

class AddSuggestedContactRequest(val sessionToken: String?, val contacts: ArrayList<modelSelectedContact>)

class NewContent {
    var _id: String? = null
    var userId: String? = null
    var locationName: String? = null
    var locationRadius: String? = null
    var lattitude: String? = null
    var longitude: String? = null
    var alertStatus: String? = null
    var reqType: String? = null
}

class NotificationList {
    var audioUrl: String? = null
    var readStatus: String? = null
    var data: Data? = null

    class Data {
        var title: String? = null
        var message: String? = null
    }
}

/**
 * Field names keep the spellings lattitude, location_name, arrival_time and departure_time, the
 * same keys the schedule tests read back from the backend.
 */
class Schedule {
    var _id: String? = null
    var date = ""
    var location_name: String? = null
    var arrival_time: String? = null
    var departure_time = ""
    var lattitude = ""
    var longitude = ""
    var isActive = false
}

class addedMembersData {
    var _id = ""
    var name: String? = null
}

class memberData {
    var id: String? = null
    var name: String? = null
    var images: String? = null
    var isMember: Boolean? = null
    var latitude: String? = null
    var longitude: String? = null
}
