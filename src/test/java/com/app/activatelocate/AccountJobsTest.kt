/*
 * Drives the app's account screens end to end under Robolectric and checks what reaches the user:
 * toasts, started activities, the stored preferences, the Firebase user record and the backend's
 * replies through TestHost.api. Acct holds the steps these tests share with other test classes. It
 * types into fields, clicks and idles the main looper, waits on a new toast or started activity,
 * and opens each started activity from the very intent the app produced. Started activities form a
 * queue that open and next consume. A test therefore consumes any start it does not check, or a
 * later wait in send would see it and return at once.
 */
package com.app.activatelocate

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.login.LogInRequestObject
import com.app.activatelocate.ui.activity.*
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Account helpers: the screens as a user goes through them, and the backend's texts and answers. */
object Acct {
    /**
     * Runs every task already queued on the paused main looper, so listeners, fragment
     * transactions and callbacks posted there have finished before the next check.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds a ten-digit local number from the nanosecond clock: a remainder of 123456 is padded
     * to "000123456" and yields "7000123456". Callers add "+1" where the app's full form is
     * needed.
     */
    fun phone() = "7" + (System.nanoTime() % 1_000_000_000).toString().padStart(9, '0')

    /** The launcher without a session, the first-run tour that it opens already taken off. */
    fun home(): Activity = TestHost.launch().also { shadowOf(it).nextStartedActivity }

    /**
     * Returns the view of the last fragment that has one, which is the screen on top of a
     * fragment-driven activity. It throws if the activity is not a FragmentActivity or if no
     * fragment has a view.
     */
    fun top(a: Activity): View = (a as FragmentActivity).supportFragmentManager.fragments.last { it.view != null }.requireView()

    /**
     * A TextInputLayout is filled through its inner edit text; any other id must resolve to a
     * TextView. setText fires the field's text watchers just as typing would, which the profile
     * limit checks rely on.
     */
    fun type(v: View, id: Int, s: String) = v.findViewById<View>(id).let { (if (it is TextInputLayout) it.editText!! else it as TextView).setText(s) }

    /**
     * Idling after the click lets everything the click posted run before the caller reads a toast,
     * a fragment or a started activity.
     */
    fun click(v: View, id: Int) {
        v.findViewById<View>(id).performClick()
        idle()
    }

    fun click(a: Activity, id: Int) = click(a.window.decorView, id)

    /**
     * Gives the text of the latest toast of the whole test, not necessarily one raised by the last
     * action. Callers that must know a new toast appeared compare shownToastCount instead.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Clicks [id] and waits for the answer the click asks for, seen as a new toast or started activity. */
    fun send(v: View, a: Activity, id: Int) {
        // The count taken before the click lets the wait tell a new toast from an old one. The
        // started activity is only peeked, so the caller can still take it with open or next. A
        // start left over from an earlier step satisfies the wait at once.
        val toasts = ShadowToast.shownToastCount()
        click(v, id)
        TestHost.waitFor { ShadowToast.shownToastCount() > toasts || shadowOf(a).peekNextStartedActivity() != null }
    }

    /**
     * Consumes the next started intent, fails unless it names cls, and runs a new cls through
     * create, start and resume with that same intent, so any extras the app put on it reach the
     * opened screen.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(from: Activity, cls: Class<T>): T {
        val i = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, i.component!!.className)
        return Robolectric.buildActivity(cls, i).setup().get()
    }

    /** The latest code the backend has texted to [mobile], as the phone shows it. */
    fun sms(mobile: String, reset: Boolean = false) = TestHost.server.otps[(if (reset) "reset" else "signup") + mobile]!![0]

    /**
     * Calls the backend's login directly, bypassing the screens, so a test can check which
     * password an account accepts. Callers read responseStatus or responseMsgCode from the reply.
     */
    fun login(mobile: String, pw: String) = TestHost.api(101, LogInRequestObject(mobile, pw, "", "", "1", "", ""))

