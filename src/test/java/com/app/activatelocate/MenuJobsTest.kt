/*
 * Robolectric journeys through the account menu, plan purchases, family members, settings, the
 * disarm pin and the contact screens, run against the shared TestHost server. Each test registers
 * a fresh number, logs in and opens the menu or settings. It then moves through the app one
 * started intent at a time: next takes the intent, checks its class and builds that screen.
 * Purchases go through TestHost.buy or TestHost.pay. Results are checked both on screen and in the
 * server's data, read back through requests that carry only a session token. Form checks go
 * through send, which waits for a new toast after each tap.
 */
package com.app.activatelocate

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.ContactsContract
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.addSuggestedContact.modelSelectedContact
import com.app.activatelocate.model.chooseSubscriptionPlan.AddMemberRequest
import com.app.activatelocate.model.settings.EditSettingRequest
import com.app.activatelocate.model.sos.ResendSosOtpRequest
import com.app.activatelocate.ui.activity.LandingActivity
import com.app.activatelocate.ui.activity.LoginActivity
import com.app.activatelocate.ui.activity.ManageContactActivity
import com.app.activatelocate.ui.activity.MenuActivity
import com.app.activatelocate.ui.activity.SettingActivity
import com.app.activatelocate.ui.activity.SubscriptionPlanActivity
import com.app.activatelocate.ui.activity.SubscriptionPlanFamily
import com.app.activatelocate.ui.activity.SubscriptionPlanHeavy
import com.app.activatelocate.ui.activity.SubscriptionPlanMiddleActivity
import com.app.activatelocate.ui.activity.SuggestedContactActivity
import com.app.activatelocate.ui.fragment.DisarmPinFragment
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AddSuggestedContactRequest

