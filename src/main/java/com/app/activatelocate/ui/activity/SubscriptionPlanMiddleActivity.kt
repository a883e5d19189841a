/*
 * Shows one subscription plan from the server, lets the user buy it as a Play Billing
 * subscription, and reports each completed purchase back to the server. On create, task 106 loads
 * the plan list, and onSuccess fills this screen from the second plan and checks the yearly
 * option. The radio listeners set skuList and subscription_type, which the billing steps read
 * later. Tapping the paid button builds a billing client, queries skuList, and launches the
 * purchase flow. Each purchased item is acknowledged, then sent as task 220; a "true" reply leads
 * to redirectActivity, which picks the next screen from the "DashBord" extra.
 */
package com.app.activatelocate.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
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

import java.util.ArrayList

import kotlinx.android.synthetic.main.choose_sub_plan_actvity.*

import okhttp3.ResponseBody

import unnamed.addOn

class SubscriptionPlanMiddleActivity : AppBaseActivity(), PurchasesUpdatedListener {
    private lateinit var billingClient: BillingClient
    /**
     * Written by nothing in this class; the loop in loadAllSKUs declares its own local skuDetails.
     */
    private var skuDetails: SkuDetails? = null
    /**
     * Plan marker read from the empty-key extra in onCreate; the value "2" disables the paid
     * button, and the marker is passed on when leaving for another plan screen or going back.
     */
    var values: String? = null
     /**
      * Set in loadAllSKUs just before the purchase flow launches, and read later by
      * getSubsCrptionDetails, so it names the product the user was sent to buy.
      */
     var subscriptionId = ""
    var redirectString:String? = null
    /**
     * Filled from the server plan in task 106 and shown in tv_plan_price; a reply of "49" becomes
     * 49.0 and displays as "£ 49.0/Mo".
     */
    var monthly_price = 0.0
    var yearly_price = 0.0
    var subscription_type =""
    /**
     * Product ids sent to the billing query; the radio listeners replace this list, so the checked
     * option decides what loadAllSKUs asks for.
     */
    private var skuList: List<String> = listOf("com.activatelocate.heavymonthly")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.choose_sub_plan_actvity)
        // Plan data loads first; the layout stays hidden until onSuccess for code 106 makes
        // main_layout visible.
        executeTask(106, getRequestData(), this)
        img_back.setBackgroundResource(R.drawable.back)
        tv_plan_benifit.setText(getString(R.string.plan2_benifit))
        // The next button and the monthly option start hidden, so the yearly option is the only
        // visible choice.
        tv_next.visibility=View.GONE
        rd_monthly.visibility=View.GONE
        // Reads values and redirectString when clicked, so it gets the extras assigned further
        // down in onCreate.
        tv_next.setOnClickListener {
            val intent = Intent(this, SubscriptionPlanHeavy::class.java)
            val bundle = Bundle()
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            bundle.putString("", values)
            intent.putExtra("DashBord",redirectString)
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        }
        img_back.setOnClickListener {
            onBackPressed()
        }
        tv_skip.setOnClickListener {
            redirectActivity("Skip")
        }

        // The checked option rewrites the shown price, the product id to query, and the type
        // reported to the server; the yearly product id here matches the first id loadAllSKUs
        // looks for.
        rd_yearly.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                tv_plan_price.setText("£ " + yearly_price + "/Yr")
                skuList = listOf("com.activatelocate.middleweight")
                subscription_type = "Yearly"
            }
        }
            rd_monthly.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    tv_plan_price.setText("£ " + monthly_price + "/Mo")
                    skuList = listOf("com.activatelocate.middlemonthly")
                     subscription_type = "Monthly"
                }
            }

        // Both extras are read after the listeners are attached; the listeners read them only
        // later, when a click happens.
        redirectString = intent.getStringExtra("DashBord")
        values = intent.getStringExtra("")
        if (values.equals("2")) {
            showToast("This plan already selected")
            btn_paid.setBackgroundResource(R.drawable.shape_button)
            btn_paid.setTextColor(Color.WHITE)
            btn_paid.setClickable(false)
        }
        // Only screens opened with a marker other than "2" get a purchase handler; with "2" the
        // button is styled as selected and made non-clickable.
        if (!values.equals("2")) btn_paid.setOnClickListener {
            // Billing is blocked only when both flags are "true"; in every other case a new
            // billing client is built on each tap.
            if (Preferences.getData("SUBSCRIPTION_PLAN_STATUS", "") == "true") {
                if (Preferences.getData("ISMEMBER", "") == "true") {
                    showToast("that user already subscribed by someone")

                } else {
                    setupBillingClient()
                }
            }else{
                setupBillingClient()
            }
        }
    }
    /**
     * An empty redirectFrom means the plan was granted: the plan name is saved to preferences and
     * passed as "Plan". Any other value is passed as "RedirectFrom" only. The "dashbord" path
     * alone also clears the task before starting the menu.
     */
    private fun redirectActivity(redirectFrom: String) {
        if (redirectString.equals("dashbord")) {
            val intent = Intent(this, MenuActivity::class.java)
            val bundle = Bundle()
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            if (!redirectFrom.equals("")) {
                 bundle.putString("RedirectFrom", redirectFrom)
            } else {
                Preferences.saveData(
                    "Subscription_plan",
                    getString(R.string.plan_name2)
                )
                bundle.putString("Plan",getString(R.string.plan_name2))
            }
            intent.putExtras(bundle)
            startActivity(intent)
            finish()

        }else if (redirectString.equals("LandingActivity")) {
            val intent = Intent(this, LandingActivity::class.java)
            val bundle = Bundle()
            if (!redirectFrom.equals("")) {
                bundle.putString("RedirectFrom", redirectFrom)
            } else {
                Preferences.saveData(
                    "Subscription_plan",
                    getString(R.string.plan_name2)
                )
                bundle.putString("Plan",getString(R.string.plan_name2))
            }
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        }else {
            val intent = Intent(this, ProfileActivity::class.java)
            val bundle = Bundle()
            if (!redirectFrom.equals("")) {
                bundle.putString("RedirectFrom", redirectFrom)
            } else {
                Preferences.saveData(
                    "Subscription_plan",
                    getString(R.string.plan_name2)
                )
                bundle.putString("Plan",getString(R.string.plan_name2))
            }
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Builds a promo request from the stored session token and the trimmed voucher text; a reply
     * to it is handled under task code 110.
     */
    private fun getApplyPromoCode(): ApplyPromoCodeRequest {
        val userId = Preferences.getData(
            "SESSION_TOKEN",
            ""
        )!!
        val promoCode = edit_voucher_code.text.toString().trim()
        return ApplyPromoCodeRequest(userId, promoCode)
    }

    /**
     * The session token stored in preferences is the only field sent as the user id for the plan
     * list request.
     */
    private fun getRequestData(): SubscriptionPlanRequest {
        val userId = Preferences.getData(
            "SESSION_TOKEN",
            ""
        )!!
        return SubscriptionPlanRequest(userId)
    }

    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        when (taskCode) {
            // Every read uses index 1 of plans, the second plan; getOrNull yields null rather than
            // throwing when the list is shorter.
            106 -> {
                val baseResponse =
                    parseJson(response.string(), SubscriptionResponse::class.java) as SubscriptionResponse
                if (baseResponse.responseStatus == 1) {
                    main_layout.visibility=View.VISIBLE
                    tv_plans_name.text = baseResponse.responseData?.plans?.getOrNull(1)?.name

                    // The description view is hidden only for an exact empty string; a null
                    // description is passed through and sets the text to null.
                    if (baseResponse.responseData?.plans?.getOrNull(1)?.planDescription.equals("")) {
                        tv_plans_description.visibility=View.GONE
                    }else{
                        tv_plans_description.text = baseResponse.responseData?.plans?.getOrNull(1)?.planDescription
                    }

                    edit_voucher_code.visibility=View.GONE
                    btn_paid.visibility=View.VISIBLE
                    btn_select.visibility=View.GONE

                    monthly_price =
                        baseResponse.responseData?.plans?.getOrNull(1)?.monthlyPrice?.toDouble() ?: 0.0

                    // Unlike the monthly line, this asserts plans is non-null, so a reply without
                    // plans throws here.
                    yearly_price = baseResponse.responseData?.plans!!.getOrNull(1)?.yearlyPrice?.toDouble() ?: 0.0
                    tv_plan_price.text = "£ " + yearly_price +"/Yr"

                    // Checking yearly fires its listener, which sets skuList to the yearly product
                    // before any purchase tap.
                    rd_yearly.isChecked=true

                    val feature = java.util.ArrayList<addOn>()
                    val list = java.util.ArrayList<String>()
                    val paidlist = java.util.ArrayList<String>()
                    val list_new = baseResponse.responseData?.plans?.getOrNull(1)?.addOn ?: ArrayList<addOn>()
                    feature.addAll(list_new)
                    // Add-ons with isNew equal to 0 go to the free list; any other value goes to
                    // the paid list and reveals the paid section. For example, flags 0, 1, 0 give
                    // two free rows and one paid row.
                    for (fe in feature) {
                        val isNew = fe.isNew()!!
                        if (isNew == 0) {
                            list.add(fe.name!!)
                        } else {
                            paidlist.add(fe.name!!)
                            paid_layout.visibility=View.VISIBLE
                            reccylerview_paid.visibility=View.VISIBLE
                        }
                    }
                    recyclerview_free_plans.layoutManager = LinearLayoutManager(this)
                    recyclerview_free_plans.adapter = SubscriptionPlanAdapter(list)

                    reccylerview_paid.layoutManager = LinearLayoutManager(this)
                    reccylerview_paid.adapter = SubscriptionPlanAdapter(paidlist)
                }
            }

            110 -> {
                val baseResponse =
                    parseJson(response.string(), BaseResponse::class.java) as BaseResponse
                if (baseResponse.responseStatus == 1) {
                    // Only the success code redirects; a reply with status 1 and any other message
                    // code does nothing.
                    if (baseResponse.responseMsgCode.equals("proCodeMsgSucess")) {
                        redirectActivity("")
                    } else if (baseResponse.responseMsgCode.equals("proCodeMsgExpired")) {
                        showToast("NO Promo Code!")
                    } else if (baseResponse.responseMsgCode.equals("proCodeMsgUsed")) {
                        showToast("Promo Code Already Used!")
                    }
                }
            }
            220 -> {
                val baseResponse =
                    parseJson(response.string(), IapStatusResponse::class.java) as IapStatusResponse

                // Only the exact string "true" grants the plan through redirectActivity(""); any
                // other reply leaves the user on this screen.
                val isIapStatus = baseResponse.responseData!!.response!!
                if(isIapStatus.equals("true")){
                    redirectActivity("")
                }
              }
        }
    }

    /**
     * Returns to the plan list with the same marker and redirect extras, so that screen keeps its
     * context.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, SubscriptionPlanActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("",values)
        intent.putExtra("DashBord", redirectString)
        startActivity(intent)
        finish()
    }

    /**
     * A yes tap closes this dialog and opens the confirm dialog; with cancelable off, only the two
     * buttons close it.
     */
    private fun showDialog() {
        val alertDialog = AlertDialog
            .Builder(this)
            .setView(
                LayoutInflater
                    .from(this)
                    .inflate(R.layout.iap_dialog, null)
            ).show()
        alertDialog.setCancelable(false)
        val ButtonYES: TextView = alertDialog.findViewById(R.id.yesBtn) as TextView
        val ButtonNo: TextView = alertDialog.findViewById(R.id.noBtn) as TextView

        ButtonYES.setOnClickListener {
            alertDialog.dismiss()
            showConfirmDialog()
        }
        ButtonNo.setOnClickListener {
            alertDialog.dismiss()

        }
        alertDialog.show()

    }
    private fun showConfirmDialog() {
        val alertDialog = AlertDialog
            .Builder(this)
            .setView(
                LayoutInflater
                    .from(this)
                    .inflate(R.layout.iap_confir_dialog, null)
            ).show()
        alertDialog.setCancelable(false)
        val ButtonYES: TextView = alertDialog.findViewById(R.id.yesBtn) as TextView
        val ButtonNo: TextView = alertDialog.findViewById(R.id.noBtn) as TextView

        ButtonYES.setOnClickListener {
            alertDialog.dismiss()
        }
        ButtonNo.setOnClickListener {
            alertDialog.dismiss()

        }
        alertDialog.show()

    }

    /**
     * Its yes button is the only way out; it dismisses the dialog and grants the plan through
     * redirectActivity("").
     */
    private fun showSucessfulDialog() {
        val alertDialog = AlertDialog
            .Builder(this)
            .setView(
                LayoutInflater
                    .from(this)
                    .inflate(R.layout.iap_successful_dialog, null)
            ).show()
        alertDialog.setCancelable(false)
        val ButtonYES: TextView = alertDialog.findViewById(R.id.yesBtn) as TextView
        ButtonYES.setOnClickListener {
            alertDialog.dismiss()
            redirectActivity("")
        }
        alertDialog.show()
    }
    /**
     * Combines the purchase's order id and token with the product id and type chosen earlier; the
     * remaining values are fixed literals in the order the request constructor expects.
     */
    private fun getSubsCrptionDetails(
        orderID: String,
        purchase_token: String
    ): SubscriptionIAPStatus {
        val userId = Preferences.getData(
            "SESSION_TOKEN",
            ""
        )!!
        val subscription_id= subscriptionId
        val type = subscription_type
        return SubscriptionIAPStatus(
            userId,
            orderID,
            "Middle_Weight",
            "com.app.activatelocate",
            subscription_id,
            purchase_token,
                type,
            "1"
        )
    }

    /**
     * The client reports purchases back to this activity through onPurchasesUpdated; SKUs load
     * only after setup returns OK, and a failed setup or a disconnect does nothing.
     */
    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        System.out.println("Trying to start a connection...")
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(p0: BillingResult) {
                if (p0.responseCode == BillingClient.BillingResponseCode.OK) {
                    loadAllSKUs()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Written as an expression: when the client is ready it starts an async query for skuList as
     * subscriptions, otherwise it only logs.
     */
    private fun loadAllSKUs() = if (billingClient.isReady) {
        val params = SkuDetailsParams
            .newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS).build()

        billingClient!!.querySkuDetailsAsync(
            params, { billingResult, skuDetailsListOfProducts ->
                // Process the result.
                val responseCode = billingResult.responseCode

                // A failed query or an empty result starts no purchase flow.
                if (responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsListOfProducts.isNullOrEmpty()) {
                    for (skuDetails in skuDetailsListOfProducts) {
                        // Each returned product whose id is one of the two listed ids is recorded
                        // in subscriptionId, and the flow launches for it; other ids are skipped.
                        if (skuDetails.sku.equals("com.activatelocate.middleweight")) {
                            subscriptionId= "com.activatelocate.middleweight"
                            val billingFlowParam = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build()
                            billingClient.launchBillingFlow(this, billingFlowParam)
                        }else  if (skuDetails.sku.equals("com.activatelocate.middlemonthly")) {
                            subscriptionId= "com.activatelocate.middlemonthly"
                            val billingFlowParam = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build()
                            billingClient.launchBillingFlow(this, billingFlowParam)
                        }
                    }
                }
            }
        )
    } else {
        System.out.println("Billing Client not ready")
    }

    private fun noSKUMessage() {

    }

    /**
     * The server report happens inside the acknowledge callback, so it always follows the
     * acknowledge attempt.
     */
    private fun acknowledgePurchase(purchaseToken: String, orderid: String) {
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
        billingClient.acknowledgePurchase(
            acknowledgePurchaseParams,
            { billingResult ->
                val debugMessage = billingResult.responseCode
                val debugText = billingResult.debugMessage
                val responseCode = billingResult.responseCode
                // The purchase status is sent to the server whatever the acknowledge result
                executeTask(
                    220,
                    getSubsCrptionDetails(orderid, purchaseToken),
                    this
                )
            }
        )
    }

    /**
     * Receives results of flows started from this client; OK with purchases goes on to
     * acknowledgement, response code 1 shows the cancel toast, and any other result shows the
     * library's debug message.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val responseCode = billingResult.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                // Purchases in any state other than PURCHASED are neither acknowledged nor
                // reported.
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    continue
                }
                val purchase_token = purchase.purchaseToken
                // The order id is asserted non-null, so a purchase without one throws here.
                val orderId = purchase.orderId!!
                acknowledgePurchase(purchase_token, orderId)
            }
        } else if (billingResult.responseCode == 1) {
            showToast("You cancel your purchase")
        } else {
            showToast(billingResult.debugMessage)
        }
    }
}
