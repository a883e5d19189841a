/*
 * Request carrying only the session token, and a response with a count and a list of
 * NotificationList items.
 */
package com.app.activatelocate.model.NotificationModel

import com.app.activatelocate.model.BaseResponse
import unnamed.NotificationList

class notificationRequest(val sessionToken: String?)

class NotificationResponse : BaseResponse() {
    var responseData: Data? = null

    class Data {
        var count = 0
        var notificationList = ArrayList<NotificationList>()
    }
}
