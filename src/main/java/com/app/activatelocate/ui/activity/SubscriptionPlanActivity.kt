/*
 * Shows one subscription plan loaded from the server and lets the user buy it through Google Play
 * Billing as a monthly or yearly subscription. onCreate requests the plan with task code 106. The
 * 106 branch of onSuccess fills in the prices, description and add-on list, then checks the
 * monthly radio button, whose listener sets skuList and subscription_type. Pressing the paid
 * button builds a BillingClient, connects it, queries the selected SKU and launches the purchase
 * flow; onPurchasesUpdated acknowledges each purchased item, and the acknowledge callback reports
 * it to the server with task code 220. When that report's response is "true",
 * redirectActivitySkip("") stores the plan name and leaves for the screen chosen by the DashBord
 * extra.
 */
package com.app.activatelocate.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.app.activatelocate.model.chooseSubscriptionPlan.IapStatusResponse
import com.app.activatelocate.model.chooseSubscriptionPlan.ResponseDataIAp
import com.app.activatelocate.model.chooseSubscriptionPlan.SubscriptionData
import com.app.activatelocate.model.chooseSubscriptionPlan.SubscriptionIAPStatus
import com.app.activatelocate.model.chooseSubscriptionPlan.SubscriptionPlanRequest
import com.app.activatelocate.model.chooseSubscriptionPlan.SubscriptionResponse
import com.app.activatelocate.util.AppBaseActivity

import okhttp3.ResponseBody

import unnamed.addOn