    /** Signs [phone] up through the app from the launcher and returns the SignUpActivity that started the next screen. */
    fun signUp(phone: String, pw: String = "secret1"): Activity {
        val home = home()
        click(home, R.id.btn_signup)
        val a = open(home, SignUpActivity::class.java)
        val form = top(a)
        type(form, R.id.textInputEmail, "$phone@mail.example")
        type(form, R.id.editPhoneNumber, phone)
        type(form, R.id.textInputPassword, pw)
        send(form, a, R.id.submit)
        // The app adds the +1 prefix to the bare digits typed, so both this toast and the code
        // lookup use "+1" followed by the digits.
        assertEquals("OTP sent to +1$phone", toast())
        // Once the code is sent, the top fragment is the code entry screen, so it is looked up
        // again rather than reusing form.
        val otp = top(a)
        type(otp, R.id.pinview, sms("+1$phone"))
        send(otp, a, R.id.otpSubmit)
        // The start triggered by the accepted code is left queued on the returned activity for the
        // caller to check with next or open.
        return a
    }

    /** Logs [phone] in on the LoginActivity that the launcher opens; returns the LoginActivity. */
    fun logIn(phone: String, pw: String): Activity {
        val home = home()
        click(home, R.id.btn_login)
        return TestHost.logIn(phone, pw, open(home, LoginActivity::class.java))
    }

