package com.app.activatelocate

import backend.Server
import com.app.activatelocate.model.login.LogInRequestObject
import com.app.activatelocate.model.signup.SignUpResponse
import com.app.activatelocate.model.sos.ResendSosOtpRequest
import com.app.activatelocate.retrofitClient.ApiManager
import com.google.gson.Gson
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test

class ServerRulesTest {
    companion object {
        private lateinit var server: Server

        @BeforeClass @JvmStatic fun start() {
            System.setProperty("activatelocate.api.url", "http://localhost:0/")
            server = Server.start()
        }

        @AfterClass @JvmStatic fun stop() = server.stop()
    }

    private fun call(code: Int, request: Any) = Gson().fromJson(ApiManager.call(code, request).execute().body()!!.string(), SignUpResponse::class.java)

    @Test fun unknownNumberOrEndedSessionIsRefused() {
        val login = call(101, LogInRequestObject("+10000000", "secret", "", "", "android", "0", "0"))
        assertEquals(0, login.responseStatus)
        assertEquals("Invalid mobile number or password", login.responseMsgCode)
        assertEquals(1, Gson().fromJson(ApiManager.call(225, ResendSosOtpRequest("no-such-session")).execute().body()!!.string(), com.app.activatelocate.model.BaseResponse::class.java).responseInvalid)
    }
}