@RunWith(RobolectricTestRunner::class)
class MenuJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Any request code can be sent with a ResendSosOtpRequest as its body, since it carries only
     * the token. The responseData object of the reply is returned.
     */
    private fun data(code: Int, token: String) = TestHost.api(code, ResendSosOtpRequest(token))["responseData"].asJsonObject
    /**
     * Always ten digits: "6" followed by the last nine digits of nanoTime, zero-padded. For
     * example a remainder of 42 gives "6000000042", which register stores as "+16000000042".
     */
    private fun number() = "6" + (System.nanoTime() % 1_000_000_000).toString().padStart(9, '0')
    /**
     * Returns the new account's session token, which the tests keep as token or pass straight into
     * requests.
     */
    private fun register(number: String) = TestHost.register("+1$number", "Mia")

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        var i: Intent? = null
        // The lambda assigns and tests in one step, so i stays null until a start is queued, and
        // each call consumes exactly one intent.
        TestHost.waitFor { i = shadowOf(from).nextStartedActivity; i != null }
        assertEquals(cls.name, i!!.component!!.className)
        // The class is asserted before the screen is built from the same intent. The screen then
        // gets a settle step before it is returned.
        return Robolectric.buildActivity(cls, i).setup().get().also { idle() }
    }

    /** The account menu as the map's profile photo opens it, or, after buying a plan on the screens that its Upgrade opens ([TestHost.buy] [buy] times Next), the one the purchase returns to. */
    private fun menu(number: String, buy: Int? = null): MenuActivity {
        shadowOf(TestHost.logIn(number)).nextStartedActivity // the map that the login starts, which the waits below would take
        // The menu is built directly, with NEW_TASK and CLEAR_TASK, rather than through the map's
        // profile tap.
        val menu = Robolectric.buildActivity(MenuActivity::class.java, Intent(app, MenuActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)).setup().get()
        // Upgrade is clicked first so TestHost.buy finds the plan screen queued. The returned
        // value is the MenuActivity the purchase leads back to.
        return if (buy == null) menu else TestHost.buy(menu.also { click(it, R.id.tv_upgrade_btn) }, buy) as MenuActivity
    }

    private fun settings(number: String, buy: Int? = null): SettingActivity {
        val menu = menu(number, buy)
        click(menu, R.id.layout_settings)
        // The text "Entire Country" is the sign that the settings page has been filled in.
        return next(menu, SettingActivity::class.java).also { s -> TestHost.waitFor { TestHost.texts(s).contains("Entire Country") } }
    }

    private fun idle() = TestHost.waitFor { true }
    /**
     * Searching from the decor view also finds ids inside fragments and views shown in the window.
     */
    private fun click(a: Activity, id: Int) = click(a.window.decorView, id)
    private fun click(v: View, id: Int) { v.findViewById<View>(id).performClick(); idle() }
    /**
     * Returns the view of the last fragment that has one. It requires a FragmentActivity and
     * throws NoSuchElementException when no fragment has a view.
     */
    private fun top(a: Activity) = (a as FragmentActivity).supportFragmentManager.fragments.last { it.view != null }.requireView()
    /**
     * A TextInputLayout id is typed into through its inner EditText. Any other id must be a
     * TextView, or the cast fails.
     */
    private fun type(v: View, id: Int, s: String) = v.findViewById<View>(id).let { (if (it is TextInputLayout) it.editText!! else it as TextView).setText(s) }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * The toast count is taken before the click, and the wait ends once it grows. A message
     * repeated word for word therefore still counts as new.
     */
    private fun send(v: View, id: Int) {
        val n = ShadowToast.shownToastCount()
        click(v, id)
        TestHost.waitFor { ShadowToast.shownToastCount() > n }
    }
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()
    private fun answer(yes: Boolean) { dialog().getButton(if (yes) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick(); idle() }
    /**
     * The pay button becoming visible is the sign that a plan page is ready.
     */
    private fun plans(from: Activity, cls: Class<out Activity>) = next(from, cls).also { p -> TestHost.waitFor { p.findViewById<View>(R.id.btn_paid).isShown } }
    /**
     * One list of texts per child currently laid out in the RecyclerView, so an empty result means
     * no rows are shown.
     */
    private fun rows(v: View, id: Int) = v.findViewById<RecyclerView>(id).let { r -> (0 until r.childCount).map { TestHost.texts(r.getChildAt(it)) } }

    @Test
    fun j11MenuShowsTheAccountAndOpensItsPages() {
        val n = number()
        register(n)
        val map = TestHost.map(n)
        click(map, R.id.img_profile)
        val menu = next(map, MenuActivity::class.java)
        assertTrue(TestHost.texts(menu).contains("Mia"))
        assertTrue(menu.findViewById<View>(R.id.rating_button).isShown)
        // A free account shows an empty plan name.
        assertEquals("", text(menu, R.id.tv_plan_name))
        // Each page opens a fragment whose texts include its title. Its back icon closes it before
        // the next page is tried.
        for ((id, title) in listOf(R.id.ll_user_guide to R.string.user_guide, R.id.ll_terms_conditions to R.string.terms, R.id.ll_privacy_policy to R.string.privacy_policy)) {
            click(menu, id)
            assertTrue(TestHost.texts(top(menu)).contains(menu.getString(title)))
            click(top(menu), R.id.img_back)
        }
        click(menu, R.id.ll_notification)
        assertEquals("com.app.activatelocate.ui.activity.NotificationClass", shadowOf(menu).nextStartedActivity.component!!.className)
        click(menu, R.id.layout_settings)
        assertEquals(SettingActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
        // Both the back icon and the system back start the map.
        click(menu, R.id.img_back)
        assertEquals(LandingActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
        menu.onBackPressed()
        assertEquals(LandingActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
    }

    @Test
    fun j12PlansShowPricesAndOnlyAPaymentRecordsOne() {
        val n = number()
        val token = register(n)
        val menu = menu(n)
        click(menu, R.id.tv_upgrade_btn)
        val basic = plans(menu, SubscriptionPlanActivity::class.java)
        // The first argument prints every text on the screen if the check fails.
        assertTrue(TestHost.texts(basic).toString(), TestHost.texts(basic).containsAll(listOf("Basic", "£ 4.99/Mo", "Phone tree", "Track & trace")))
        click(basic, R.id.rd_yearly)
        assertEquals("£ 49.99/Yr", text(basic, R.id.tv_plan_price))
        // The device has no billing service, so paying only toasts and no screen is started.
        send(basic.window.decorView, R.id.btn_paid)
        assertEquals("Billing service unavailable on device.", toast())
        assertNull(shadowOf(basic).nextStartedActivity)
        click(basic, R.id.tv_next)
        val heavy = plans(basic, SubscriptionPlanHeavy::class.java)
        assertTrue(TestHost.texts(heavy).toString(), TestHost.texts(heavy).containsAll(listOf("Overwatch", "Geofence", "Safe houses")))
        // The server's subscriptionPlan is still empty before TestHost.pay, and reads Heavy_Weight
        // after it.
        assertEquals("", data(112, token)["profile"].asJsonObject["subscriptionPlan"].asString)
        // TestHost.pay pays on the heavy screen, and the lambda takes the MenuActivity started
        // after the payment.
        val back = TestHost.pay(heavy) { next(heavy, MenuActivity::class.java) }
        assertEquals("Overwatch", text(back, R.id.tv_plan_name))
        assertEquals("Heavy_Weight", data(112, token)["profile"].asJsonObject["subscriptionPlan"].asString)
        click(back, R.id.layout_settings)
        val s = next(back, SettingActivity::class.java)
        // With a paid plan, manage contacts opens directly. A free user gets the subscription
        // dialog instead, as the gating test below shows.
        click(s, R.id.text_mange_contact)
        assertEquals(ManageContactActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
    }

    @Test
    fun j12AMemberOfAFamilyPlanIsToldItIsPaidBySomeoneElse() {
        val o = number()
        val owner = register(o)
        // Two Next taps past Basic, with buy = 2, reach the family plan, as the member's "Family"
        // label later shows.
        menu(o, buy = 2)
        val n = number()
        register(n)
        // Request 221 adds the second number as a member of the owner's account, using the owner's
        // token.
        TestHost.api(221, AddMemberRequest("Kid", "+1$n", "kid@mail.example", owner))
        val menu = menu(n)
        assertEquals("Family", text(menu, R.id.tv_plan_name))
        click(menu, R.id.tv_upgrade_btn)
        val family = plans(menu, SubscriptionPlanFamily::class.java)
        assertTrue(TestHost.texts(family).contains("Family"))
        // The family screen opens for the member, but paying is refused with a toast.
        send(family.window.decorView, R.id.btn_paid)
        assertEquals("that user already subscribed by someone", toast())
    }

    @Test
    fun j13SkipKeepsTheUserFree() {
        val n = number()
        val token = register(n)
        val menu = menu(n)
        click(menu, R.id.tv_upgrade_btn)
        val basic = plans(menu, SubscriptionPlanActivity::class.java)
        click(basic, R.id.tv_skip)
        val back = next(basic, MenuActivity::class.java)
        // Skip returns to the menu with RedirectFrom set to "Skip". The plan stays empty both on
        // screen and on the server.
        assertEquals("Skip", back.intent.getStringExtra("RedirectFrom"))
        assertEquals("", text(back, R.id.tv_plan_name))
        assertEquals("", data(112, token)["profile"].asJsonObject["subscriptionPlan"].asString)
    }

    @Test
    fun j15AnEndedTrialAsksToUpgradeAndCannotBeDismissed() {
        val n = number()
        register(n)
        // Reflection on TestHost.server's private users list. Each user holds a JsonObject p with
        // the mobile number and a long created.
        val users = TestHost.server.javaClass.getDeclaredField("users").apply { isAccessible = true }.get(TestHost.server) as List<*>
        fun field(o: Any, f: String) = o.javaClass.getDeclaredField(f).apply { isAccessible = true }
        val u = users.first { (field(it!!, "p").get(it) as JsonObject)["mobile"].asString == "+1$n" }!!
        // Setting created to 0 makes the account as old as a timestamp can be, which ends its
        // trial.
        field(u, "created").setLong(u, 0L)
        val map = TestHost.map(n)
        // All shown dialogs are searched, because another dialog may come up after the one titled
        // "Upgrade Account".
        TestHost.waitFor { ShadowAlertDialog.getShownDialogs().any { shadowOf(it as android.app.AlertDialog).title == "Upgrade Account" } }
        val d = ShadowAlertDialog.getShownDialogs().last { shadowOf(it as android.app.AlertDialog).title == "Upgrade Account" } as android.app.AlertDialog
        assertEquals("Your free trial is ended please upgrade your account. ", shadowOf(d).message)
        // The dialog can't be cancelled. Its positive button is the only way on, and it leads to
        // the Basic plan screen.
        assertFalse(shadowOf(d).isCancelable)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        next(map, SubscriptionPlanActivity::class.java)
    }

    @Test
    fun j14FamilyOwnerAddsSeesAndRemovesAMember() {
        val n = number()
        val token = register(n)
        val menu = menu(n, buy = 2)
        // Only the owner of a family plan sees the "Add Member" label.
        assertEquals("Add Member", text(menu, R.id.btn_add_member))
        click(menu, R.id.btn_add_member)
        val form = top(menu)
        assertTrue(TestHost.texts(form).contains("Member Info"))
        type(form, R.id.textInputname, "Kid")
        type(form, R.id.editPhoneNumber, number())
        type(form, R.id.textInputEmail, "kid@mail.example")
        click(form, R.id.add_new_member)
        // Saving a member starts a new MenuActivity and toasts the success message.
        val back = next(menu, MenuActivity::class.java)
        assertEquals("Member Add Successfully", toast())
        click(back, R.id.ll_edit_profile)
        val profile = top(back)
        // The edit-profile fragment must list exactly one row holding only "Kid".
        TestHost.waitFor { rows(profile, R.id.member_list_recyclerview) == listOf(listOf("Kid")) }
        // The close icon in that row removes the member. The list must empty and the server must
        // report no added members.
        click(profile.findViewById<RecyclerView>(R.id.member_list_recyclerview).getChildAt(0), R.id.imageView_close)
        TestHost.waitFor { rows(profile, R.id.member_list_recyclerview).isEmpty() }
        assertEquals(0, data(222, token)["addedMembersData"].asJsonArray.size())
    }

    @Test
    fun j34SettingsAreReadChangedAndSaved() {
        val n = number()
        val token = register(n)
        val s = settings(n)
        // Before any change the page shows the default "25miles".
        assertTrue(TestHost.texts(s).contains("25miles"))
        s.findViewById<SeekBar>(R.id.seekbar_contact).progress = 40
        s.findViewById<SeekBar>(R.id.seekbar_high_risk).progress = 60
        s.findViewById<CompoundButton>(R.id.ravant1).isChecked = true
        send(s.window.decorView, R.id.tv_editprofile)
        assertEquals("Setting Updated Successfully", toast())
        val saved = data(225, token)
        // The server stores the values as strings: "40", "60" and "1" for the checked box.
        assertEquals(listOf("40", "60", "1"), listOf(saved["contacts"].asString, saved["highRiskArea"].asString, saved["ravenT1"].asString))
        // Turning the device switch off first asks for confirmation. Only a yes sends
        // deviceSetting "0", which is polled for.
        s.findViewById<CompoundButton>(R.id.switch_device).isChecked = false
        assertEquals(s.getString(R.string.device_setting_string), shadowOf(dialog()).message)
        answer(true)
        TestHost.waitFor { data(225, token)["deviceSetting"].asString == "0" }
    }

    @Test
    fun j35NewDisarmPinIsSavedAndDisarmsSos() {
        val n = number()
        // Request 226 stores settings that include "25" and "0" for the new account, whose token
        // register returns inline as the last argument.
        TestHost.api(226, EditSettingRequest(null, "25", null, "0", null, null, null, null, null, null, null, register(n)))
        val s = settings(n, buy = 1)
        click(s, R.id.tv_disarm_change_pin)
        assertEquals(s.getString(R.string.soschange_pin_string), shadowOf(dialog()).message)
        answer(true)
        val pin = next(s, DisarmPinFragment::class.java)
        // The pin screen arrives with civilUni "0", matching the "0" stored above.
        assertEquals("0", pin.intent.getStringExtra("civilUni"))
        type(pin.window.decorView, R.id.editNewPin, "2468")
        type(pin.window.decorView, R.id.editNewConfirmPin, "2468")
        click(pin, R.id.forgetSubmit)
        // Submitting matching pins returns to settings.
        next(pin, SettingActivity::class.java)
        val map = TestHost.map(n)
        // Three taps arm SOS and show the disarm button.
        repeat(3) { click(map, R.id.locate_icon) }
        assertTrue(map.findViewById<View>(R.id.tv_disalarm).isShown)
        click(map, R.id.tv_disalarm)
        val d = ShadowDialog.getLatestDialog()
        // 1111 is refused and the disarm button stays. 2468 is accepted and hides it, so the new
        // pin is the one in force.
        d.findViewById<EditText>(R.id.pinview).setText("1111")
        d.findViewById<View>(R.id.btn_cancel_sos).performClick()
        assertEquals("Please Enter Correct Pin", toast())
        assertTrue(map.findViewById<View>(R.id.tv_disalarm).isShown)
        d.findViewById<EditText>(R.id.pinview).setText("2468")
        d.findViewById<View>(R.id.btn_cancel_sos).performClick()
        assertFalse(map.findViewById<View>(R.id.tv_disalarm).isShown)
    }

    @Test
    fun j36ContactsAreListedPickedFromThePhoneAndAdded() {
        // rows is reached through the class, so it persists between tests and is cleared first.
        Phonebook.rows.clear()
        Phonebook.rows += listOf(arrayOf("Ann Rye", "+1 555 010 0001"), arrayOf("Bob Sky", "+1 555 010 0002"))
        // Phonebook is registered under ContactsContract.AUTHORITY, so the app's contact queries
        // read these two rows.
        Robolectric.setupContentProvider(Phonebook::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        val n = number()
        val token = register(n)
        // One contact is stored on the server first, so the manage page starts at "1 Contacts
        // found".
        TestHost.api(119, AddSuggestedContactRequest(token, arrayListOf(modelSelectedContact().apply { name = "Zed"; mobile = "+15550100009"; accessOption = arrayListOf(1) })))
        // buy = 0 buys the first plan, which is enough to open manage contacts without the
        // subscription dialog.
        val s = settings(n, buy = 0)
        click(s, R.id.text_mange_contact)
        val manage = next(s, ManageContactActivity::class.java)
        TestHost.waitFor { TestHost.texts(manage).contains("1 Contacts found") }
        click(manage, R.id.edit_suggested_contact)
        val pick = next(manage, SuggestedContactActivity::class.java)
        TestHost.waitFor { TestHost.texts(pick).contains("2 Contacts found") }
        val list = pick.findViewById<RecyclerView>(R.id.contactList_recyclerview)
        // With only the first row selected, submit is refused with the contct_selection message.
        // Selecting the second row as well lets the save through.
        click(list.getChildAt(0), R.id.sent)
        send(pick.window.decorView, R.id.btn_submitt)
        assertEquals(pick.getString(R.string.contct_selection), toast())
        click(list.getChildAt(1), R.id.sent)
        send(pick.window.decorView, R.id.btn_submitt)
        assertEquals("Contacts saved", toast())
        // Back from the picker starts a new ManageContactActivity.
        pick.onBackPressed()
        val again = next(pick, ManageContactActivity::class.java)
        click(again, R.id.add_new_contact)
        val form = top(again)
        type(form, R.id.editName, "Cy Tor")
        type(form, R.id.edit_phone_no, "5550100003")
        click(form, R.id.checkbox1)
        click(form, R.id.save_contact)
        // The manually added contact brings the count to "3 Contacts found".
        next(again, ManageContactActivity::class.java).also { m -> TestHost.waitFor { TestHost.texts(m).contains("3 Contacts found") } }
        // Saving also writes the contact to the phonebook, with the typed 5550100003 stored as
        // "+15550100003".
        assertEquals(listOf("Cy Tor", "+15550100003"), Phonebook.rows.last().toList())
        // The server's list is exactly the two picked rows plus the new contact. The contact
        // stored before the picker's save is gone.
        assertEquals(listOf("Ann Rye", "Bob Sky", "Cy Tor"), data(111, token)["getEmergencyContact"].asJsonObject["seletedContacts"].asJsonArray.map { it.asJsonObject["name"].asString })
        // Ticking checkbox1 gives the new contact the access options [1].
        assertEquals("[1]", data(111, token)["getEmergencyContact"].asJsonObject["seletedContacts"].asJsonArray.last().asJsonObject["accessOption"].toString())
    }

    /**
     * Each step changes the form, sends it and checks the toast. Fields keep their earlier values,
     * so each step fills one more field. For example, the second step sets only the name and
     * expects the phone prompt.
     */
    private fun toasts(v: View, id: Int, vararg steps: Pair<() -> Unit, String>) = steps.forEach { (input, msg) -> input(); send(v, id); assertEquals(msg, toast()) }

    @Test
    fun menuLabelsAndUpgradeFollowTheStoredPlan() {
        // No server account is involved. The stored preferences alone decide the label and the
        // Upgrade target.
        TestHost.setUp()
        Preferences.saveData("ISMEMBER", "true")
        // Each four-item list is split through List's component functions into the stored plan,
        // the expected label, the screen Upgrade starts and its extra under the empty key.
        for ((plan, label, target, extra) in listOf(
            listOf("", "", SubscriptionPlanActivity::class.java.name, null), listOf("Light_Weight", "Basic", SubscriptionPlanActivity::class.java.name, "1"),
            listOf("Middle_Weight", "Middleweight", SubscriptionPlanMiddleActivity::class.java.name, "2"), listOf("Heavy_Weight", "Overwatch", SubscriptionPlanActivity::class.java.name, "1"),
            listOf("Family_Weight", "Family", SubscriptionPlanFamily::class.java.name, "4"), listOf("overwatch_plus", "Overwatch +", SubscriptionPlanActivity::class.java.name, null))) {
            Preferences.saveData("Subscription_plan", plan)
            val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
            assertEquals(label, text(menu, R.id.tv_plan_name))
            click(menu, R.id.tv_upgrade_btn)
            val i = shadowOf(menu).nextStartedActivity
            // Every Upgrade intent also carries DashBord set to "dashbord".
            assertEquals(listOf(target, extra, "dashbord"), listOf(i.component!!.className, i.getStringExtra(""), i.getStringExtra("DashBord")))
            // The Middleweight screen opened from the menu shows a pay button that can't be
            // clicked.
            if (extra == "2") assertFalse(Robolectric.buildActivity(SubscriptionPlanMiddleActivity::class.java, i).setup().get().findViewById<View>(R.id.btn_paid).isClickable)
        }
        Preferences.saveData("Subscription_plan", "Family_Weight")
        // With ISMEMBER still "true", the family add-member button has empty text, unlike the
        // owner's "Add Member" in j14.
        assertEquals("", text(Robolectric.buildActivity(MenuActivity::class.java).setup().get(), R.id.btn_add_member))
    }

    @Test
    fun addMemberChecksTheFormThenTheNumber() {
        val n = number()
        val token = register(n)
        val menu = menu(n, buy = 2)
        val taken = number()
        // A second number is made a member first, so adding it again hits the duplicate check.
        TestHost.api(221, AddMemberRequest("Kid", "+1$taken", "kid@mail.example", token))
        click(menu, R.id.btn_add_member)
        val f = top(menu)
        // Checks run in this order: name, phone, email, then the user's own number, then a number
        // already added. The numbers are typed without "+1", although they were registered with
        // it.
        toasts(f, R.id.add_new_member, {} to menu.getString(R.string.enter_your_name), { type(f, R.id.textInputname, "Kid") } to menu.getString(R.string.enter_your_phone_number),
            { type(f, R.id.editPhoneNumber, n) } to menu.getString(R.string.enter_your_email_address), { type(f, R.id.textInputEmail, "kid@mail.example") } to "you can not add your login number!",
            { type(f, R.id.editPhoneNumber, taken) } to "member already added")
        // No screen is started by any of the refused forms.
        assertNull(shadowOf(menu).nextStartedActivity)
    }

    @Test
    fun settingsGateFreeUsersAndKeepASwitchOnWhenTurningOffIsCancelled() {
        val n = number()
        val token = register(n)
        val s = settings(n)
        // On the free plan, both manage contacts and the calendar show subscription_msg. Only the
        // latest dialog, the calendar's, is answered.
        for (id in listOf(R.id.text_mange_contact, R.id.text_activate_calender)) {
            click(s, id)
            assertEquals(s.getString(R.string.subscription_msg), shadowOf(dialog()).message)
        }
        answer(true)
        // A yes on the gate opens the Basic plan screen.
        assertEquals(SubscriptionPlanActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
        val locateMe = s.findViewById<CompoundButton>(R.id.switch_activate_locateme)
        // Turning the locate-me switch off asks for confirmation. A no puts it back on, and the
        // server keeps activeLocateMe "1".
        locateMe.isChecked = false
        assertEquals(s.getString(R.string.activate_locateme_string), shadowOf(dialog()).message)
        answer(false)
        assertTrue(locateMe.isChecked)
        assertEquals("1", data(225, token)["activeLocateMe"].asString)
    }

    @Test
    fun disarmPinAndNewContactFormsCheckTheirFieldsInOrder() {
        TestHost.setUp()
        val pin = Robolectric.buildActivity(DisarmPinFragment::class.java, Intent().putExtra("alert", "25")).setup().get()
        val v = pin.window.decorView
        // Order of checks: empty gives the new-pin prompt, "123" gives strong_pin, "1234" then
        // asks for the confirmation, and "1243" gives mismatch_password.
        toasts(v, R.id.forgetSubmit, {} to pin.getString(R.string.enter_your_new_pin), { type(v, R.id.editNewPin, "123") } to pin.getString(R.string.strong_pin),
            { type(v, R.id.editNewPin, "1234") } to pin.getString(R.string.enter_your_new_confirm_pin), { type(v, R.id.editNewConfirmPin, "1243") } to pin.getString(R.string.mismatch_password))
        val n = number()
        register(n)
        // The contact form needs a logged-in account. The map that the login queues is popped and
        // discarded.
        shadowOf(TestHost.logIn(n)).nextStartedActivity
        val manage = Robolectric.buildActivity(ManageContactActivity::class.java).setup().get()
        click(manage, R.id.add_new_contact)
        val f = top(manage)
        // The messages are read through the pin screen's context, since resources are shared by
        // the app. Order of checks: name, phone, then the user's own number is refused.
        toasts(f, R.id.save_contact, {} to pin.getString(R.string.enter_user_name), { type(f, R.id.editName, "Me") } to pin.getString(R.string.enter_your_phone_number),
            { type(f, R.id.edit_phone_no, n) } to "you can not add your login number!")
    }
}
