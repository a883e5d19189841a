/*
 * Request bodies for saving a geofence and for sending its notification, all values as text, plus
 * a response wrapping one NewContent under responseData.geo.
 */
package com.app.activatelocate.model.Geofencing

import com.app.activatelocate.model.BaseResponse
import unnamed.NewContent

class SaveGeoFenceRequest(
    val sessionToken: String?, val alertStatus: String?, val locationName: String?, val locationRadius: String?,
    val lattitude: String?, val longitude: String?, val reqType: String?
)

class SendGeoFenceNotificationRequest(val sessionToken: String?, val alertStatus: String?, val geofenceId: String?, val userId: String?)

class GeofenceGetResponse : BaseResponse() {
    var responseData: Data? = null

    class Data {
        var geo: NewContent? = null
    }
}
