/*
 * Profile response with the user's identity, physical and job details, an optional passport, plan
 * data and a trial flag.
 */
package com.app.activatelocate.model.profile

import com.app.activatelocate.model.BaseResponse

class profileResponse : BaseResponse() {
    var responseData: Data? = null

    class Data {
        var profile: profile? = null
    }
}

class profile {
    var username: String? = null
    var surname: String? = null
    var nickName: String? = null
    var clientCode: String? = null
    var email: String? = null
    var mobile: String? = null
    var images: String? = null
    var gender: String? = null
    /**
     * Numeric-looking values such as age, height, weight and rating are kept as text.
     */
    var age: String? = null
    var height: String? = null
    var weight: String? = null
    var eyeColor: String? = null
    var hairColor: String? = null
    var bloodGroup: String? = null
    var healthCondition: String? = null
    var serviceNumber: String? = null
    var jobProfile: String? = null
    var jobProfileStatus: String? = null
    var ethenticityType: String? = null
    var passport: Passport? = null
    var rating: String? = null
    var subscriptionPlan: String? = null
    var disarmPin: String? = null
    /**
     * The only non-null field of profile, false until set.
     */
    var trialPlanExpired = false

    /**
     * Passport dates are kept as text too.
     */
    class Passport {
        var passportNumber: String? = null
        var validFrom: String? = null
        var validTo: String? = null
    }
}
