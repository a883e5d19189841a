/*
 * Shows the family subscription plan fetched from the server and sells it through Google Play
 * Billing as a monthly or yearly subscription. On create it requests the plan list (task 106). The
 * reply fills the price, the description and the add-on lists from the fourth plan, and the radio
 * buttons switch both the shown price and the product id held in skuList. Pressing pay connects a
 * new BillingClient, queries that id and launches the purchase flow, then acknowledges each bought
 * purchase and reports it to the server as task 220. A "true" server reply, like a successful
 * promo code reply, leaves through redirectActivity, which picks the next screen from the DashBord
 * extra.
 */
package com.app.activatelocate.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.app.activatelocate.R
import com.app.activatelocate.adapter.SubscriptionPlanAdapter
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.BaseResponse
import com.app.activatelocate.model.chooseSubscriptionPlan.ApplyPromoCodeRequest
import com.app.activatelocate.model.chooseSubscriptionPlan.IapStatusResponse
import com.app.activatelocate.model.chooseSubscriptionPlan.SubscriptionIAPStatus
import com.app.activatelocate.model.chooseSubscriptionPlan.SubscriptionPlanRequest
import com.app.activatelocate.model.chooseSubscriptionPlan.SubscriptionResponse
import com.app.activatelocate.util.AppBaseActivity

import okhttp3.ResponseBody

import unnamed.addOn

