/*
 * Request and response models for subscription plans, promo codes, in-app purchase status and
 * family members. Responses extend BaseResponse for the status fields and put their payload in
 * responseData.
 */
package com.app.activatelocate.model.chooseSubscriptionPlan

import com.app.activatelocate.model.BaseResponse
import unnamed.addOn
import unnamed.addedMembersData

class AddMemberRequest(val name: String?, val mobile: String?, val email: String?, val sessionToken: String?)

class ApplyPromoCodeRequest(val sessionToken: String?, val promoCode: String?)

class RemoveMemberRequest(val sessionToken: String?, val memberId: String?)

class SubscriptionPlanRequest(val sessionToken: String?)

/**
 * Purchase details are all sent as text alongside the session token.
 */
class SubscriptionIAPStatus(
    val sessionToken: String?, val orderId: String?, val planName: String?, val packageName: String?,
    val subscriptionId: String?, val purchaseToken: String?, val subscriptionType: String?, val deviceType: String?
)

/**
 * Declares no members.
 */
class SubscriptionData

class GetFamilySubscriptionMember : BaseResponse() {
    var responseData: Data? = null

    class Data {
        var addedMembersData = ArrayList<addedMembersData>()
    }
}

class IapStatusResponse : BaseResponse() {
    var responseData: ResponseDataIAp? = null
}

/**
 * Holds a single response text.
 */
class ResponseDataIAp {
    var response: String? = null
}

class SubscriptionResponse : BaseResponse() {
    var responseData: Data? = null

    class Data {
        var plans = ArrayList<Plan>()
    }

    class Plan {
        var name: String? = null
        /**
         * Prices are non-null text, unlike the nullable name and description.
         */
        var monthlyPrice = ""
        var yearlyPrice = ""
        var planDescription: String? = null
        var addOn = ArrayList<addOn>()
    }
}
