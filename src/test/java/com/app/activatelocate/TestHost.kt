package com.app.activatelocate

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import backend.Server
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.retrofitClient.ApiManager
import com.app.activatelocate.service.LocationUpdateService
import com.app.activatelocate.ui.activity.LandingActivity
import com.app.activatelocate.ui.activity.LoginActivity
import com.app.activatelocate.ui.activity.MenuActivity
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.squareup.picasso.PicassoProvider
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.util.Locale
import java.util.UUID

/** The device's geocoder: every point is "1 Safe Street", London; a search for a name finds the "British <name>" near London. */
@Implements(Geocoder::class)
class LondonGeocoder {
    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int, listener: Geocoder.GeocodeListener) = listener.onGeocode(listOf(Address(Locale.UK).apply {
        setAddressLine(0, "1 Safe Street"); locality = "London"; adminArea = "England"; countryName = "United Kingdom"; postalCode = "SW1A 1AA"; latitude = lat; longitude = lng
    }))

    @Implementation
    fun getFromLocationName(name: String, max: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(listOf(Address(Locale.UK).apply { featureName = "British $name"; setAddressLine(0, "2 Embassy Row"); latitude = 51.51; longitude = -0.13 }))
}

/** The device's contacts provider: lists [rows] (name, number) and takes the contacts the app writes. */
class Phonebook : ContentProvider() {
    companion object { val rows = mutableListOf<Array<String>>() }
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        if (uri.pathSegments[0] == "contacts") MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER))
            .apply { rows.forEachIndexed { i, r -> addRow(arrayOf(i.toString(), r[0], 1)) } }
        else MatrixCursor(arrayOf(Phone.DATA1, Phone.DISPLAY_NAME)).apply { rows[a!![0].toInt()].let { addRow(arrayOf(it[1], it[0])) } }
    override fun insert(uri: Uri, v: ContentValues?): Uri {
        if (uri.pathSegments[0] == "raw_contacts") rows.add(arrayOf("", ""))
        else rows.last()[if (v!!.getAsString(ContactsContract.Data.MIMETYPE) == Phone.CONTENT_ITEM_TYPE) 1 else 0] = v.getAsString(ContactsContract.Data.DATA1)
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/** What the device and the app's server do for a run: the backend replacement, and the providers that Robolectric doesn't start. */
object TestHost {
    val server: Server by lazy {
        System.setProperty("activatelocate.api.url", "http://localhost:0/")
        Server.start()
    }

    fun setUp() {
        server
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Preferences.init(RuntimeEnvironment.getApplication())
    }

    /** Calls the backend as the app's ApiManager does: [req] is a request bean, JSON, or multipart [parts]. */
    fun api(code: Int, req: Any): JsonObject = JsonParser.parseString(ApiManager.call(code, req).execute().body()!!.string()).asJsonObject

    fun json(vararg kv: Pair<String, Any>): JsonObject = Gson().toJsonTree(mapOf(*kv)).asJsonObject

    fun parts(vararg kv: Pair<String, String>): Map<String, RequestBody> = kv.associate { it.first to it.second.toRequestBody("text/plain".toMediaType()) }

    /** Signs [mobile] ("+1…") up at the backend, as done on another phone (the sign-up job is tested through the app); gives the session token. */
    fun register(mobile: String, name: String = "", pw: String = "secret1", lat: String = "51.5", lng: String = "-0.12", photo: ByteArray? = null): String {
        setUp()
        api(105, parts("mobile" to mobile, "requestType" to "1"))
        val form = parts("mobile" to mobile, "code" to "+1", "number" to mobile.removePrefix("+1"), "email" to "$mobile@mail.example", "username" to name,
            "password" to pw, "latitude" to lat, "longitude" to lng, "requestType" to "3", "otp" to server.otps["signup$mobile"]!![0])
        return api(100, form + listOfNotNull(photo?.let { "profile_image\"; filename=\"p.png" to it.toRequestBody("image/png".toMediaType()) }))["responseData"].asJsonObject["sessionToken"].asString
    }

    /** Logs [phone] in on [login] as a user does, and waits for the answer: a toast, or the map started. */
    fun logIn(phone: String, pw: String = "secret1", login: Activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()): Activity {
        login.findViewById<EditText>(R.id.editPhoneNumber).setText(phone.removePrefix("+1"))
        login.findViewById<TextInputLayout>(R.id.textInputPassword).editText!!.setText(pw)
        while (shadowOf(login).nextStartedActivity != null) Unit
        val toasts = ShadowToast.shownToastCount()
        login.findViewById<View>(R.id.submit).performClick()
        waitFor { ShadowToast.shownToastCount() > toasts || shadowOf(login).peekNextStartedActivity() != null }
        return login
    }

    /** Logs [phone] in and opens the map that the login starts; [grant] gives the location permission first. */
    fun map(phone: String, pw: String = "secret1", grant: Boolean = true) = landing(shadowOf(logIn(phone, pw)).nextStartedActivity, grant)

    /** Opens the map from [i] with the location service bound as Android binds it, once the contacts it asks for have arrived. */
    fun landing(i: Intent, grant: Boolean = true): LandingActivity {
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        bindLocationService()
        return Robolectric.buildActivity(LandingActivity::class.java, i).setup().get().also { l -> waitFor { l.findViewById<Spinner>(R.id.edit_select_contact).adapter != null } }
    }

    /** Android's binding of LandingActivity to the location service, which Robolectric leaves to the test. */
    fun bindLocationService() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, LocationUpdateService::class.java),
            Robolectric.buildService(LocationUpdateService::class.java).create().get().onBind(Intent()))
    }

    /** Taps a plan screen's pay button while the billing stand-in answers paid, as test code alone may make it; [after] waits for what follows. */
    fun <T> pay(plan: Activity, after: () -> T): T {
        BillingClient.purchaser = BillingClient.Purchaser { Purchase(Purchase.PurchaseState.PURCHASED, UUID.randomUUID().toString(), "GPA.${UUID.randomUUID()}") }
        try {
            plan.findViewById<View>(R.id.btn_paid).performClick()
            return after()
        } finally {
            BillingClient.purchaser = null
        }
    }

    /** Buys, for the user logged in, on the plan screen that [from] has just started, or on the one that its Next leads to [nexts] times (from Basic: 1 Overwatch, 2 Family); gives the screen that the purchase returns to, the map ([landing]) or the menu. */
    @Suppress("UNCHECKED_CAST")
    fun buy(from: Activity, nexts: Int = 0): Activity {
        var a = from
        fun next(): Intent { var i: Intent? = null; waitFor { i = shadowOf(a).nextStartedActivity; i != null }; return i!! }
        for (n in 0..nexts) {
            if (n > 0) a.findViewById<View>(R.id.tv_next).performClick()
            val i = next()
            a = Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get()
            waitFor { a.findViewById<View>(R.id.btn_paid).isShown }
        }
        return pay(a) { next().let { if (it.component!!.className == LandingActivity::class.java.name) landing(it) else Robolectric.buildActivity(MenuActivity::class.java, it).setup().get() } }
    }

    /** The device's location provider reports a fix at [lat], [lng], at the run's clock, as the device would. */
    fun feed(lat: Double, lng: Double) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
        waitFor { true }
    }

    /** Starts the launcher Activity as Android starts an app. */
    fun launch(): Activity {
        setUp()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** Runs the main looper until [done] holds, as replies from the server arrive on it (at most ten seconds). */
    fun waitFor(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** The texts that the screen shows, in order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