class SubscriptionPlanFamily : AppBaseActivity(), PurchasesUpdatedListener {
    /**
     * Read from the DashBord extra. It chooses the destination in redirectActivity and is handed
     * back unchanged in onBackPressed.
     */
    var redirectString: String? = null
    /**
     * Read from the extra with an empty key and passed back under that same key in onBackPressed;
     * "4" marks this plan as already selected.
     */
    var values: String? = null
    private lateinit var billingClient: BillingClient
    /**
     * Product ids that loadAllSKUs queries. It starts as the monthly id, and the radio listeners
     * replace it with a one-element list each time.
     */
    private var skuList = listOf("com.activatelocate.familymontly")
    /**
     * Both prices stay 0.0 until the task 106 reply sets them, so picking a radio before that
     * shows "£ 0.0/Yr" or "£ 0.0/Mo".
     */
    var yearly_price: Double = 0.0
    var monthly_price: Double = 0.0
    /**
     * Set in loadAllSKUs just before the purchase flow launches, and sent in the task 220 report.
     */
    var subscriptionId: String = ""
    /**
     * Set by the radio listeners to "Yearly" or "Monthly". It stays empty until one of them fires
     * and is sent as is in the task 220 report.
     */
    var subscription_type = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.choose_sub_plan_actvity)


        // The reply arrives in onSuccess under code 106, which fills the plan views and sets both
        // prices.
        executeTask(106, getRequestData(), this)
        findViewById<AppCompatImageView>(R.id.img_back).setBackgroundResource(R.drawable.back)

        findViewById<RadioButton>(R.id.rd_yearly).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {

                // The Double is concatenated as is: 49.99 gives "£ 49.99/Yr", and a whole price of
                // 50.0 shows as "£ 50.0/Yr".
                findViewById<AppCompatTextView>(R.id.tv_plan_price).text =
                    "£ "+yearly_price+"/Yr"
                // The price text and the product id change together, so the id queried at purchase
                // matches the price last shown.
                skuList = listOf("com.activatelocate.familyyearly")
                subscription_type = "Yearly"

            }
        }

        findViewById<RadioButton>(R.id.rd_monthly).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {

                findViewById<AppCompatTextView>(R.id.tv_plan_price).text =
                    "£ "+monthly_price+"/Mo"
                skuList = listOf("com.activatelocate.familymontly")
                subscription_type = "Monthly"

            }
        }

        findViewById<AppCompatTextView>(R.id.tv_plan_benifit).text =
            getString(R.string.plan4_benifit)
        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }
        // Skip passes "Skip" so the next screen gets RedirectFrom instead of a saved plan.
        findViewById<AppCompatTextView>(R.id.tv_next).setOnClickListener {

            redirectActivity("Skip")
        }
        findViewById<AppCompatButton>(R.id.btn_paid).setOnClickListener {

            // Billing is blocked only when both flags equal "true" exactly (case-sensitive); in
            // every other combination the pay button starts billing.
            if (Preferences.getData("SUBSCRIPTION_PLAN_STATUS", "")
                    .equals("true", false)
            ) {
                if (Preferences.getData("ISMEMBER", "").equals("true", false)) {
                    showToast("that user already subscribed by someone")
                } else {
                    // Each press builds a new BillingClient and replaces the previous one.
                    setupBillingClient()
                }
            } else {
                setupBillingClient()
            }

        }
        findViewById<AppCompatTextView>(R.id.tv_skip).setOnClickListener {
            redirectActivity("Skip")
        }

        redirectString = intent.getStringExtra("DashBord")
        values = intent.getStringExtra("")

        // The comparison is case-sensitive, and a missing extra (null) does not match "4".
        if (values.equals("4", false)) {
            findViewById<AppCompatButton>(R.id.btn_paid).setBackgroundResource(R.drawable.shape_button)
            findViewById<AppCompatButton>(R.id.btn_paid).setTextColor(Color.WHITE)
            showToast("This plan already selected")
        }
    }


    /**
     * Chooses the next screen from redirectString, ignoring case: "dashbord" opens MenuActivity,
     * "LandingActivity" opens LandingActivity, and anything else, including null, opens
     * ProfileActivity. Each target clears the task stack, and this activity finishes.
     */
    private fun redirectActivity(reddirectFrom: String) {
        if (redirectString.equals("dashbord", false)) {
            val i = Intent(this, MenuActivity::class.java)
            val bundle = Bundle()
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            // A non-empty argument such as "Skip" forwards only RedirectFrom. The empty string
            // used after a purchase or promo code saves this plan's name to Preferences and
            // forwards it as "Plan".
            if (reddirectFrom.length > 0) {
                bundle.putString("RedirectFrom", reddirectFrom)
            } else {
                Preferences.saveData("Subscription_plan",getString(R.string.plan_name4))
                bundle.putString("Plan",getString(R.string.plan_name4))
            }
            i.putExtras(bundle)
            startActivity(i)
            finish()
        } else if (redirectString.equals("LandingActivity", false)) {
            val i: Intent = Intent(this, LandingActivity::class.java)
            val bundle: Bundle = Bundle()
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            if (reddirectFrom.length > 0) {
                bundle.putString("RedirectFrom", reddirectFrom)
            } else {
                Preferences.saveData("Subscription_plan",getString(R.string.plan_name4))
                bundle.putString("Plan",getString(R.string.plan_name4))
            }
            i.putExtras(bundle)
            startActivity(i)
            finish()
        } else {
            val i: Intent = Intent(this, ProfileActivity::class.java)
            val bundle: Bundle = Bundle()
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            if (reddirectFrom.length > 0) {
                bundle.putString("RedirectFrom", reddirectFrom)
            } else {
                Preferences.saveData("Subscription_plan",getString(R.string.plan_name4))
                bundle.putString("Plan",getString(R.string.plan_name4))
            }
            i.putExtras(bundle)
            startActivity(i)
            finish()
        }
    }

    /**
     * Pairs the session token with the voucher text, trimmed of surrounding spaces.
     */
    private fun getApplyPromoCode(): ApplyPromoCodeRequest {
        return ApplyPromoCodeRequest(
            Preferences.getData("SESSION_TOKEN", "")!!,
            findViewById<AppCompatEditText>(R.id.edit_voucher_code).text.toString().trim()
        )
    }

    private fun getRequestData(): SubscriptionPlanRequest {
        return SubscriptionPlanRequest(
            Preferences.getData("SESSION_TOKEN", "")!!
        )
    }

    /**
     * Routes each reply body by the task code it was sent with. A code not listed here does
     * nothing after the superclass call.
     */
    override fun onSuccess(taskcode: Int, response: ResponseBody) {
        super.onSuccess(taskcode, response)
        when (taskcode) {
            106 -> {
                val subscriptionResponse = parseJson(
                    response.string(),
                    SubscriptionResponse::class.java
                ) as SubscriptionResponse

                if (subscriptionResponse.responseStatus == 1) {
                    findViewById<LinearLayout>(R.id.main_layout).visibility = View.VISIBLE
                    // The family plan is read from the fourth entry (index 3) of the returned plan
                    // list, and the same index is used for every field below.
                    findViewById<AppCompatTextView>(R.id.tv_plans_name).text =
                        subscriptionResponse.responseData?.plans!![3].name


                    // An empty description hides its text view instead of showing a blank line.
                    if (subscriptionResponse.responseData?.plans!![3].planDescription.equals("", false)) {
                        findViewById<AppCompatTextView>(R.id.tv_plans_description).visibility =
                            View.GONE
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_plans_description).text =
                            subscriptionResponse.responseData?.plans!![3].planDescription
                    }

                    monthly_price = subscriptionResponse.responseData?.plans!![3].monthlyPrice!!.toDouble()
                    yearly_price = subscriptionResponse.responseData?.plans!![3].yearlyPrice.toDouble()
                    findViewById<AppCompatTextView>(R.id.tv_plan_price).text =
                        "£ "+monthly_price+"/Mo"
                    // Monthly is the default choice, matching the initial monthly id in skuList.
                    findViewById<RadioButton>(R.id.rd_monthly).isChecked = true

                    // The voucher field and the select button are hidden, so on this screen only
                    // the pay button is offered.
                    findViewById<AppCompatEditText>(R.id.edit_voucher_code).visibility =
                        View.GONE
                    findViewById<AppCompatButton>(R.id.btn_paid).visibility = View.VISIBLE
                    findViewById<AppCompatButton>(R.id.btn_select).visibility = View.GONE
                    findViewById<View>(R.id.view_line).visibility = View.GONE


                    var freeList = ArrayList<addOn>()
                    var freePlan = ArrayList<String>()
                    var premiumPlan = ArrayList<String>()
                    freeList.addAll(subscriptionResponse.responseData?.plans!![3].addOn)

                    // Free add-ons go to one list, new ones to the paid list
                    for (model in freeList) {
                        // For example, add-ons with isNew 0, 2 and 0 put two names in the free
                        // list and one in the paid list. Any non-zero value counts as paid, and
                        // the first one reveals the paid section.
                        if (model.isNew!! == 0) {
                            freePlan.add(model.name!!)
                        } else {
                            premiumPlan.add(model.name!!)
                            findViewById<RelativeLayout>(R.id.paid_layout).visibility =
                                View.VISIBLE
                            findViewById<RecyclerView>(R.id.reccylerview_paid).visibility =
                                View.VISIBLE


                        }
                    }
                    findViewById<RecyclerView>(R.id.recyclerview_free_plans).apply {
                        // set a LinearLayoutManager to handle Android
                        // RecyclerView behavior
                        layoutManager = LinearLayoutManager(this@SubscriptionPlanFamily)
                        // set the custom adapter to the RecyclerView
                        adapter = SubscriptionPlanAdapter(freePlan)
                    }

                    findViewById<RecyclerView>(R.id.reccylerview_paid).apply {
                        // set a LinearLayoutManager to handle Android
                        // RecyclerView behavior
                        layoutManager = LinearLayoutManager(this@SubscriptionPlanFamily)
                        // set the custom adapter to the RecyclerView
                        adapter = SubscriptionPlanAdapter(premiumPlan)
                    }
                }


            }
            // On status 1 this shows the returned message code as a toast and clears the
            // membership flags and the saved plan name.
            240 -> {
                val baseResponse = parseJson(
                    response.string(),
                    BaseResponse::class.java
                ) as BaseResponse
                if (baseResponse.responseStatus == 1) {
                    showToast(baseResponse.responseMsgCode)
                    Preferences.saveData("ISMEMBER",false)
                    Preferences.saveData("SUBSCRIPTION_PLAN_STATUS",false)
                    Preferences.saveData("Subscription_plan","")
                }
            }
            // The server's verdict on the purchase reported from acknowledgePurchase arrives here.
            220 -> {
                val iapStatusResponse = parseJson(
                    response.string(),
                    IapStatusResponse::class.java
                ) as IapStatusResponse


                val responseData = iapStatusResponse.responseData!!

                // Only the exact string "true" moves on; any other answer leaves the user on this
                // screen without a message.
                if (responseData.response!! == "true") {
                    redirectActivity("")
                }
            }
            110 -> {

                val baseResponse = parseJson(
                    response.string(),
                    BaseResponse::class.java
                ) as BaseResponse
                if (baseResponse.responseStatus == 1) {
                    // Known message codes each get a toast, and only success redirects. Other
                    // codes, or a status other than 1, show nothing.
                    when (baseResponse.responseMsgCode) {
                        "proCodeMsgSucess" -> {
                            showToast("Promo Code Applied!")
                            redirectActivity("")
                        }
                        "proCodeMsgUsed" -> {
                            showToast("Promo Code Already Used!")
                        }

                        "proCodeMsgExpired" -> {
                            showToast("NO Promo Code!")
                        }

                    }
                }

            }
        }
    }

    /**
     * Going back returns to SubscriptionPlanHeavy in a fresh task and passes both extras back, so
     * that screen keeps the same context.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        val intent = Intent(this, SubscriptionPlanHeavy::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("", values)
        intent.putExtra("DashBord", redirectString)
        startActivity(intent)
        finish()
    }

    /**
     * Builds the task 220 report from the session token, the order id, a fixed plan tag, the app
     * package, the product id and purchase token, the chosen period and the flag "1".
     */
    private fun getSubsCrptionDetails(orderId: String, purchaseToken: String): SubscriptionIAPStatus {

        return SubscriptionIAPStatus(
            Preferences.getData("SESSION_TOKEN", "")!!,
            orderId,
            "Family_Weight",
            "com.app.activatelocate",
            "$subscriptionId",
            purchaseToken,
            subscription_type,
            "1"
        )
    }

    /**
     * The client is registered as its own purchase listener, so onPurchasesUpdated receives the
     * result of the flow launched later. The SKU query runs only after setup reports OK; any other
     * setup result does nothing.
     */
    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        println("Trying to start a connection...")
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    loadAllSKUs()
                }
            }

            // No reconnect is attempted here; the next press of the pay button builds and connects
            // a new client.
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Expression body: both branches return Unit, and a client that is not ready only logs.
     */
    private fun loadAllSKUs() = if (billingClient.isReady) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS)
            .build()

        billingClient.querySkuDetailsAsync(params) { billingResult,
                                                     skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList!!.isNotEmpty()) {
                skuDetailsList.forEach { skuDetails ->
                    if (skuDetails.sku == "com.activatelocate.familymontly") {
                        subscriptionId = "com.activatelocate.familymontly"
                        val billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build()

                        // launchBillingFlow shows the Play purchase sheet; its outcome is
                        // delivered to onPurchasesUpdated, not returned here.
                        billingClient.launchBillingFlow(this, billingFlowParams)
                    } else if (skuDetails.sku == "com.activatelocate.familyyearly") {
                        subscriptionId = "com.activatelocate.familyyearly"
                        val billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build()
                        billingClient.launchBillingFlow(this, billingFlowParams)
                    }
                }
            }
        }
    } else {
        println("Billing Client not ready")
    }

    /**
     * The server report is sent from the acknowledge callback, so it goes out only after Play has
     * answered the acknowledgement.
     */
    private fun acknowledgePurchase(purchaseToken: String, orderId: String) {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient.acknowledgePurchase(params) { billingResult ->
            executeTask(
                220,
                getSubsCrptionDetails(orderId, purchaseToken),
                this
            )
        }

    }

    /**
     * An OK result with a non-null list acknowledges every purchase in it. A cancel gets its own
     * toast, and every other case, including OK with a null list, shows the billing debug message.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                val purchaseToken = purchase.purchaseToken
                acknowledgePurchase(purchaseToken, purchase.orderId.toString())
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            showToast("You cancel your purchase")
        } else {
            showToast(billingResult.debugMessage)
        }
    }


}
