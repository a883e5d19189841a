/*
 * Turns an integer task code into a POST to a server path and returns a Retrofit Call that has not
 * been started. PATHS gives the path segment for each code. call builds the Retrofit Api on first
 * use and builds it again whenever the base URL property changes. A Map request goes out as a
 * multipart form, and any other object goes as a Gson JSON body.
 */
package com.app.activatelocate.retrofitClient

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Path

object ApiManager {
    const val JSON_DELETE_LOCATION = 229
    const val JSON_SAFEHOUSELIST = 230
    const val JSON_DELETE_GEOFENCE = 238
    const val JSON_DELETE_SAFEHOUSE = 255

    /**
     * call looks codes up with getValue, so a code missing here throws instead of sending a
     * request. For example, 113 posts to "standToOn".
     */
    val PATHS = mapOf(
        100 to "register", 101 to "login", 102 to "logout", 103 to "forgotPassword", 104 to "resetPassword",
        105 to "sendOtp", 106 to "plans", 107 to "saveProfile", 108 to "changePassword", 109 to "saveContacts",
        111 to "contacts", 112 to "profile", 113 to "standToOn", 114 to "sosState",
        115 to "alerts", 116 to "alertCount", 117 to "chatNotification", 118 to "invite", 119 to "updateContacts",
        202 to "deleteAccount", 220 to "purchase", 221 to "addMember", 222 to "members", 223 to "removeMember",
        224 to "keywords", 225 to "settings", 226 to "saveSettings", 227 to "saveFavourite", 228 to "favourites",
        JSON_DELETE_LOCATION to "deleteFavourite", JSON_SAFEHOUSELIST to "safeHouses", 231 to "schedules", 232 to "saveSchedule",
        233 to "scheduleDates", 234 to "upcomingSchedule", 235 to "checkIn", 236 to "saveGeofence",
        237 to "geofence", JSON_DELETE_GEOFENCE to "deleteGeofence", 239 to "nearby", 241 to "saveGroup",
        242 to "geofenceEvent", 244 to "groups", 245 to "groupMembers", 248 to "groupNotification",
        251 to "shareLocation", 252 to "sos", 253 to "saveSafeHouse", JSON_DELETE_SAFEHOUSE to "deleteSafeHouse",
        256 to "standToOff", 257 to "incidents", 258 to "incidentOptions", 300 to "arcTopic", 301 to "arcLocation"
    )

    private interface Api {
        @POST("{path}")
        fun json(@Path("path") path: String, @Body body: Any): Call<ResponseBody>

        @Multipart
        @POST("{path}")
        fun multipart(@Path("path") path: String, @PartMap parts: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>
    }

    /**
     * Stays empty until the first call, so the first call always builds api before anything reads
     * it.
     */
    private var url = ""
    private lateinit var api: Api

    fun call(taskCode: Int, request: Any): Call<ResponseBody> {
        // Read on every call, so changing the system property redirects all later requests.
        // Retrofit rejects a base URL whose path does not end in a slash.
        val base = System.getProperty("activatelocate.api.url", "http://localhost:8787/")!!
        if (base != url) {
            api = Retrofit.Builder().baseUrl(base).addConverterFactory(GsonConverterFactory.create()).build().create(Api::class.java)
            url = base
        }
        val path = PATHS.getValue(taskCode)
        // Null entries are dropped. Every remaining key must be a String and every value a
        // RequestBody, or the casts throw.
        return if (request is Map<*, *>) api.multipart(path, request.entries.filter { it.value != null }.associate { it.key as String to it.value as RequestBody })
        else api.json(path, request)
    }
}
