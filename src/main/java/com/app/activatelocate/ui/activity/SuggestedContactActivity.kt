/*
 * Shows the device's contacts that have phone numbers, pre-ticks access options for contacts the
 * server already lists as selected, and submits the user's chosen contacts with normalised phone
 * numbers. onCreate sends task 111 through hitApiToGetSelectedContact. onSuccess for task 111
 * fills selectedContact and then calls getAllcontacts, which reads ContactsContract into
 * contactsList and binds the adapter. The list stays empty until that reply arrives. On submit,
 * getSelectedContactFromDevice rebuilds selectContactsList, and getRequestData wraps it with the
 * session token for task 109 or task 119, depending on the mode string held in values.
 */
package com.app.activatelocate.ui.activity

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.activatelocate.R
import com.app.activatelocate.adapter.ContactsAdapter
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.EmergencyContact.EmergencyContactRequest
import com.app.activatelocate.model.EmergencyContact.EmergencyContactResponse
import com.app.activatelocate.model.EmergencyContact.SeletedContacts
import com.app.activatelocate.model.addSuggestedContact.modelSelectedContact
import com.app.activatelocate.model.contact.Contacts
import com.app.activatelocate.model.signup.OTPResponse
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.CommonMethods
import okhttp3.ResponseBody
import unnamed.AddSuggestedContactRequest

class SuggestedContactActivity : AppBaseActivity() {

    /**
     * The adapter is given the same contactsList and contactsMap instances, so rows added later in
     * getAllcontacts appear after notifyDataSetChanged.
     */
    private lateinit var mAdapter: ContactsAdapter
    private lateinit var contactsMap: HashMap<String, Contacts>
    private var layoutManager: RecyclerView.LayoutManager? = null

    /**
     * Holds one entry per phone row, so a contact with two numbers appears twice; search hands the
     * adapter a filtered copy and never changes this list.
     */
    private val contactsList = ArrayList<Contacts>()
    private val selectContactsList = ArrayList<modelSelectedContact>()

    /**
     * Copy of the server's selection taken in the task 111 reply; it is cleared on back navigation
     * and after a successful task 119.
     */
    private val previous_selected_contact = ArrayList<SeletedContacts>()
    /**
     * Server-side selection from task 111; getAllcontacts compares its names with device contacts
     * to pre-tick checkboxes.
     */
    private val selectedContact = ArrayList<SeletedContacts>()
    private val sortedContact: ArrayList<modelSelectedContact> = ArrayList()

    private var contacts: Contacts? = null
    private var model: modelSelectedContact? = null

    /**
     * Mode string. "Emergency_contact" selects task 109 and EmergencyActivity as the back target;
     * any other value, null included, selects task 119 and ManageContactActivity.
     */
    var values: String? = null

    var isSearch = false

