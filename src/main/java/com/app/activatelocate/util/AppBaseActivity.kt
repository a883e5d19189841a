/*
 * Base activity for the screens. It initializes Preferences before the framework's onCreate. It
 * runs numbered API calls through ApiManager behind a single progress dialog, and offers toast,
 * dialog and navigation helpers. A call's body is passed on the UI thread to the listener given,
 * which may be a fragment; a missing body or a failure is shown as a toast instead.
 * saveLoginResponse copies a login reply into preferences under fixed keys.
 */
package com.app.activatelocate.util

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.signup.SignUpResponse
import com.app.activatelocate.retrofitClient.ApiCallBackInterFace
import com.app.activatelocate.retrofitClient.ApiManager
import com.google.gson.Gson
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class AppBaseActivity : AppCompatActivity(), ApiCallBackInterFace {
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so that fragments restored during it already find Preferences
        // ready.
        Preferences.init(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * A no-op default, so activities that start calls without handling replies need not override
     * it.
     */
    override fun onSuccess(taskCode: Int, response: ResponseBody) {}

    fun executeTask(taskCode: Int, request: Any, listener: ApiCallBackInterFace) {
        showProgressDialog(false)
        ApiManager.call(taskCode, request).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) = runOnUiThread {
                hideProgressDialog()
                val body = response.body()
                // Retrofit leaves body() null for non-2xx replies, so those appear as a toast of
                // code and message, for example "404 Not Found".
                if (body != null) listener.onSuccess(taskCode, body) else showToast("${response.code()} ${response.message()}")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) = runOnUiThread {
                hideProgressDialog()
                showToast(t.message)
            }
        })
    }

    fun parseJson(json: String?, clazz: Class<*>): Any? = Gson().fromJson(json, clazz)

    fun showToast(message: String?) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    fun showAlert(context: Context, title: String, message: String) = CommonMethods.showAlert(context, title, message)

    fun showProgressDialog(cancelable: Boolean) {
        // Only one dialog exists at a time, and a call while it is showing changes nothing. So two
        // overlapping tasks share one dialog, and the first reply hides it.
        if (progressDialog?.isShowing != true) progressDialog = ProgressDialog(this).apply { setCancelable(cancelable); show() }
    }

    fun hideProgressDialog() {
        progressDialog?.dismiss()
    }

    open fun startNextActivity(cls: Class<*>) {
        startActivity(Intent(this, cls))
        finish()
    }

    fun startNextActivityWithoutFinish(cls: Class<*>) = startActivity(Intent(this, cls))

    fun startNextActivityForResult(cls: Class<*>, requestCode: Int) = startActivityForResult(Intent(this, cls), requestCode)

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, the activities above it
     * are finished.
     */
    fun startActivityWithSingleInstance(cls: Class<*>, requestCode: Int) =
        startActivityForResult(Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), requestCode)

    fun startActivityWithClearStack(cls: Class<*>) {
        // NEW_TASK together with CLEAR_TASK leaves the target as the only activity in a fresh
        // task.
        startActivity(Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    fun clearBackStackAndStartNextActivity(cls: Class<*>) = startActivityWithClearStack(cls)

    /**
     * Passing null saves null under every key, which is how the fragment logout helper clears the
     * stored session. Some values go under two keys, such as username under USER_NAME and name.
     */
    fun saveLoginResponse(data: SignUpResponse.ResponseData?) {
        val p = data?.profile
        mapOf(
            "SESSION_TOKEN" to data?.sessionToken, "PUBNUB_PUBLISH_KEY" to data?.pubnubPublishKey,
            "PUBNUB_SUBSCRIBE_KEY" to data?.pubnubSubscribeKey, "PUBNUB_CHANNEL" to data?.pubnubChannel,
            "SERVER_CHANNEL" to data?.serverChannel, "ADMIN_ID" to data?.adminId, "ADMIN_NAME" to data?.adminName,
            "ADMIN_IMAGE" to data?.adminImage, "_ID" to p?._id, "USER_NAME" to p?.username, "name" to p?.username,
            "USER_PROFILE_IMAGE" to p?.images, "profile_image" to p?.images, "EMAIL" to p?.email, "MOBILE" to p?.mobile,
            "CODE" to p?.code, "COUNTRY_CODE" to p?.code, "NUMBER" to p?.number, "ISMEMBER" to p?.isMember,
            "SUBSCRIPTION_PLAN_STATUS" to p?.subscriptionPlanStatus, "Subscription_plan" to p?.subscriptionPlan,
            "rating" to p?.rating, "disarm_pin" to p?.disarmPin
        ).forEach { (key, value) -> Preferences.saveData(key, value) }
    }
}
