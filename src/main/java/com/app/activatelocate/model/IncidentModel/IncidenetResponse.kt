/*
 * Response listing incidents, each with an icon, text coordinates, type, place name and
 * descriptive fields such as impact and recommendation.
 */
package com.app.activatelocate.model.IncidentModel

import com.app.activatelocate.model.BaseResponse

class IncidenetResponse : BaseResponse() {
    var responseData: Data? = null

    class Data {
        var incidents = ArrayList<Incident>()
    }

    class Incident {
        var icon: String? = null
        /**
         * Coordinates are text, so map code must parse them before use.
         */
        var lattitude: String? = null
        var longitude: String? = null
        var type: String? = null
        var locationName: String? = null
        var incidentDetails: String? = null
        var burnTime: String? = null
        var impact: String? = null
        var recommendation: String? = null
        var casualities: String? = null
        var title: String? = null
    }
}
