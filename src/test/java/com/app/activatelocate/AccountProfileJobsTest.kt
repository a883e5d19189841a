/*
 * Follows account jobs that come after sign-up or login under Robolectric. These cover completing
 * and reopening the profile with a photo, picking emergency contacts from the device's contacts,
 * editing the profile and password from the menu, logging out and deleting the account. Results
 * are checked on screen, in Preferences, and by reading the saved profile or contacts back from
 * the backend with TestHost.api. The helpers pair each step with a wait. settle waits out the
 * latest dialog. next checks a cleared-task start before opening it. confirm accepts a menu
 * confirmation and expects the launcher with the session cleared.
 */
package com.app.activatelocate

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.app.activatelocate.Acct.click
import com.app.activatelocate.Acct.send
import com.app.activatelocate.Acct.top
import com.app.activatelocate.Acct.type
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.ui.activity.*
import com.app.activatelocate.util.UploadProfilePictureFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AccountProfileJobsTest {
    /**
     * Passes once the most recent dialog is hidden or gone, which includes the case where no
     * dialog was ever shown; a dialog still showing holds the wait.
     */
    private fun settle() = TestHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing != true }

    private fun <T : Activity> next(a: Activity, cls: Class<T>): T {
        // The flags are checked on a peek, so open can still consume the same intent and check its
        // class. Screens other than the landing map and the menu are then settled.
        assertTrue(Acct.clearsTask(shadowOf(a).peekNextStartedActivity()))
        return Acct.open(a, cls).also { if (it !is LandingActivity && it !is MenuActivity) settle() }
    }

    /** Each contact row's "sent" box, once the list is laid out. */
    private fun rows(a: Activity): List<CheckBox> {
        val rows = a.findViewById<RecyclerView>(R.id.contactList_recyclerview)
        // RecyclerView creates row holders only during layout, so the list is measured and laid
        // out at a fixed 1080 by 1920 first. A row outside that area has no holder, and the !!
        // fails.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        return (0 until rows.adapter!!.itemCount).map { rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById(R.id.sent) }
    }

    /**
     * Builds cls with the given intent through resume, then waits out its dialog.
     */
    private fun <T : Activity> start(cls: Class<T>, i: Intent = Intent()) = Robolectric.buildActivity(cls, i).setup().get().also { settle() }

    /** Logs [phone] in through the app and opens the account menu from the map's profile photo. */
    private fun menu(phone: String, pw: String = "secret1"): MenuActivity {
        TestHost.register("+1$phone", pw = pw)
        val map = TestHost.map(phone, pw) // it grants the location permission: else the map's permission request stays among the started activities, where confirm's wait would take it
        click(map, R.id.img_profile)
        return next(map, MenuActivity::class.java)
    }

    private fun confirm(menu: Activity, id: Int) {
        click(menu, id)
        var asks: AlertDialog? = null
        // Takes the last showing AlertDialog whose base context is this menu, skipping
        // ProgressDialog (itself an AlertDialog subclass), and waits until its positive button
        // exists.
        TestHost.waitFor { asks = ShadowDialog.getShownDialogs().lastOrNull { it is AlertDialog && it !is android.app.ProgressDialog && it.isShowing && (it.context as ContextWrapper).baseContext === menu } as AlertDialog?; asks?.getButton(AlertDialog.BUTTON_POSITIVE) != null }
        asks!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Accepting must start the launcher with a cleared task and leave the saved session token
        // empty.
        TestHost.waitFor { shadowOf(menu).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(menu).peekNextStartedActivity().component!!.className)
        assertTrue(Acct.clearsTask(shadowOf(menu).nextStartedActivity))
        assertEquals("", Preferences.getData("SESSION_TOKEN", ""))
    }

    /**
     * A new account skips the plans and is told to enter a name when submitting a blank form. It
     * then fills the profile with a gallery photo and finds the saved values when the profile
     * reopens. A health description added later is saved as well.
     */
    @Test
    fun j6ProfileIsCompletedWithAPhotoAndComesBack() {
        val plans = next(Acct.signUp(Acct.phone()), SubscriptionPlanActivity::class.java)
        click(plans, R.id.tv_skip)
        val p = next(plans, ProfileActivity::class.java)
        val f = top(p)
        click(f, R.id.Submit)
        assertEquals(p.getString(R.string.profile_name), Acct.toast())
        type(f, R.id.edit_first_name, "Ann")
        type(f, R.id.edit_surname, "Lee")
        type(f, R.id.edit_feet, "5")
        type(f, R.id.edit_inch, "11")
        click(f, R.id.radio_btn_male)
        click(f, R.id.relative_ProfileImage)
        // Tapping the photo shows an UploadProfilePictureFragment; single requires exactly one,
        // and its gallery button starts the picker.
        val sheet = (p as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<UploadProfilePictureFragment>().single()
        click(sheet.requireView(), R.id.btn_gallery)
        val pick = shadowOf(p).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(p).nextStartedActivity // Robolectric lists the picker among the started activities too, where Submit's wait would take it
        // The pick is answered by hand: a 2 by 2 PNG written to the cache directory is returned as
        // the chosen Uri with RESULT_OK.
        val png = File(p.cacheDir, "photo.png").apply { outputStream().use { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        Acct.idle()
        send(f, p, R.id.Submit)
        next(p, EmergencyActivity::class.java)
        // The saved display name joins the first name and the surname with one space.
        assertEquals("Ann Lee", Preferences.getData("USER_NAME", ""))
        val saved = TestHost.api(112, TestHost.json("sessionToken" to Preferences.getData("SESSION_TOKEN", "")!!))["responseData"].asJsonObject["profile"].asJsonObject
        // The backend's copy of the profile names the uploaded image with a .bin ending.
        assertTrue(saved["images"].asString.endsWith(".bin"))
        val p2 = start(ProfileActivity::class.java)
        val again = top(p2)
        assertEquals(listOf("Ann", "Lee", "5", "11"), listOf(R.id.edit_first_name, R.id.edit_surname, R.id.edit_feet, R.id.edit_inch).map { again.findViewById<TextView>(it).text.toString() })
        assertTrue(again.findViewById<RadioButton>(R.id.radio_btn_male).isChecked)
        type(again, R.id.edit_health_description, "Asthma")
        send(again, p2, R.id.Submit)
        val resaved = TestHost.api(112, TestHost.json("sessionToken" to Preferences.getData("SESSION_TOKEN", "")!!))["responseData"].asJsonObject["profile"].asJsonObject
        // The second save must carry the health text, and the backend reports jobProfileStatus as
        // Retired.
        assertEquals(listOf("Asthma", "Retired"), listOf("healthCondition", "jobProfileStatus").map { resaved[it].asString })
    }

    @Test
    fun j7EmergencyContactsArePickedFromTheDevice() {
        // Three device contacts are served by the Phonebook provider under the contacts authority,
        // and reading them is granted, so the suggested list is built from them.
        Phonebook.rows += listOf(arrayOf("Ann Rye", "+1 555 010 0001"), arrayOf("Bob Sky", "555 010 00022"), arrayOf("Cy Tor", "+1 555 010 0003"))
        Robolectric.setupContentProvider(Phonebook::class.java, ContactsContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        val phone = Acct.phone()
        TestHost.register("+1$phone")
        shadowOf(TestHost.logIn(phone)).nextStartedActivity // the map that the login opens, which Submit's wait below would take for its reply
        val e = start(EmergencyActivity::class.java)
        click(e, R.id.next)
        val s = Acct.open(e, SuggestedContactActivity::class.java).also { settle() }
        assertEquals(listOf(false, false, false), rows(s).map { it.isChecked })
        assertTrue(TestHost.texts(s).contains("3 Contacts found"))
        rows(s)[0].performClick()
        // With one row checked, each of two submits adds exactly one toast with the
        // contct_selection text, so the refusal repeats on every try.
        repeat(2) {
            val shown = ShadowToast.shownToastCount()
            click(s, R.id.btn_submitt)
            assertEquals(shown + 1, ShadowToast.shownToastCount())
            assertEquals(s.getString(R.string.contct_selection), Acct.toast())
        }
        rows(s)[1].performClick()
        send(s.window.decorView, s, R.id.btn_submitt)
        assertEquals("SuggestedContact", next(s, RavanRatingActivity::class.java).intent.getStringExtra(""))
        // Numbers are saved without spaces and with +1 added where missing: "555 010 00022"
        // becomes "+155501000022".
        assertEquals(listOf("+15550100001", "+155501000022"), TestHost.api(111, TestHost.json("sessionToken" to Preferences.getData("SESSION_TOKEN", "")!!))["responseData"].asJsonObject["getEmergencyContact"].asJsonObject["seletedContacts"].asJsonArray.map { it.asJsonObject["mobile"].asString })
        val again = start(SuggestedContactActivity::class.java, Intent().putExtra("", "Emergency_contact"))
        // Reopened, the list marks the two saved contacts. The search then filters it to the
        // single row matching "Cy", which is unchecked.
        assertEquals(listOf(true, true, false), rows(again).map { it.isChecked })
        again.findViewById<EditText>(R.id.edSearch).setText("Cy")
        assertEquals(listOf(false), rows(again).map { it.isChecked })
    }

    @Test
    fun j8ProfileIsEditedFromTheMenuAndThePasswordChanged() {
        val phone = Acct.phone()
        val menu = menu(phone)
        // Job and passport details are set straight through the backend first, so the edit form's
        // save must keep them.
        TestHost.api(107, TestHost.parts("name" to "Ann", "surname" to "Roe", "gender" to "male", "jobProfile" to "Security", "jobProfileStatus" to "Active", "ethenticityType" to "Asian", "passportNumber" to "P1", "fromDate" to "2020-01-02", "toDate" to "2030-01-02", "sessionToken" to Preferences.getData("SESSION_TOKEN", "")!!))
        click(menu, R.id.ll_edit_profile)
        settle()
        val f = top(menu)
        type(f, R.id.edit_first_name, "Eve")
        type(f, R.id.edit_surname, "Ray")
        click(f, R.id.radio_btn_female)
        click(f, R.id.tv_editprofile)
        settle()
        val saved = TestHost.api(112, TestHost.json("sessionToken" to Preferences.getData("SESSION_TOKEN", "")!!))["responseData"].asJsonObject["profile"].asJsonObject
        assertEquals(listOf("Eve", "Ray", "female", "Security", "Active"), listOf("username", "surname", "gender", "jobProfile", "jobProfileStatus").map { saved[it].asString })
        // The passport's plain fromDate comes back as midnight UTC in ISO 8601 form.
        assertEquals("2020-01-02T00:00:00.000Z", saved["passport"].asJsonObject["validFrom"].asString)
        assertEquals("Eve Ray", Preferences.getData("USER_NAME", ""))
        click(f, R.id.tv_change_password)
        val c = Acct.open(menu, ChangeNewPassword::class.java)
        // A wrong old password is refused, then the right one succeeds. Only the success starts
        // MenuActivity.
        for ((old, msg) in listOf("wrong1" to "Old password is incorrect", "secret1" to "Password changed")) {
            type(c.window.decorView, R.id.textInputOldPassword, old)
            type(c.window.decorView, R.id.textInputPassword, "fresh12")
            type(c.window.decorView, R.id.textInputConfirmPassword, "fresh12")
            send(c.window.decorView, c, R.id.submit)
            assertEquals(msg, Acct.toast())
        }
        assertEquals(MenuActivity::class.java.name, shadowOf(c).nextStartedActivity.component!!.className)
        assertEquals(1, Acct.login("+1$phone", "fresh12")["responseStatus"].asInt)
    }

    /**
     * After logging out, the backend must flag the old token as invalid.
     */
    @Test
    fun j9LogOutEndsTheSession() {
        val menu = menu(Acct.phone())
        val token = Preferences.getData("SESSION_TOKEN", "")!!
        confirm(menu, R.id.logOut)
        assertEquals(1, TestHost.api(112, TestHost.json("sessionToken" to token))["responseInvalid"].asInt)
    }

    /**
     * After the delete is confirmed, the backend must refuse the old credentials.
     */
    @Test
    fun j10DeletedAccountCanNoLongerLogIn() {
        val phone = Acct.phone()
        val menu = menu(phone)
        confirm(menu, R.id.delete)
        assertEquals("Invalid mobile number or password", Acct.login("+1$phone", "secret1")["responseMsgCode"].asString)
    }
}
