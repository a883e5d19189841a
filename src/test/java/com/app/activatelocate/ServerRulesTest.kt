package com.app.activatelocate

import backend.Server
import com.app.activatelocate.model.BaseResponse
import com.app.activatelocate.model.forgetpassword.ChangePasswordRequest
import com.app.activatelocate.model.forgetpassword.ForgetPasswordRequest
import com.app.activatelocate.model.forgetpassword.ResetPasswordRequest
import com.app.activatelocate.model.login.LogInRequestObject
import com.app.activatelocate.model.signup.OTPResponse
import com.app.activatelocate.model.signup.SignUpResponse
import com.app.activatelocate.model.sos.ResendSosOtpRequest
import com.app.activatelocate.retrofitClient.ApiManager
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

class ServerRulesTest {
    companion object {
        private lateinit var server: Server
        private val url: String? = System.getProperty("activatelocate.api.url")

        @BeforeClass @JvmStatic fun start() {
            System.setProperty("activatelocate.api.url", "http://localhost:0/")
            server = Server.start()
        }

        @AfterClass @JvmStatic fun stop() {
            server.stop()
            url?.let { System.setProperty("activatelocate.api.url", it) }
        }
    }

    private fun call(code: Int, request: Any) = Gson().fromJson(ApiManager.call(code, request).execute().body()!!.string(), SignUpResponse::class.java)

    @Test fun unknownNumberOrEndedSessionIsRefused() {
        val login = call(101, LogInRequestObject("+10000000", "secret", "", "", "android", "0", "0"))
        assertEquals(0, login.responseStatus)
        assertEquals("Invalid mobile number or password", login.responseMsgCode)
        assertEquals(1, Gson().fromJson(ApiManager.call(225, ResendSosOtpRequest("no-such-session")).execute().body()!!.string(), com.app.activatelocate.model.BaseResponse::class.java).responseInvalid)
    }

    private fun form(vararg kv: Pair<String, String>) = kv.associate { it.first to it.second.toRequestBody("text/plain".toMediaTypeOrNull()) }

    @Test fun signUpNeedsAnOtpAndANumberOrEmailRegistersOnce() {
        val m = "+1888000101"
        val f = form("mobile" to m, "email" to "r1@x.io", "password" to "pw", "requestType" to "1")
        val done = f + form("requestType" to "3")
        assertEquals("Please verify your mobile number first", call(100, done).responseMsgCode)
        val otp = Gson().fromJson(ApiManager.call(105, f).execute().body()!!.string(), OTPResponse::class.java).responseData.getOTP()
        assertTrue(otp.matches(Regex("\\d{4}")))
        assertEquals(1, call(100, done).responseStatus)
        for (again in listOf(f, form("mobile" to "+1888000102", "email" to "R1@X.IO", "requestType" to "1")))
            assertEquals("This mobile number or email is already registered", call(105, again).responseMsgCode)
    }

    @Test fun passwordResetNeedsAnOtpOnceAndEndsTheSessions() {
        val m = "+1888000201"
        assertEquals("This mobile number is not registered", call(103, ForgetPasswordRequest(2, m)).responseMsgCode)
        val f = form("mobile" to m, "password" to "old", "requestType" to "1")
        call(105, f)
        val token = call(100, f + form("requestType" to "3")).responseData.sessionToken
        assertEquals("Old password is incorrect", call(108, ChangePasswordRequest(token, "wrong", "x")).responseMsgCode)
        assertEquals(0, call(104, ResetPasswordRequest(m, "new")).responseStatus)
        call(103, ForgetPasswordRequest(2, m))
        assertEquals(1, call(104, ResetPasswordRequest(m, "new")).responseStatus)
        assertEquals(0, call(104, ResetPasswordRequest(m, "newer")).responseStatus)
        assertEquals(1, Gson().fromJson(ApiManager.call(112, ResendSosOtpRequest(token)).execute().body()!!.string(), BaseResponse::class.java).responseInvalid)
        assertEquals(1, call(101, LogInRequestObject(m, "new", "", "", "1", "", "")).responseStatus)
    }
}
