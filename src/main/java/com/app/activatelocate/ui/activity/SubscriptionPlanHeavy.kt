/*
 * Shows one subscription plan fetched from the server, lets the user pick yearly or monthly
 * billing, and runs a Google Play Billing subscription purchase for it. onCreate sends request
 * 106; onSuccess fills in the name, prices, description and add-on lists, then checks the yearly
 * radio button. The radio listeners share state with the billing code: they set skuList and
 * subscription_type, which loadAllSKUs and getSubsCrptionDetails read later. A tap on the pay
 * button runs setupBillingClient, then loadAllSKUs, launchBillingFlow, onPurchasesUpdated and
 * acknowledgePurchase, which reports the purchase as task 220. A "true" reply to that task ends in
 * redirectActivity, and the "DashBord" extra chooses the next screen.
 */
package com.app.activatelocate.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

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

class SubscriptionPlanHeavy : AppBaseActivity(), PurchasesUpdatedListener{
    /**
     * Read from the "DashBord" extra. It picks the destination in redirectActivity and is passed
     * on unchanged to SubscriptionPlanFamily and SubscriptionPlanActivity.
     */
    var redirectString: String? = null
    /**
     * Read from the extra stored under the empty key and handed back under that same key on back
     * press. Only the value "3" changes the pay button's look.
     */
    var values: String? = null
    /**
     * Both prices stay 0.0 until response 106 is parsed. The radio listeners only format whatever
     * value is current.
     */
    var monthly_price = 0.0
    var yearly_price = 0.0
    /**
     * Set to "yearly" or "Monthly" by the radio listeners and sent to the server in
     * getSubsCrptionDetails. It stays empty if no radio button has been checked.
     */
    var subscription_type = ""
    /**
     * Set in loadAllSKUs to the product whose billing flow was launched, and sent to the server
     * with the purchase.
     */
    var subscriptionId = ""
    /**
     * Assigned only in setupBillingClient. loadAllSKUs and acknowledgePurchase read it, so they
     * depend on a pay tap having happened first.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Product ids queried by loadAllSKUs. Each radio listener replaces the list with one id, so
     * this starting list only applies before either radio button is checked.
     */
    private var skuList = listOf("com.activatelocate.lightmonthly",
        "com.activatelocate.heavymonthly")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.choose_sub_plan_actvity)
        // The plan request starts before the listeners are attached. Its reply arrives later in
        // onSuccess with task code 106.
        executeTask(106, getRequestData(), this)
         findViewById<AppCompatImageView>(R.id.img_back).setBackgroundResource(R.drawable.back)

        findViewById<AppCompatTextView>(R.id.tv_plan_benifit).text=getString(R.string.plan3_benifit)
        findViewById<AppCompatTextView>(R.id.tv_next).visibility=View.GONE
        findViewById<AppCompatTextView>(R.id.tv_next).setOnClickListener({
            val i = Intent(this, SubscriptionPlanFamily::class.java)
            val b = Bundle()
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK // clear back stack
            i.putExtra("DashBord",redirectString)
            i.putExtras(b)
            startActivity(i)
            finish()
        })

        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener({
            onBackPressed()
        })
        findViewById<AppCompatTextView>(R.id.tv_skip).setOnClickListener({
            redirectActivity("Skip")
        })
        findViewById<AppCompatButton>(R.id.btn_paid).setOnClickListener({
            // Billing starts unless both preference flags equal "true". In that case only a toast
            // appears. Each tap builds and connects a new BillingClient.
            if (Preferences.getData("SUBSCRIPTION_PLAN_STATUS", "").equals("true")) {
                if (Preferences.getData("ISMEMBER", "").equals("true")) {
                    showToast("that user already subscribed by someone")
                } else {
                    setupBillingClient()
                }
            } else {
                setupBillingClient()
            }
        })

        // Narrows the product query to the yearly id, which matches the first branch in
        // loadAllSKUs, so the yearly subscription is the one launched.
        findViewById<RadioButton>(R.id.rd_yearly).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<AppCompatTextView>(R.id.tv_plan_price)
                    .setText("£ " + yearly_price + "/Yr")
                skuList = listOf("com.activatelocate.heavyweight")
                subscription_type = "yearly"

            }
        }

        // Narrows the query to the monthly id, which matches the second branch in loadAllSKUs.
        findViewById<RadioButton>(R.id.rd_monthly).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<AppCompatTextView>(R.id.tv_plan_price)
                    .setText("£ " + monthly_price + "/Mo")
                skuList = listOf("com.activatelocate.heavymonthly")
                subscription_type = "Monthly"

            }
        }

        // Read after the listeners are attached. That is fine because the listeners only use it
        // when clicked.
        redirectString = intent.getStringExtra("DashBord")

        values = intent.getStringExtra("")
        // equals on a null String? returns false here, so a missing extra leaves the button
        // unchanged.
        if (values.equals("3")) {
            findViewById<AppCompatButton>(R.id.btn_paid).setBackgroundResource(R.drawable.shape_button)
            findViewById<AppCompatButton>(R.id.btn_paid).setTextColor(Color.WHITE)
            findViewById<AppCompatButton>(R.id.btn_paid).setClickable(false)
        }
    }


    /**
     * Chooses the target by redirectString. "dashbord" opens MenuActivity, "LandingActivity" opens
     * LandingActivity, and any other value, null included, opens ProfileActivity. A non-empty
     * argument such as "Skip" is passed as "RedirectFrom". An empty argument means a plan was
     * obtained: the plan name is saved to Preferences and passed as "Plan". Each branch clears the
     * task and finishes this screen.
     */
    private fun redirectActivity(string: String) {
        if (redirectString.equals("dashbord")) {
            val i = Intent(this, MenuActivity::class.java)
            val b = Bundle()
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK // clear back stack
            if (!string.equals("")) {
                b.putString("RedirectFrom", string)
            } else {
                Preferences.saveData("Subscription_plan", getString(R.string.plan_name3))
                b.putString("Plan", getString(R.string.plan_name3))
            }
            i.putExtras(b)
            startActivity(i)
            finish()
        } else if (redirectString.equals("LandingActivity")) {
            val i = Intent(this, LandingActivity::class.java)
            val b = Bundle()
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK // clear back stack
            if (!string.equals("")) {
                b.putString("RedirectFrom", string)
            } else {
                Preferences.saveData("Subscription_plan", getString(R.string.plan_name3))
                b.putString("Plan", getString(R.string.plan_name3))
            }
            i.putExtras(b)
            startActivity(i)
            finish()
        } else {
            val i = Intent(this, ProfileActivity::class.java)
            val b = Bundle()
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK // clear back stack
            if (!string.equals("")) {
                b.putString("RedirectFrom", string)
            } else {
                Preferences.saveData("Subscription_plan", getString(R.string.plan_name3))
                b.putString("Plan", getString(R.string.plan_name3))
            }
            i.putExtras(b)
            startActivity(i)
            finish()
        }
    }

    /**
     * Pairs the session token with the trimmed voucher text; its reply is handled as task 110. The
     * !! throws if the preference lookup returns null.
     */
    private fun getApplyPromoCode(): ApplyPromoCodeRequest {
        val data = Preferences.getData("SESSION_TOKEN", "")!!
        val promo = findViewById<AppCompatEditText>(R.id.edit_voucher_code).text.toString().trim()
        return ApplyPromoCodeRequest(data, promo)
    }

    private fun getRequestData(): SubscriptionPlanRequest {
        return SubscriptionPlanRequest(Preferences.getData("SESSION_TOKEN", ""))
    }

    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        if (taskCode == 106) {

            // response.string() reads the body, which can be consumed only once, so each branch
            // parses it once.
            val parseModel =
                parseJson(response.string(), SubscriptionResponse::class.java) as SubscriptionResponse
            if (parseModel.responseStatus == 1) {
                findViewById<LinearLayout>(R.id.main_layout).visibility = View.VISIBLE
                // Index 2 is the third plan (Overwatch) in the response. getOrNull gives null on a shorter
                // list, so the name is null and both prices fall back to 0.0.
                findViewById<AppCompatTextView>(R.id.tv_plans_name).text =
                    parseModel.responseData?.plans?.getOrNull(2)?.name
                monthly_price = parseModel.responseData?.plans?.getOrNull(2)?.monthlyPrice?.toDouble() ?: 0.0
                yearly_price = parseModel.responseData?.plans?.getOrNull(2)?.yearlyPrice?.toDouble() ?: 0.0

                // Shows the yearly price by default. Checking rd_yearly fires its listener if the
                // state changes. The listener then rewrites the text without the space before
                // "/Yr", sets skuList to the yearly id and sets subscription_type. For example,
                // yearlyPrice "49.99" first shows as "£ 49.99 /Yr" and then as "£ 49.99/Yr".
                findViewById<AppCompatTextView>(R.id.tv_plan_price).text = "£ " + yearly_price + " /Yr"
                findViewById<RadioButton>(R.id.rd_yearly).isChecked = true

                // When the description is null, the String? equals returns false, so the else
                // branch runs and sets the text to null instead of hiding the view.
                if (parseModel.responseData?.plans?.getOrNull(2)?.planDescription.equals("")) {
                    findViewById<AppCompatTextView>(R.id.tv_plans_description).visibility =
                        View.GONE
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_plans_description).text =
                        parseModel.responseData?.plans?.getOrNull(2)?.planDescription
                }

                findViewById<AppCompatEditText>(R.id.edit_voucher_code).visibility = View.GONE
                findViewById<AppCompatButton>(R.id.btn_paid).visibility = View.VISIBLE
                findViewById<AppCompatButton>(R.id.btn_select).visibility = View.GONE
                findViewById<View>(R.id.view_line).visibility = View.VISIBLE
                // Splits the plan's add-ons by isNew. A value of 0 goes to the free list and any
                // other value goes to the paid list. Any paid item reveals the paid section. For
                // isNew values 0, 1, 0 the lists get two free names and one paid name. A null
                // isNew or name throws through !!.
                val addon = ArrayList<addOn>()

                val newAddOn = ArrayList<String>()
                val paidAddOn = ArrayList<String>()

                addon.addAll(parseModel.responseData?.plans?.getOrNull(2)?.addOn ?: ArrayList())
                for (i in addon) {
                    if (i.isNew!! == 0) {
                        newAddOn.add(i.name!!)
                    } else {
                        paidAddOn.add(i.name!!)

                        findViewById<RelativeLayout>(R.id.paid_layout).visibility =
                            View.VISIBLE
                        findViewById<RecyclerView>(R.id.reccylerview_paid).visibility =
                            View.VISIBLE
                    }
                }
                findViewById<RecyclerView>(R.id.recyclerview_free_plans).layoutManager =
                    LinearLayoutManager(this)
                findViewById<RecyclerView>(R.id.recyclerview_free_plans).adapter =
                    SubscriptionPlanAdapter(newAddOn)

                findViewById<RecyclerView>(R.id.reccylerview_paid).layoutManager =
                    LinearLayoutManager(this)
                findViewById<RecyclerView>(R.id.reccylerview_paid).adapter =
                    SubscriptionPlanAdapter(paidAddOn)
            }
        } else if (taskCode == 110) {

            // Promo-code reply. Only a responseStatus of 1 with a known message code reacts.
            // Success redirects with "", which saves the plan name. Other codes show nothing.
            val parseModel =
                parseJson(response.string(), BaseResponse::class.java) as BaseResponse
            if (parseModel.responseStatus == 1) {
                if (parseModel.responseMsgCode.equals("proCodeMsgSucess")) {
                    showToast("Promo Code Applied!")
                    redirectActivity("")
                } else if (parseModel.responseMsgCode.equals("proCodeMsgExpired")) {
                    showToast("NO Promo Code!")
                } else if (parseModel.responseMsgCode.equals("proCodeMsgUsed")) {
                    showToast("Promo Code Already Used!")
                }
            }
        } else if (taskCode == 220) {
            // Server answer to the purchase report. Only the string "true" leads on, through
            // redirectActivity(""). A null responseData or response throws through !!.
            val parseModel =
                parseJson(response.string(), IapStatusResponse::class.java) as IapStatusResponse
            if (parseModel.responseData!!.response!!.equals("true")) {
                redirectActivity("")
            }
        }
    }

    /**
     * Runs the default back handling and then opens SubscriptionPlanActivity in a fresh task,
     * passing back the same two extras this screen received.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val i = Intent(this, SubscriptionPlanActivity::class.java)
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK // clear back stack
        i.putExtra("", values)
        i.putExtra("DashBord", redirectString)
        startActivity(i)
        finish()
    }

    /**
     * A non-cancelable first dialog, so only its buttons close it. Yes moves on to
     * showConfirmDialog and No just dismisses. builder.show() already displays the dialog before
     * the later show() call.
     */
    private fun showDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.iap_dialog, null)
        val builder = AlertDialog.Builder(this).setView(view)
        val dialog = builder.show()
        dialog.setCancelable(false)

        val Yes = dialog.findViewById<View>(R.id.yesBtn) as TextView
        val No = dialog.findViewById<View>(R.id.noBtn) as TextView
        Yes.setOnClickListener({
            dialog.dismiss()
            showConfirmDialog()
        })
        No.setOnClickListener({
            dialog.dismiss()
        })
        dialog.show()
    }

    /**
     * Both buttons of this confirmation dialog only dismiss it. No other action follows.
     */
    private fun showConfirmDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.iap_confir_dialog, null)
        val builder = AlertDialog.Builder(this).setView(view)
        val dialog = builder.show()
        dialog.setCancelable(false)

        val Yes = dialog.findViewById<View>(R.id.yesBtn) as TextView
        val No = dialog.findViewById<View>(R.id.noBtn) as TextView
        Yes.setOnClickListener({
            dialog.dismiss()
        })
        No.setOnClickListener({
            dialog.dismiss()
        })
        dialog.show()
    }

    /**
     * Its single button dismisses the dialog and redirects with an empty argument, so the plan
     * name is saved.
     */
    private fun showSucessfulDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.iap_successful_dialog, null)
        val builder = AlertDialog.Builder(this).setView(view)
        val dialog = builder.show()
        dialog.setCancelable(false)

        val Yes = dialog.findViewById<View>(R.id.yesBtn) as TextView
        Yes.setOnClickListener({
            dialog.dismiss()
            redirectActivity("")
        })
        dialog.show()
    }

    /**
     * Builds the purchase report sent as task 220. It combines the session token, the order id, a
     * fixed plan label, the package name, subscriptionId, the purchase token, subscription_type
     * and a constant "1". It depends on loadAllSKUs and a radio listener having set those fields.
     */
    private fun getSubsCrptionDetails(orderId: String, purchaseToken: String): SubscriptionIAPStatus {
        val data = Preferences.getData("SESSION_TOKEN", "")!!

        return SubscriptionIAPStatus(
            data,
            orderId,
            "Heavy_Weight", "com.app.activatelocate", subscriptionId, purchaseToken,
            subscription_type, "1"
        )
    }

    /**
     * This activity is registered as the purchase listener, so results come back through
     * onPurchasesUpdated. The connection is asynchronous, and product loading only starts when
     * setup reports OK. Nothing is retried on disconnect.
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

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Uses an expression body: both if branches return Unit. The details query is asynchronous and
     * covers the subscription type only.
     */
    private fun loadAllSKUs() = if (billingClient.isReady) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS)// it may be changed as per product id type  eg. BillingClient.SkuType.INAPP,
            .build()

       billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->

            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                // The !! throws if an OK result comes with a null list. An empty list launches
                // nothing.
                if (skuDetailsList!!.isNotEmpty()) {

                    for (skuDetails in skuDetailsList) {
                        // Each returned product is matched against the two known ids. A match
                        // stores its id and launches the flow. Ids that match neither branch are
                        // skipped.
                        if (skuDetails.sku.equals("com.activatelocate.heavyweight")) {
                            subscriptionId = "com.activatelocate.heavyweight"
                            val flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build()
                            // start in app purchase flow
                            billingClient.launchBillingFlow(this, flowParams)
                        } else if (skuDetails.sku.equals("com.activatelocate.heavymonthly")) {
                            subscriptionId = "com.activatelocate.heavymonthly"
                            val flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build()

                            billingClient.launchBillingFlow(this, flowParams)
                        }
                    }
                }
            }
        }
    } else {
        println("Billing Client not ready")
    }

    private fun acknowledgePurchase(purchaseToken: String, orderId: String) {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        // The server report is sent from the acknowledge callback, so it goes out after the
        // acknowledgement attempt has finished.
        billingClient.acknowledgePurchase(params) { billingResult ->

            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            executeTask(
                220,
                getSubsCrptionDetails(orderId, purchaseToken),
                this
            )
        }
    }

    /**
     * Receives the outcome of launchBillingFlow. On OK with a list, each purchase is acknowledged
     * and then reported. A cancel shows a fixed toast, and any other code shows the library's
     * debug message.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
            purchases != null
        ) {
            for (purchase in purchases) {
                val purchaseToken = purchase.purchaseToken
                // The !! throws if a purchase has no order id, and that stops the loop for later
                // purchases.
                val orderId = purchase.orderId!!
                // acknowledge the purchase with its token

                acknowledgePurchase(purchaseToken, orderId)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.

            showToast("You cancel your purchase")
        } else {
            // Handle any other error codes.
            showToast(billingResult.debugMessage)
        }
    }

}