    private var selectedstring: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_suggested_contact)

        findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.suggested_contact)

        // The mode comes from an intent extra, so the caller decides which submit task and back
        // target apply.
        values = intent!!.getStringExtra("")
        if (values == "Emergency_contact") {
            findViewById<AppCompatButton>(R.id.btn_submitt).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.add_new_contact).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.edit_suggested_contact).visibility = View.GONE
        } else {
            findViewById<AppCompatButton>(R.id.btn_submitt).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.add_new_contact).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.edit_suggested_contact).visibility = View.GONE
        }
        findViewById<AppCompatTextView>(R.id.tv_contacts).text =
            getString(R.string.select_contact_1)

        contactsMap = HashMap()
        // The adapter is created before any data exists; it is only attached to the RecyclerView
        // at the end of getAllcontacts.
        mAdapter = ContactsAdapter(this, contactsList, contactsMap)

        // Contacts are not read here; getAllcontacts runs from onSuccess once the task 111 reply
        // arrives, whatever its status.
        hitApiToGetSelectedContact()



        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            callBack()
        }

        findViewById<AppCompatButton>(R.id.btn_submitt).setOnClickListener {

            // selectContactsList is rebuilt from the selected rows on every submit.
            getSelectedContactFromDevice()

            if (values == "Emergency_contact") {
                // The check is size > 1, so at least two contacts must be chosen: one selection
                // shows the toast, and two or more send the request.
                if (selectContactsList.size > 1) {
                    executeTask(109, getRequestData(), this)
                } else {
                    showToast(getString(R.string.contct_selection))
                }
            } else {
                if (selectContactsList.size > 1) {
                    executeTask(119, getRequestData(), this)
                } else {
                    showToast(getString(R.string.contct_selection))
                }
            }
        }

        findViewById<ImageView>(R.id.img_search).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_search).setOnClickListener {
            // Clearing the text on close fires onTextChanged with an empty string, which restores
            // the full contactsList in the adapter.
            if (isSearch) {
                CommonMethods.hideKeyboard(this)
                isSearch = false
                findViewById<EditText>(R.id.edSearch).visibility = View.GONE
                findViewById<ImageView>(R.id.img_search).setImageResource(R.drawable.search)
                findViewById<EditText>(R.id.edSearch).setText("")
            } else {
                isSearch = true
                findViewById<EditText>(R.id.edSearch).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_search).setImageResource(R.drawable.cross_white)
            }
        }

        findViewById<EditText>(R.id.edSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val filteredContactList: MutableList<Contacts> = ArrayList<Contacts>()
                // Matching is a case-insensitive substring test on userName: the query "ab" keeps
                // a contact named "xAbc".
                if (s.toString().isNotEmpty()) {
                    for (i in 0 until contactsList.size) {
                        if (contactsList[i].userName!!.uppercase()
                                .contains(s.toString().uppercase())
                        ) {
                            filteredContactList.add(contactsList[i])
                        }
                    }
                    mAdapter.updateList(filteredContactList as ArrayList<Contacts>)
                } else {
                    // Empty text puts the full list back.
                    mAdapter.updateList(contactsList)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    /**
     * Only contacts whose isSelected is true become entries; a fresh modelSelectedContact is
     * created on each pass, and only selected ones are added.
     */
    private fun getSelectedContactFromDevice() {
        selectContactsList.clear()
        for (contacts in contactsList) {
            model = modelSelectedContact()
            if (contacts.isSelected == true) {

                selectedstring = arrayListOf<Int>(1, 2, 3).joinToString(",")

                selectedstring!!.replace("\"", "")

                model!!.name = contacts.userName!!

                var userPhone = contacts.userPHone

                // The user's own stored number serves as the length reference for deciding whether
                // a contact number needs the stored CODE prefix.
                val number = Preferences.getData(
                    "NUMBER", ""
                )

                val countryCode = Preferences.getData(
                    "COUNTRY_CODE", ""
                )

                // Normalise the phone number with the stored country code
                if (contacts.userPHone!!.startsWith("+")) {

                    userPhone = contacts.userPHone
                } else {
                    if (contacts.userPHone!!.startsWith("0")) {

                        userPhone = contacts.userPHone
                    } else if (contacts.userPHone!!.startsWith("0")) {
                        userPhone = contacts.userPHone!!.replace("0", "")
                        userPhone = Preferences.getData(
                            "CODE", ""
                        ) + userPhone

                    } else {

                        if (userPhone!!.length > number!!.length) {

                            userPhone = Preferences.getData(
                                "CODE", ""
                            ) + userPhone

                        } else if (userPhone.length == number.length) {

                            userPhone = Preferences.getData(
                                "CODE", ""
                            ) + userPhone

                        }

                    }
                }
                model!!.mobile = userPhone
                // Every submitted contact gets access options 1, 2 and 3, whatever its checkBox
                // flags are.
                model!!.accessOption = arrayListOf<Int>(1, 2, 3)

                selectContactsList.add(model!!)
            }
        }
    }

    /**
     * Reads selectContactsList as it is now, so getSelectedContactFromDevice must run first, as
     * the submit listener does.
     */
    private fun getRequestData(): AddSuggestedContactRequest {
        val token = Preferences.getData(
            "SESSION_TOKEN", ""
        )

        return AddSuggestedContactRequest(
            token!!,
            selectContactsList
        )
    }

    /**
     * Clears the selection state and opens the screen that matches the mode in a cleared back
     * stack.
     */
    private fun callBack() {
        if (values == "Emergency_contact") {
            if (previous_selected_contact.size > 0) {
                previous_selected_contact.clear()
                selectContactsList.clear()
            }
            startActivityWithClearStack(EmergencyActivity::class.java)
        } else {
            if (previous_selected_contact.size > 0) {
                previous_selected_contact.clear()
                selectContactsList.clear()
            }
            startActivityWithClearStack(ManageContactActivity::class.java)
        }
    }

    /**
     * Queries all contacts sorted by display name ascending. For each contact whose
     * HAS_PHONE_NUMBER is above zero, it runs a second query for phone rows bound to that
     * contact's _ID as a selection argument. Each phone row becomes its own Contacts entry.
     */
    private fun getAllcontacts() {
        val cursor: Cursor? = contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            null, null, null,
            ContactsContract.Contacts.DISPLAY_NAME + " ASC"
        )
        // A null cursor or zero rows skips the loop, but the adapter is still bound below, so the
        // screen shows an empty list.
        if ((cursor?.count ?: 0) > 0) {
            while (cursor != null && cursor.moveToNext()) {
                val id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))

                if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    val phoneCursor: Cursor = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        arrayOf(id), null
                    )!!
                    while (phoneCursor.moveToNext()) {
                        val phoneNumValue: String = phoneCursor.getString(
                            phoneCursor.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.DATA1
                            )
                        )
                        val nameValue = phoneCursor.getString(
                            phoneCursor.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                            )
                        )

                        contacts = Contacts()

                        contacts!!.userName = nameValue
                        // The regex removes all whitespace, so "+1 555 0100" is stored as
                        // "+15550100".
                        contacts!!.userPHone = phoneNumValue.replace("\\s".toRegex(), "")
                        contacts!!.checkBox1 = false
                        contacts!!.checkBox2 = false
                        contacts!!.checkBox3 = false
                        contacts!!.selectedString = null
                        contacts!!.accessOption = null

                        // A device contact whose name equals a server entry's name gets checkBox1,
                        // checkBox2 or checkBox3 set for access option 1, 2 or 3; other option
                        // values are ignored.
                        if (selectedContact.size > 0) {
                            for (selectContact in selectedContact) {
                                if (selectContact.name == contacts!!.userName) {
                                    for (i in selectContact.accessOption) {
                                        when (i) {
                                            1 -> {
                                                contacts!!.checkBox1 = true
                                            }
                                            2 -> {
                                                contacts!!.checkBox2 = true
                                            }
                                            3 -> {
                                                contacts!!.checkBox3 = true
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Every row loads unselected, even when its checkboxes were pre-ticked, so
                        // only rows the user selects are submitted.
                        contacts!!.isSelected = false
                        contactsList.add(contacts!!)

                        // The count label is rewritten for each phone row and ends at the total
                        // number of entries.
                        findViewById<AppCompatTextView>(R.id.tv_no_of_contacts).text =
                            contactsList.size.toString() + " Contacts found"
                    }

                    // Each phone cursor is closed once its rows are read; the outer cursor is
                    // closed after the loop.
                    phoneCursor.close()
                }
            }
        }

        cursor?.close()

        // The RecyclerView gets its adapter and layout manager only here, after contactsList has
        // been filled.
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.contactList_recyclerview).adapter = mAdapter
        findViewById<RecyclerView>(R.id.contactList_recyclerview).layoutManager = layoutManager
        mAdapter.notifyDataSetChanged()
    }

    private fun hitApiToGetSelectedContact() {
        executeTask(111, getEmergencyContact(), this)
    }

    /**
     * Builds the task 111 request from the session token, a fixed contact id of "0" and the stored
     * _ID preference.
     */
    private fun getEmergencyContact(): EmergencyContactRequest {

        val token = Preferences.getData(
            "SESSION_TOKEN", ""
        )
        val contactId = "0"
        val id = Preferences.getData(
            "_ID", ""
        )

        return EmergencyContactRequest(
            token!!,
            contactId,
            id!!
        )
    }

    /**
     * super.onBackPressed runs first and then callBack starts the target screen, so back always
     * leads to the screen that matches the mode.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        callBack()
    }

    /**
     * Each branch acts only when responseStatus is 1, except task 111, which loads contacts on any
     * status; task 109 and task 119 do nothing on other statuses.
     */
    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        when (taskCode) {

            // After a successful task 109 the screen leaves for RavanRatingActivity in a new
            // cleared task, with "SuggestedContact" in the extra, and finishes itself.
            109 -> {
                val model = parseJson(response.string(), OTPResponse::class.java) as OTPResponse
                if (model.responseStatus == 1) {
                    selectContactsList.clear()
                    val intent = Intent(this, RavanRatingActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    intent.putExtra("", "SuggestedContact")
                    startActivity(intent)
                    finish()

                }


            }
            111 -> {
                val model = parseJson(
                    response.string(),
                    EmergencyContactResponse::class.java
                ) as EmergencyContactResponse
                if (model.responseStatus == 1) {
                    val responseModel = model.responseData!!
                    val getEmergencyResponse = responseModel.getEmergencyContact
                    // addAll appends the server entries, so pre-ticking in getAllcontacts uses
                    // them; the copy into previous_selected_contact follows.
                    selectedContact.addAll(getEmergencyResponse!!.seletedContacts!!)

                    previous_selected_contact.addAll(selectedContact)

                    getAllcontacts()

                } else {


                    getAllcontacts()

                }
            }

            // A successful task 119 clears both selection lists and shows the server message, but
            // the screen stays open with its rows as they were.
            119 -> {
                val model = parseJson(response.string(), OTPResponse::class.java) as OTPResponse
                if (model.responseStatus == 1) {
                    selectContactsList.clear()
                    previous_selected_contact.clear()
                    showToast(model.responseMsgCode)

                }
            }

        }
    }

}