class SubscriptionPlanActivity :
    AppBaseActivity(), PurchasesUpdatedListener {
    private var subscriptionData: SubscriptionData? = null
    var values: String? = null
    var redirectString: String? = null
    /**
     * Filled from the first plan in the 106 response, with 0.0 when the plan or price is missing,
     * and shown in tv_plan_price by the radio listeners.
     */
    var monthly_price = 0.0
    var yearly_price = 0.0

    /**
     * Set only by the radio listeners, to "Monthly" or "yearly" with the casing as written, and
     * sent to the server in the purchase report.
     */
    var subscription_type = "";

    /**
     * Holds exactly one product id at a time, swapped by the radio listeners; loadAllSKUs queries
     * whatever it holds when billing setup finishes.
     */
    private var skuList = listOf("com.activatelocate.lightmonthly");

    /**
     * Assigned only in setupBillingClient, so loadAllSKUs and acknowledgePurchase run only after
     * the paid button has built it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    private var listOfSku = ArrayList<SkuDetails>()

    /**
     * Set in loadAllSKUs to the SKU whose purchase flow is launched, so the later server report
     * names the product actually offered to the user.
     */
    var subscriptionId = "";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.choose_sub_plan_actvity)
        // The response comes back through onSuccess with taskCode 106, which reveals main_layout
        // and fills the plan views.
        val responseData =
            executeTask(106, getRequestData(), this)
        val activity: Activity = this
        val nextClick: TextView = findViewById(R.id.tv_next)

        // The listener reads values and redirectString when it is clicked, after the end of
        // onCreate has loaded them from the intent, so it forwards those values to
        // SubscriptionPlanHeavy. The clear-task flags and finish() keep Back from returning here.
        nextClick.setOnClickListener {
            val intent: Intent = Intent(activity, SubscriptionPlanHeavy::class.java)
            val bundle: Bundle = Bundle()
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            bundle.putString("", values)
            intent.putExtra("DashBord", redirectString)
            intent.putExtras(bundle)
            activity.startActivity(intent)

            activity.finish()
        }
        findViewById<TextView>(R.id.tv_plan_benifit).setVisibility(View.GONE)

        findViewById<TextView>(R.id.tv_skip).setOnClickListener {

            redirectActivitySkip("Skip")
        }

        // Acts only when the button becomes checked. It switches the label to the yearly price and
        // points skuList at the yearly id, so the next paid press buys the yearly product.
        findViewById<RadioButton>(R.id.rd_yearly).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {

                findViewById<TextView>(R.id.tv_plan_price).setText("£ ${yearly_price}/Yr")

                skuList = listOf("com.activatelocate.lightweight");

                subscription_type = "yearly"

            }
        }

        findViewById<RadioButton>(R.id.rd_monthly).setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                findViewById<TextView>(R.id.tv_plan_price).setText("£ ${monthly_price}/Mo")

                skuList = listOf("com.activatelocate.lightmonthly");

                subscription_type = "Monthly"

            }
        }

        values = intent.getStringExtra("")
        redirectString = intent.getStringExtra("DashBord")
        // A value of "1" gives the paid button the filled shape_button background and white text.
        if (values == "1") {
            findViewById<AppCompatButton>(R.id.btn_paid).setBackgroundResource(R.drawable.shape_button)
            findViewById<AppCompatButton>(R.id.btn_paid).setTextColor(Color.WHITE)
        }
        // When both SUBSCRIPTION_PLAN_STATUS and ISMEMBER are stored as "true", only a toast is
        // shown; every other combination starts billing. Each press builds and connects a new
        // BillingClient.
        findViewById<AppCompatButton>(R.id.btn_paid).setOnClickListener {
            var subscription_plan = Preferences.getData("SUBSCRIPTION_PLAN_STATUS","")

            if (subscription_plan == "true"){

                var is_member = Preferences.getData("ISMEMBER","")

                if (is_member == "true"){

                    showToast("that user already subscribed by someone")

                }else{
                    setupBillingClient()
                }

            }else{
                setupBillingClient()
            }

        }
    }

    /**
     * Chooses the next screen from redirectString: "dashbord" goes to MenuActivity,
     * "LandingActivity" goes to LandingActivity, and anything else, including null (Kotlin's
     * nullable equals returns false), goes to ProfileActivity. A non-empty skip is passed on as
     * RedirectFrom. The empty call from the 220 branch instead saves plan_name1 under
     * Subscription_plan and passes it as Plan. Example: tv_skip with redirectString "dashbord"
     * opens MenuActivity with RedirectFrom=Skip. Each branch clears the task and finishes this
     * activity.
     */
    private fun redirectActivitySkip(skip: String) {
        if (redirectString.equals("dashbord")) {
            val intent: Intent = Intent(this, MenuActivity::class.java)
            val bundle: Bundle = Bundle()
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            if (!skip.equals("")) {
                bundle.putString("RedirectFrom", skip)
            } else {
                Preferences.saveData("Subscription_plan", getString(R.string.plan_name1))
                bundle.putString("Plan", getString(R.string.plan_name1))
            }

            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        } else if (redirectString.equals("LandingActivity")) {
            val intent: Intent = Intent(this, LandingActivity::class.java)
            val bundle: Bundle = Bundle()
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            if (!skip.equals("")) {
                bundle.putString("RedirectFrom", skip)
            } else {
                Preferences.saveData("Subscription_plan", getString(R.string.plan_name1))
                bundle.putString("Plan", getString(R.string.plan_name1))
            }
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        } else {
            val intent: Intent = Intent(this, ProfileActivity::class.java)
            val bundle: Bundle = Bundle()
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            if (!skip.equals("")) {
                bundle.putString("RedirectFrom", skip)
            } else {
                Preferences.saveData("Subscription_plan", getString(R.string.plan_name1))
                bundle.putString("Plan", getString(R.string.plan_name1))
            }
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Builds the subscription plan request from the stored session token
     */
    private fun getRequestData(): SubscriptionPlanRequest {
        var token: String? = Preferences.getData("SESSION_TOKEN", "")
        return SubscriptionPlanRequest(token!!)
    }

    /**
     * Routes each reply by the task code given to executeTask: 106 carries the plan list and 220
     * carries the purchase report's verdict. Other codes are left to the superclass.
     */
    override fun onSuccess(taskCode: Int, responseBody: ResponseBody) {
        super.onSuccess(taskCode, responseBody)

        when (taskCode) {
            106 -> {
                val responseData: SubscriptionResponse =
                    parseJson(
                        responseBody.string(),
                        SubscriptionResponse::class.java
                    ) as SubscriptionResponse
                // Any other status leaves main_layout as the layout defines it and the paid button
                // untouched.
                if (responseData.responseStatus == 1) {

                    findViewById<LinearLayout>(R.id.main_layout).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.tv_plans_name).setText(responseData.responseData?.plans?.getOrNull(
                        0
                    )?.name)

                    // Example: a monthlyPrice of "4.99" becomes 4.99, which the monthly listener
                    // later shows as "£ 4.99/Mo".
                    monthly_price =
                        responseData?.responseData?.plans?.getOrNull(0)?.monthlyPrice?.toDouble()
                            ?: 0.0
                    yearly_price =
                        responseData?.responseData?.plans?.getOrNull(0)?.yearlyPrice?.toDouble()
                            ?: 0.0
                    // Checking the button fires the monthly listener, which writes the label from
                    // the price parsed just above and resets skuList to the monthly id. The prices
                    // must therefore be assigned before this line. The listener runs only if the
                    // checked state actually changes.
                    findViewById<RadioButton>(R.id.rd_monthly).isChecked = true

                    // An empty description hides its TextView; any other value, including null, is
                    // written into it.
                    if (responseData?.responseData?.plans?.getOrNull(0)?.planDescription=="") findViewById<TextView>(
                        R.id.tv_plans_description).setVisibility(View.GONE) else findViewById<TextView>(
                        R.id.tv_plans_description).setText(responseData?.responseData?.plans?.getOrNull(
                        0
                    )?.planDescription)
                    findViewById<AppCompatEditText>(R.id.edit_voucher_code).setVisibility(View.GONE)
                    findViewById<AppCompatButton>(R.id.btn_paid).setVisibility(View.VISIBLE)

                    var dasbord_array : ArrayList<addOn> = arrayListOf()

                    var free_array : ArrayList<String> = arrayListOf()
                    var Disable_array : ArrayList<String> = arrayListOf()

                    // Add-ons come only from the first plan, and a missing list adds nothing.
                    dasbord_array.addAll(responseData?.responseData?.plans?.getOrNull(0)?.addOn ?: ArrayList())


                    // Add-ons whose isNew() is 0 go to free_array, which is the only list handed
                    // to the RecyclerView adapter. The !! calls throw if isNew() or name is null.
                    for (item in dasbord_array){

                        if (item.isNew()!! == 0){

                            free_array.add(item.name!!)

                        }else{

                            Disable_array.add(item.name!!)
                        }

                    }


                    findViewById<RecyclerView>(R.id.recyclerview_free_plans).setLayoutManager(
                        LinearLayoutManager(
                            this
                        )
                    )
                    findViewById<RecyclerView>(R.id.recyclerview_free_plans).adapter =
                        SubscriptionPlanAdapter(free_array);
                }


            }


            // This is the server's verdict on a reported purchase. Only a response of "true" moves
            // on, through redirectActivitySkip(""), which also saves the plan name. Any other
            // value keeps the user on this screen.
            220 -> {
                val responseData: IapStatusResponse = parseJson(
                    responseBody.string(),
                    IapStatusResponse::class.java
                ) as IapStatusResponse
                val responseDataIAp: ResponseDataIAp = responseData.responseData!!;

                if (responseDataIAp.response!!.equals("true")) {
                    redirectActivitySkip("")

                }
            }
        }
    }


    /**
     * Registers this activity as the PurchasesUpdatedListener, so purchase flow results arrive in
     * onPurchasesUpdated. A successful setup goes straight to loadAllSKUs. The disconnect callback
     * does nothing, so the connection is only made again by pressing the paid button again.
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

                    loadAllSKUs();

                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /*these are the methods to get details of our products*/

    private fun loadAllSKUs() = if (billingClient.isReady) {
        /*params is Sku Details Params Object which we need to pass
        in query sku details Async function also on this we need
        to set the sku list and sku type*/
        val params = SkuDetailsParams
            .newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS)
            .build()
        // Because skuList holds a single id, a successful query normally returns one detail. That
        // detail matches one of the two known ids, which sets subscriptionId and launches one
        // purchase flow. The launch result is not checked; the outcome arrives in
        // onPurchasesUpdated.
        billingClient.querySkuDetailsAsync(
            params
        ) { billingResult, skuDetailsList ->
            if (billingResult.responseCode ==
                BillingClient.BillingResponseCode.OK
            ) {
                // Process the result.
                if (!skuDetailsList!!.isEmpty()) {

                    for (skuDetails in skuDetailsList) { // we will get the sku details from google server and passing in billing flow
                        if (skuDetails.sku == "com.activatelocate.lightweight"){

                            subscriptionId = "com.activatelocate.lightweight";

                            val billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();

                            val responseCode = billingClient.launchBillingFlow(
                                this@SubscriptionPlanActivity, billingFlowParams
                            )

                        }else if (skuDetails.sku == "com.activatelocate.lightmonthly"){
                            subscriptionId = "com.activatelocate.lightmonthly";

                            val billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();

                            val responseCode = billingClient.launchBillingFlow(
                                this@SubscriptionPlanActivity, billingFlowParams
                            )

                        }
                    }
                }
            }
        }
    } else {
        println("Billing Client not ready")
    }

    /**
     * The purchase token identifies what to acknowledge. The orderId is used only in the server
     * report, whose reply is handled in the 220 branch of onSuccess.
     */
    private fun acknowledgePurchase(purchaseToken: String,orderId:String) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->

            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage

            // The purchase is reported to the server whatever the acknowledge result
            val subsCrptionDetails =
                executeTask(220, getSubsCrptionDetails(orderId,purchaseToken), this);

        }
    }

    /**
     * The session token, order id and purchase token come from the caller and stored preferences.
     * subscriptionId and subscription_type are read when the acknowledgement completes, so they
     * reflect the screen state at that moment, alongside the fixed plan label, package name and
     * final "1".
     */
    private fun getSubsCrptionDetails(orderId:String, purchaseToken: String): SubscriptionIAPStatus {
        var token: String? = Preferences.getData("SESSION_TOKEN", "")
        return SubscriptionIAPStatus(
            token!!,
            orderId,
            "Light_Weight",
            "com.app.activatelocate",
            subscriptionId,
            purchaseToken,
            subscription_type,
            "1"
        )
    }

    private fun getSkuDataFromSubsId(subscriptionId: String): SkuDetails? {
        for (skuData in listOfSku) {
            if (skuData.sku.equals(subscriptionId, ignoreCase = true)) return skuData
        }
        return null
    }

    /**
     * On OK with a non-null list, every purchase in the PURCHASED state is acknowledged, and
     * through that reported to the server. A cancelled flow shows a fixed toast, and every other
     * result shows the billing debug message.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {

        //We are checking that response is successful and the user has purchased the item
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchases != null
        ) {

            for (purchase in purchases) {
                // Pending purchases, allowed by enablePendingPurchases, fail this check, so
                // nothing is acknowledged or reported for them in this call.
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    continue
                }
                val purchaseToken =
                    purchase.purchaseToken // Purchase Token is a unique identifier for purchase



                acknowledgePurchase(purchaseToken,purchase.orderId.toString())


            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            showToast("You cancel your purchase")
        } else {
            // Handle any other error codes.

            showToast(billingResult.debugMessage)


        }
    }


    private fun showDialog() {
        if (billingClient.isReady) {
            val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(
                BillingClient.SkuType.SUBS
            ).build()

            billingClient.querySkuDetailsAsync(params
            ) { billingResult, skuDetailsList ->

                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    listOfSku.addAll(skuDetailsList!!)
                }

            }
        } else {
            println("Billing Client not ready...")
        }
    }

    private fun showConfirmDialog() {
        val view: View = LayoutInflater.from(this)
            .inflate(R.layout.iap_confir_dialog, (null as ViewGroup?))
        val dialog: AlertDialog = AlertDialog.Builder(this)
            .setView(view)
            .show()

            // setCancalable true if you can close dialog when click on out side else no
            dialog.setCancelable(false)
        val yes_btn: TextView = dialog.findViewById(R.id.yesBtn)
        val no_btn: TextView = dialog.findViewById(R.id.noBtn)

        yes_btn.setOnClickListener { dialog.dismiss() }
        no_btn.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }


    private fun showSucessfulDialog() {
        val view: View = LayoutInflater.from(this)
            .inflate(R.layout.iap_successful_dialog, (null as ViewGroup?))
        val dialog: AlertDialog = AlertDialog.Builder(this)
            .setView(view)
            .show()

        // setCancalable true if you can close dialog when click on out side else no
        dialog.setCancelable(false)

        dialog.show()
        val yes_btn: TextView = dialog.findViewById(R.id.yesBtn)
        yes_btn.setOnClickListener { dialog.dismiss() }

    }
}