    /**
     * Reads the node Users/<id> once from the Firebase Realtime Database.
     */
    fun userRecord(id: String): Any? {
        var v: Any? = null
        FirebaseDatabase.getInstance().getReference("Users").child(id).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) { v = s.value }
            override fun onCancelled(e: DatabaseError) {}
        })
        // Idling lets a callback posted to the main looper store the value before it is returned.
        // v stays null when no callback arrived or the node holds nothing.
        idle()
        return v
    }

    /**
     * Kotlin's infix and/or bind tighter than ==, so the flags are masked to the two task bits and
     * compared with both set. An intent carrying only FLAG_ACTIVITY_NEW_TASK masks to that one bit
     * and fails.
     */
    fun clearsTask(i: Intent) = i.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
}

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * Consumes the next start and requires that it targets cls and clears the task, so the screen
     * left behind is not kept beneath it.
     */
    private fun next(a: Activity, cls: Class<*>) = shadowOf(a).nextStartedActivity.also {
        assertEquals(cls.name, it.component!!.className)
        assertTrue(Acct.clearsTask(it))
    }

    /**
     * Walks the first-run tour card by card. Each pair names the fragment class expected on top
     * and the button that moves on, and the last button must lead home with a cleared task. The
     * launcher is opened with TestHost.launch rather than Acct.home, so the tour's start is still
     * queued for open.
     */
    @Test
    fun j2TourReachesEveryCardAndEndsAtHome() {
        val home = TestHost.launch()
        val tour = Acct.open(home, IntroductionActivity::class.java)
        assertTrue(TestHost.texts(tour).any { "agree to the Term of services" in it })
        for ((card, id) in listOf("AboutUsFragment" to R.id.buttonAgree, "MapsAndGroups" to R.id.next_from_1, "IncidentReporting" to R.id.next_from_2,
            "SOS" to R.id.next_from_1, "CrashDetection" to R.id.next_from_1, "AlertTravelTrackerCheckIn" to R.id.next,
            "SafeHouseAndLocations" to R.id.next_from_1, "CountDownAndSOSAlarmFragment" to R.id.next_from_7)) {
            assertEquals(card, (tour as FragmentActivity).supportFragmentManager.fragments.last().javaClass.simpleName)
            Acct.click(Acct.top(tour), id)
        }
        next(tour, HomeActivity::class.java)
        // The launcher's how-we-work link reopens the tour. Two nexts, a back and a skip then
        // check that back returns to the previous card and that skip leaves for home from
        // mid-tour.
        Acct.click(home, R.id.tv_how_we_work)
        val how = Acct.open(home, IntroductionActivity::class.java) as FragmentActivity
        Acct.click(Acct.top(how), R.id.next)
        Acct.click(Acct.top(how), R.id.next_from_1)
        assertEquals("ActiveResponseCall", how.supportFragmentManager.fragments.last().javaClass.simpleName)
        Acct.click(Acct.top(how), R.id.back_from_5)
        assertEquals("SSN", how.supportFragmentManager.fragments.last().javaClass.simpleName)
        Acct.click(Acct.top(how), R.id.skip_from_1)
        next(how, HomeActivity::class.java)
    }

    /**
     * Signs up a number that an owner added as a member. The owner buys a plan on this device and
     * adds the member through the backend. The member's sign-up then gets a wrong code refused,
     * resends, enters the texted code, and lands on the profile rather than the plan screen. The
     * test finally checks the saved id and number, the Firebase record and the backend login.
     */
    @Test
    fun j3SignUpVerifiesTheCodeAndCreatesTheAccount() {
        val owner = "+1" + Acct.phone()
        val phone = Acct.phone()
        val token = TestHost.register(owner)
        shadowOf(TestHost.logIn(owner)).nextStartedActivity // the map that the login starts, which the sign-up's waits below would take
        // The owner buys a plan through the menu's upgrade button before adding the member.
        TestHost.buy(Robolectric.buildActivity(MenuActivity::class.java).setup().get().also { Acct.click(it, R.id.tv_upgrade_btn) }, 2)
        Preferences.saveData("SESSION_TOKEN", "") // the owner bought and added the member on their own phone
        // Adds the member's +1 number under the owner's token straight through the backend,
        // without the app's screens.
        TestHost.api(221, TestHost.json("sessionToken" to token, "mobile" to "+1$phone", "name" to "Kim", "email" to ""))
        val home = Acct.home()
        Acct.click(home, R.id.btn_signup)
        val a = Acct.open(home, SignUpActivity::class.java)
        val form = Acct.top(a)
        Acct.type(form, R.id.textInputEmail, "$phone@mail.example")
        Acct.type(form, R.id.editPhoneNumber, phone)
        Acct.type(form, R.id.textInputPassword, "secret1")
        Acct.send(form, a, R.id.submit)
        val otp = Acct.top(a)
        // A pin that differs from the texted code is refused by a toast, and the code screen stays
        // on top.
        Acct.type(otp, R.id.pinview, "x")
        Acct.send(otp, a, R.id.otpSubmit)
        assertEquals("Please Enter Correct OTP", Acct.toast())
        val resend = otp.findViewById<TextView>(R.id.customTextView).text as Spanned
        // The resend link is a ClickableSpan inside the spanned text; single requires exactly one,
        // and calling its onClick acts as a tap on it.
        resend.getSpans(0, resend.length, ClickableSpan::class.java).single().onClick(otp)
        // sms is read only after the resend's toast, so the code entered is the one the resend
        // produced.
        TestHost.waitFor { Acct.toast() == "OTP sent to +1$phone" }
        Acct.type(otp, R.id.pinview, Acct.sms("+1$phone"))
        Acct.send(otp, a, R.id.otpSubmit)
        next(a, ProfileActivity::class.java)
        // The stored _ID names the Firebase user record, whose user_id field must echo it.
        val id = Preferences.getData("_ID", "")!!
        assertEquals("+1$phone", Preferences.getData("MOBILE", ""))
        assertEquals(id, (Acct.userRecord(id) as Map<*, *>)["user_id"])
        assertEquals(1, Acct.login("+1$phone", "secret1")["responseStatus"].asInt)
    }

    /**
     * A registered number logs in through the screens. The map screen starts with a cleared task,
     * and both the session token and the +1 number are saved.
     */
    @Test
    fun j4LogInOpensTheMapWithTheSessionSaved() {
        val phone = Acct.phone()
        TestHost.register("+1$phone", pw = "pass123")
        val a = Acct.logIn(phone, "pass123")
        assertEquals("Login successful", Acct.toast())
        next(a, LandingActivity::class.java)
        assertTrue(Preferences.getData("SESSION_TOKEN", "")!!.isNotEmpty())
        assertEquals("+1$phone", Preferences.getData("MOBILE", ""))
    }

    /**
     * Resets a forgotten password. The code comes from the reset texts, the finished flow closes
     * its activity, and the new password then logs in through the screens.
     */
    @Test
    fun j5ForgottenPasswordSetsANewOne() {
        val phone = Acct.phone()
        TestHost.register("+1$phone", pw = "old1234")
        val home = Acct.home()
        Acct.click(home, R.id.btn_login)
        val login = Acct.open(home, LoginActivity::class.java)
        Acct.click(login, R.id.forgotPassword)
        val a = Acct.open(login, ForgetPasswordActivity::class.java)
        Acct.type(Acct.top(a), R.id.editPhoneNumber, phone)
        Acct.send(Acct.top(a), a, R.id.submit)
        val otp = Acct.top(a)
        Acct.type(otp, R.id.pinview, Acct.sms("+1$phone", true))
        // A plain click rather than send: this step only swaps in the new-password fragment, with
        // no toast or start for send to wait on. The rules test shows that a wrong code moves on
        // here too.
        Acct.click(otp, R.id.otpSubmit)
        val choose = Acct.top(a)
        Acct.type(choose, R.id.textInputPassword, "new1234")
        Acct.type(choose, R.id.textInputConfirmPassword, "new1234")
        Acct.send(choose, a, R.id.submit)
        assertEquals("Password changed, please log in", Acct.toast())
        assertTrue(a.isFinishing)
        next(Acct.logIn(phone, "new1234"), LandingActivity::class.java)
    }

    /** Shows each message in turn as the fields are filled from the first; [fields] pairs each field with the text typed into it. */
    private fun messages(v: View, a: Activity, submit: Int, fields: List<Pair<Int, String>>) = fields.indices.map { n ->
        fields.forEachIndexed { i, (id, text) -> Acct.type(v, id, if (i < n) text else "") }
        // For each n from zero, the first n fields get their text and the rest are blanked before
        // submitting. With three fields the rounds submit none, the first, then the first two, so
        // the list holds the message for each missing field in order. The trailing check requires
        // that no round started an activity.
        Acct.click(v, submit)
        Acct.toast()
    }.also { assertTrue(shadowOf(a).peekNextStartedActivity() == null) }

    /**
     * Checks the per-field messages, the refusal of a number already registered, and that a newly
     * built SignUpActivity resumes at the code screen once a code was sent.
     */
    @Test
    fun signUpRulesAskForEachFieldRefuseATakenNumberAndResumeAtTheCode() {
        val taken = Acct.phone()
        TestHost.register("+1$taken")
        val home = Acct.home()
        Acct.click(home, R.id.btn_signup)
        val a = Acct.open(home, SignUpActivity::class.java)
        val form = Acct.top(a)
        val fields = listOf(R.id.textInputEmail to "a@mail.example", R.id.editPhoneNumber to taken, R.id.textInputPassword to "secret1")
        assertEquals(listOf(R.string.enter_your_email_address, R.string.enter_your_phone_number, R.string.enter_your_password).map(a::getString), messages(form, a, R.id.submit, fields))
        Acct.type(form, R.id.textInputPassword, "secret1")
        Acct.send(form, a, R.id.submit)
        assertEquals("This mobile number or email is already registered", Acct.toast())
        // The refusal keeps the sign-up form on top, so form is still the live view for retyping
        // the number.
        assertEquals("SignUpFragment", (a as FragmentActivity).supportFragmentManager.fragments.last { it.view != null }.javaClass.simpleName)
        val phone = Acct.phone()
        Acct.type(form, R.id.editPhoneNumber, phone)
        Acct.send(form, a, R.id.submit)
        // A fresh activity built without extras opens at code entry, so the pending sign-up
        // outlives the first activity.
        val resumed = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        val otp = Acct.top(resumed)
        val toasts = ShadowToast.shownToastCount()
        Acct.click(otp, R.id.otpSubmit)
        // An empty pin is refused without any toast: the shown count must not change.
        assertEquals(toasts, ShadowToast.shownToastCount())
        Acct.type(otp, R.id.pinview, Acct.sms("+1$phone"))
        Acct.send(otp, resumed, R.id.otpSubmit)
        next(resumed, SubscriptionPlanActivity::class.java)
        // otp_status reads empty once the account exists.
        assertEquals("", Preferences.getData("otp_status", ""))
    }

    @Test
    fun logInRulesAskForEachFieldAndAWrongPasswordStays() {
        val phone = Acct.phone()
        TestHost.register("+1$phone")
        val a = Acct.logIn(phone, "wrong12")
        assertEquals("Invalid mobile number or password", Acct.toast())
        assertTrue(shadowOf(a).peekNextStartedActivity() == null)
        assertEquals("", Preferences.getData("SESSION_TOKEN", ""))
        val fields = listOf(R.id.editPhoneNumber to phone, R.id.textInputPassword to "secret1")
        // The empty-number round expects the enter_your_email_address string, which the login
        // screen shows for a missing number.
        assertEquals(listOf(R.string.enter_your_email_address, R.string.enter_your_password).map(a::getString), messages(a.window.decorView, a, R.id.submit, fields))
    }

    /**
     * Forgotten-password rules: an empty number, an unknown number, password checks, and a wrong
     * code that is refused only at the final submit.
     */
    @Test
    fun forgottenPasswordRulesUnknownNumberWrongCodeAndNewPasswordChecks() {
        val a = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
        TestHost.setUp()
        Acct.click(Acct.top(a), R.id.submit)
        assertEquals(a.getString(R.string.enter_your_phone_number), Acct.toast())
        Acct.type(Acct.top(a), R.id.editPhoneNumber, Acct.phone())
        Acct.click(Acct.top(a), R.id.submit)
        // An unknown number swaps in the PhoneNumberNotFound fragment instead of showing a toast,
        // so the wait polls the top fragment's class name.
        TestHost.waitFor { (a as FragmentActivity).supportFragmentManager.fragments.last().javaClass.simpleName == "PhoneNumberNotFound" }
        assertTrue(TestHost.texts(Acct.top(a)).contains(a.getString(R.string.phone_no_not_found)))
        val phone = Acct.phone()
        TestHost.register("+1$phone")
        Acct.click(Acct.top(a), R.id.img_back)
        Acct.type(Acct.top(a), R.id.editPhoneNumber, phone)
        Acct.send(Acct.top(a), a, R.id.submit)
        val otp = Acct.top(a)
        Acct.type(otp, R.id.pinview, "x")
        // The wrong code is not checked on this step; the screen still moves on to choosing a
        // password.
        Acct.click(otp, R.id.otpSubmit)
        val choose = Acct.top(a)
        val fields = listOf(R.id.textInputPassword to "new1234", R.id.textInputConfirmPassword to "other12")
        assertEquals(listOf(R.string.enter_new_password, R.string.password_mismatch).map(a::getString), messages(choose, a, R.id.submit, fields))
        Acct.type(choose, R.id.textInputConfirmPassword, "new1234")
        Acct.send(choose, a, R.id.submit)
        assertEquals("Please Enter Correct OTP", Acct.toast()) // the server refuses the wrong code, and the password stays
        // The old password still logs in, so the refused reset changed nothing.
        assertEquals(1, Acct.login("+1$phone", "secret1")["responseStatus"].asInt)
    }

    /**
     * Checks the change-password form's messages, then the profile's height limits.
     */
    @Test
    fun changePasswordAndProfileRulesCheckTheirFields() {
        TestHost.setUp()
        val c = Robolectric.buildActivity(ChangeNewPassword::class.java).setup().get()
        val fields = listOf(R.id.textInputOldPassword to "secret1", R.id.textInputPassword to "new1234", R.id.textInputConfirmPassword to "other12")
        assertEquals(listOf(R.string.enter_your_password, R.string.enter_new_password, R.string.password_mismatch).map(c::getString), messages(c.window.decorView, c, R.id.submit, fields))
        val p = Acct.top(Robolectric.buildActivity(ProfileActivity::class.java).setup().get())
        // Typing 13 alone, with no submit, must raise the limit toast and empty the field, for
        // feet (over 10) and inch (over 12) alike.
        for ((id, msg) in listOf(R.id.edit_feet to "feet value can not greater than 10 feet", R.id.edit_inch to "inch value can not greater than 12 inch")) {
            Acct.type(p, id, "13")
            assertEquals(msg, Acct.toast())
            assertEquals("", p.findViewById<TextView>(id).text.toString())
        }
    }
}
