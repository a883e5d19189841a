/*
 * Requests for emergency contacts and live-location sharing, and the response holding selected
 * contacts with their position and access options.
 */
package com.app.activatelocate.model.EmergencyContact

import com.app.activatelocate.model.BaseResponse

class EmergencyContactRequest(val sessionToken: String?, val accessOption: String?, val userId: String?)

class ShareLIveLocationRequest(val sessionToken: String?, val otherUserId: String?)

class EmergencyContactResponse : BaseResponse() {
    var responseData: Data? = null

    class Data {
        /**
         * Contacts sit at responseData.getEmergencyContact.seletedContacts; both outer levels may
         * be null, while the list starts empty.
         */
        var getEmergencyContact: SelectedList? = null
    }

    class SelectedList {
        var seletedContacts = ArrayList<SeletedContacts>()
    }
}

class SeletedContacts {
    var name: String? = null
    var mobile: String? = null
    var userId: String? = null
    var image: String? = null
    var lattitude: String? = null
    var longitude: String? = null
    var accessOption = ArrayList<Int>()
}
