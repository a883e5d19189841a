/*
 * Response listing nearby users with image, mobile, name and coordinates as nullable doubles.
 */
package com.app.activatelocate.model.nearByMe

import com.app.activatelocate.model.BaseResponse

class ResponseNearByContact : BaseResponse() {
    var responseData: Data? = null

    class Data {
        var nearbyme = ArrayList<nearbyme>()
    }
}

class nearbyme {
    private var _id: String? = null
    var images: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var mobile: String? = null
    var username: String? = null

    /**
     * _id is private with only this setter, so nothing outside the class can read it.
     */
    fun set_id(id: String?) {
        _id = id
    }
}
