package com.app.activatelocate

import android.app.AlertDialog
import android.os.Looper
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.checkinModel.saveScheduleRequest
import com.app.activatelocate.model.favLocation.ScheduleRequest
import com.app.activatelocate.model.login.LogInRequestObject
import com.app.activatelocate.model.signup.SignUpResponse
import com.app.activatelocate.model.sos.ResendSosOtpRequest
import com.app.activatelocate.retrofitClient.ApiCallBackInterFace
import com.app.activatelocate.retrofitClient.ApiManager
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.CommonMethods
import com.app.activatelocate.util.DialogUtil
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BaseRulesTest {
    private lateinit var a: AppBaseActivity

    @Before fun setUp() {
        TestHost.setUp()
        a = Robolectric.buildActivity(AppBaseActivity::class.java).setup().get()
    }

    private fun post(code: Int, req: Any): JsonObject = JsonParser.parseString(ApiManager.call(code, req).execute().body()!!.string()).asJsonObject

    private fun register(mobile: String): String {
        val f = listOf("mobile" to mobile, "password" to "pw", "requestType" to "1").associate { it.first to it.second.toRequestBody("text/plain".toMediaTypeOrNull()) }
        post(105, f)
        return post(100, f + ("requestType" to "3".toRequestBody("text/plain".toMediaTypeOrNull()))).getAsJsonObject("responseData")["sessionToken"].asString
    }

    @Test fun preferencesReadTypedValuesAndFallBackToDefaults() {
        Preferences.saveData("n", 5)
        Preferences.saveData("b", false)
        Preferences.saveData("s", "x")
        assertEquals(5, Preferences.getData("n", 0))
        assertFalse(Preferences.getData("b", true))
        assertEquals(7, Preferences.getData("s", 7))
        assertTrue(Preferences.getData("none", true))
        Preferences.saveData("s", null)
        assertEquals("", Preferences.getData("s", ""))
    }

    @Test fun executeTaskToastsHttpAndNetworkFailuresWithoutCallingBack() {
        val never = ApiCallBackInterFace { _, _ -> throw AssertionError("called back") }
        a.executeTask(105, ResendSosOtpRequest(""), never)
        TestHost.waitFor { ShadowToast.shownToastCount() == 1 }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("404"))
        val url = System.getProperty("activatelocate.api.url")
        System.setProperty("activatelocate.api.url", "http://localhost:1/")
        try {
            a.executeTask(112, ResendSosOtpRequest(""), never)
            TestHost.waitFor { ShadowToast.shownToastCount() == 2 }
        } finally {
            System.setProperty("activatelocate.api.url", url)
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test fun savedLoginIsCarriedByTheNextRequestUntilLogout() {
        val m = "+1999000102"
        register(m)
        var body: String? = null
        val keep = ApiCallBackInterFace { _, r -> body = r.string() }
        fun run(code: Int, req: Any): JsonObject {
            body = null
            a.executeTask(code, req, keep)
            TestHost.waitFor { body != null }
            return JsonParser.parseString(body).asJsonObject
        }
        a.saveLoginResponse((a.parseJson(run(101, LogInRequestObject(m, "pw", "", "", "1", "", "")).toString(), SignUpResponse::class.java) as SignUpResponse).responseData)
        assertEquals(m, run(112, ResendSosOtpRequest(Preferences.getData("SESSION_TOKEN", ""))).getAsJsonObject("responseData").getAsJsonObject("profile")["mobile"].asString)
        a.saveLoginResponse(null)
        assertEquals(1, run(112, ResendSosOtpRequest(Preferences.getData("SESSION_TOKEN", "")))["responseInvalid"].asInt)
    }

    @Test fun dialogButtonsReachTheYesAndNoHandlers() {
        val got = mutableListOf<String>()
        val l = object : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
            override fun onYesButtonClick() { got += "yes" }
            override fun onNoButtonClick() { got += "no" }
        }
        DialogUtil.showOkCancelDialog(a, "", "", l)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        DialogUtil.showTwoButtonDialog(a, "", "Yes", "No", l)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("yes", "no"), got)
    }

    @Test fun todaysScheduleFromTheServerReadsAsTodayAndDistancesAreMetres() {
        val token = register("+1999000103")
        val c = Calendar.getInstance()
        post(232, saveScheduleRequest(token, "1", "1", "${c[Calendar.YEAR]}-${c[Calendar.MONTH] + 1}-${c[Calendar.DAY_OF_MONTH]}", "09:00 AM", "10:00 AM", "Home", DialogUtil.getCurrentTimezoneOffset()))
        assertEquals(1, post(231, ScheduleRequest(token, CommonMethods.getFormattedCurrentTime())).getAsJsonObject("responseData").getAsJsonArray("schedule").size())
        val date = post(234, ResendSosOtpRequest(token)).getAsJsonObject("responseData").getAsJsonArray("schedule")[0].asJsonObject["date"].asString
        assertEquals(CommonMethods.getCurrentDateOnly(), CommonMethods.formatDate(date))
        assertEquals(CommonMethods.getCurrentDateOnly(), CommonMethods.getConvertedDate(date))
        assertEquals(111319, CommonMethods.getDistanceFromTwoLocation(0.0, 0.0, 0.0, 1.0))
    }
}
