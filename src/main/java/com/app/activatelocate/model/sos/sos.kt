/*
 * Requests for sending and resending an SOS OTP, toggling SOS and raising an alert, plus responses
 * for keywords and resend results.
 */
package com.app.activatelocate.model.sos

import com.app.activatelocate.model.BaseResponse
import com.app.activatelocate.model.favLocation.Keyword

class ResendSosOtpRequest(val sessionToken: String?)

class SOSenableRequest(val sessionToken: String?, val enable: String?)

class SendSosOtpResquest(val sessionToken: String?, val countryName: String?)

class SosAlertRequest(val sessionToken: String?, val type: String?)

class SosResponse : BaseResponse()

class KeywordResponse : BaseResponse() {
    var responseData: Data? = null

    class Data {
        /**
         * Nullable, unlike other list fields that start empty.
         */
        var keywordData: ArrayList<Keyword>? = null
    }
}

class ResendSosResponse : BaseResponse() {
    var responseData: Data? = null

    class Data {
        var otp: Otp? = null
    }

    class Otp {
        /**
         * Nullable Booleans, so an absent value differs from false.
         */
        var screenLock: Boolean? = null
        var standTo: Boolean? = null
    }
}
