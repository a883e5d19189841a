/*
 * Request bodies carrying the session token and topic; the location variant adds coordinates,
 * address, country and comment as text.
 */
package com.app.activatelocate.model.ActiveResponseCell

class SaveActiveResponseCellResponse(val sessionToken: String?, val topic: String?)

class SendLocation(
    val sessionToken: String?, val topic: String?, val latitude: String?, val longitude: String?,
    val address: String?, val country: String?, val comment: String?
)
