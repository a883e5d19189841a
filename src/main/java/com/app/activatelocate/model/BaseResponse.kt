/*
 * Status fields shared by response models, and a request holding only the session token.
 */
package com.app.activatelocate.model

import com.app.activatelocate.database.prefrence.Preferences

open class BaseResponse {
    var responseStatus = 0
    var responseMsgCode: String? = null
    var responseInvalid = 0
}

class BaseRequestObject {
    /**
     * Read from Preferences when the object is built, so Preferences.init must run first.
     */
    val sessionToken = Preferences.getData("SESSION_TOKEN", "")
}
