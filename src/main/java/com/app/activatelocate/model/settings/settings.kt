/*
 * Request for editing settings and the response returning them, every value as nullable text.
 */
package com.app.activatelocate.model.settings

import com.app.activatelocate.model.BaseResponse

/**
 * Carries the ten settings the response returns, plus alert and sessionToken, which the response
 * lacks.
 */
class EditSettingRequest(
    val disarmPin: String?, val alert: String?, val contacts: String?, val civilUnrest: String?, val csRv: String?,
    val terroristActivity: String?, val highRiskArea: String?, val activeLocateMe: String?, val deviceSetting: String?,
    val ravenT1: String?, val agentAvailability: String?, val sessionToken: String?
)

class SettingResponse : BaseResponse() {
    var responseData: Data? = null

    class Data {
        var disarmPin: String? = null
        var contacts: String? = null
        var civilUnrest: String? = null
        var csRv: String? = null
        var terroristActivity: String? = null
        var highRiskArea: String? = null
        var activeLocateMe: String? = null
        var deviceSetting: String? = null
        var ravenT1: String? = null
        var agentAvailability: String? = null
    }
}
