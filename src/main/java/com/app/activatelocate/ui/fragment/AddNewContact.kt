/*
 * Adds one contact both to the phone's address book and to a server-side list of selected
 * contacts. On start, initViews sends task 111 to fetch the contacts already saved, and onSuccess
 * rebuilds previousSelectedList from that reply. The three checkboxes collect access option
 * numbers in accessContactList. Saving validates the form and refuses the login number. It then
 * writes the contact locally with one batch insert, appends it to previousSelectedList and sends
 * the whole list as task 119. A status 1 reply to 119 empties both lists and opens
 * ManageContactActivity.
 */
package com.app.activatelocate.ui.fragment

import android.content.ContentProviderOperation
import android.content.OperationApplicationException
import android.os.RemoteException
import android.provider.ContactsContract
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.EmergencyContact.EmergencyContactRequest
import com.app.activatelocate.model.EmergencyContact.EmergencyContactResponse
import com.app.activatelocate.model.addSuggestedContact.modelSelectedContact
import com.app.activatelocate.model.signup.OTPResponse
import com.app.activatelocate.ui.activity.ManageContactActivity
import com.app.activatelocate.util.AppBaseFragment
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import okhttp3.ResponseBody
import unnamed.AddSuggestedContactRequest

class AddNewContact : AppBaseFragment() {
    /**
     * Holder reused for whichever contact is being built. Both addContacts and the 111 reply
     * overwrite it, so it holds only the last one built.
     */
    private var model: modelSelectedContact? = null
    /**
     * Access option numbers 1 to 3 that are currently ticked, kept in click order, so ticking 3
     * then 1 gives [3, 1]. Each new contact gets its own copy of this list.
     */
    val accessContactList = ArrayList<Int>()
    /**
     * Contacts added on this screen since the last successful save. It is only appended to and
     * cleared here and is not part of any request.
     */
    private var selectContactsList: ArrayList<modelSelectedContact> = ArrayList()
    /**
     * The list sent with task 119: the saved contacts from the 111 reply plus any contact added
     * here.
     */
    private var previousSelectedList: ArrayList<modelSelectedContact> = ArrayList()

    override fun getViewID(): Int = R.layout.add_new_contact
    override fun initViews() {
        // The saved contacts are fetched as soon as the view is ready, so that the later save
        // request carries them along with the new one.
        executeTask(111, getEmergencyContact(), this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.add_new_contact)
        requireView().findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            startActivityWithSingleInstance(ManageContactActivity::class.java, 1)
        }

        requireView().findViewById<AppCompatTextView>(R.id.save_contact).setOnClickListener {
            if (isValidForm()) {
                val enteredNumber =
                    requireView().findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus + requireView().findViewById<AppCompatEditText>(
                        R.id.edit_phone_no
                    ).text

                if (enteredNumber.equals(
                        Preferences.getData("MOBILE", ""),
                        false
                    )
                ) {
                    showToast("you can not add your login number!")
                } else {
                    addContacts()
                }
            }
        }

        // Each checkbox toggles one access option for the contact
        requireView().findViewById<AppCompatCheckBox>(R.id.checkbox1).setOnClickListener {
            // isChecked is read after the click has already flipped it, so this branch sees the
            // new state. Adding here and removing in the else branch keep each number in the list
            // at most once while clicks alternate.
            if (requireView().findViewById<AppCompatCheckBox>(R.id.checkbox1).isChecked) {
                requireView().findViewById<AppCompatCheckBox>(R.id.checkbox1)
                    .setBackgroundResource(R.drawable.one_sel)

                accessContactList.add(1)

            } else {
                requireView().findViewById<AppCompatCheckBox>(R.id.checkbox1)
                    .setBackgroundResource(R.drawable.one)
                // With a list of Int, remove(1) takes the value 1, not an index, so it drops that
                // option wherever it sits in the list.
                accessContactList.remove(1)
            }
        }

        requireView().findViewById<AppCompatCheckBox>(R.id.checkbox2).setOnClickListener {
            if (requireView().findViewById<AppCompatCheckBox>(R.id.checkbox2).isChecked) {
                requireView().findViewById<AppCompatCheckBox>(R.id.checkbox2)
                    .setBackgroundResource(R.drawable.two_sel)

                accessContactList.add(2)
            } else {
                requireView().findViewById<AppCompatCheckBox>(R.id.checkbox2)
                    .setBackgroundResource(R.drawable.two)
                accessContactList.remove(2)
            }
        }

        requireView().findViewById<AppCompatCheckBox>(R.id.checkbox3).setOnClickListener {
            if (requireView().findViewById<AppCompatCheckBox>(R.id.checkbox3).isChecked) {
                accessContactList.add(3)
                requireView().findViewById<AppCompatCheckBox>(R.id.checkbox3)
                    .setBackgroundResource(R.drawable.three_sel)
            } else {
                requireView().findViewById<AppCompatCheckBox>(R.id.checkbox3)
                    .setBackgroundResource(R.drawable.three)
                accessContactList.remove(3)
            }
        }

    }

    /**
     * Request for the saved contacts, built from the session token and the stored _ID. Each !!
     * throws if that preference comes back null.
     */
    private fun getEmergencyContact(): EmergencyContactRequest {
        return EmergencyContactRequest(
            Preferences.getData("SESSION_TOKEN", "")!!,
            "0",
            Preferences.getData("_ID", "")!!
        )

    }

    private fun addContacts() {
        val ops = ArrayList<ContentProviderOperation>()
        // This index is read before anything is added, so it is 0 and points at the raw contact
        // insert. The two data rows below use it as a back reference, which gives them the id of
        // that new row.
        val rawContactInsertIndex = ops.size

        // A null account type and name create the raw contact without tying it to any account.
        ops.add(
            ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build()
        )

        ops.add(
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                    ContactsContract.Data.RAW_CONTACT_ID,
                    rawContactInsertIndex
                )
                .withValue(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                )
                .withValue(
                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                    requireView().findViewById<AppCompatEditText>(R.id.editName).text.toString()
                ) // Name of the person
                .build()
        )

        // The stored number is the same code-plus-digits string that is used for the login-number
        // check and for the request.
        ops.add(
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                    ContactsContract.Data.RAW_CONTACT_ID,
                    rawContactInsertIndex
                )
                .withValue(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                )
                .withValue(
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    requireView().findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus
                            + requireView().findViewById<AppCompatEditText>(R.id.edit_phone_no).text
                ) // Number of the person
                .withValue(
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                ) // Type of mobile number
                .build()
        )

        // applyBatch runs all three inserts as one batch. If it throws, the catch blocks only
        // print the trace, so nothing is added to the lists and no request is sent. activity!!
        // throws if the fragment is not attached.
        try {
            // We will do batch operations to insert all above data
            activity!!.contentResolver
                .applyBatch(ContactsContract.AUTHORITY, ops)

            model = modelSelectedContact()
            model!!.name = requireView().findViewById<AppCompatEditText>(R.id.editName).text.toString()
            model!!.mobile =
                (requireView().findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus + requireView().findViewById<AppCompatEditText>(
                    R.id.edit_phone_no
                ).text)
            // Copying the list keeps this contact's options fixed even if the boxes are toggled
            // again before the next save.
            model!!.accessOption = ArrayList(accessContactList)
            selectContactsList.add(model!!)
            if (previousSelectedList == null) {
                previousSelectedList.add(model!!)
            } else {
                // Appends the new contact. Both lists are cleared only when request 119 succeeds.
                previousSelectedList.add(model!!)
            }

            // The append just above means this check always passes, so every successful local
            // insert is followed by a save request.
            if (previousSelectedList.size > 0) {
                executeTask(119, getRequestData(), this)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        } catch (e: OperationApplicationException) {
            e.printStackTrace()
        }
    }

    // Builds the request with the full list of selected contacts
    private fun getRequestData(): AddSuggestedContactRequest {
        return AddSuggestedContactRequest(
            Preferences.getData("SESSION_TOKEN", "")!!,
            previousSelectedList
        )

    }

    // Checks that name and phone number are filled in
    private fun isValidForm(): Boolean {
        if (requireView().findViewById<AppCompatEditText>(R.id.editName).text.isNullOrEmpty()) {
            showToast(getString(R.string.enter_user_name))
            return false
        } else if (requireView().findViewById<AppCompatEditText>(R.id.edit_phone_no).text.isNullOrEmpty()) {
            showToast(getString(R.string.enter_your_phone_number))
            return false
        }
        return true
    }

    /**
     * Dispatches on the task code that was passed to executeTask: 111 loads the saved contacts and
     * 119 confirms the save.
     */
    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        when (taskCode) {
            111 -> {
                val contactsResponse = this@AddNewContact.parseJson(
                    response.string(),
                    EmergencyContactResponse::class.java
                ) as EmergencyContactResponse

                // Only status 1 is handled. Any other status leaves previousSelectedList as it
                // was, which is empty on a first load.
                when (contactsResponse.responseStatus) {
                    1 -> {
                        // Because a new list is created here, a repeated 111 reply replaces the
                        // saved contacts rather than adding to them. A null responseData,
                        // getEmergencyContact or seletedContacts throws at the !!.
                        previousSelectedList = ArrayList()
                        for (selectedContact in contactsResponse.responseData!!.getEmergencyContact!!.seletedContacts!!) {
                            model = modelSelectedContact()
                            model!!.name = selectedContact.name
                            model!!.mobile = selectedContact.mobile
                            model!!.accessOption = selectedContact.accessOption
                            previousSelectedList.add(model!!)
                        }
                    }
                }
            }
            119 -> {
                val saveResponse = this@AddNewContact.parseJson(
                    response.string(),
                    OTPResponse::class.java
                ) as OTPResponse
                // Any status other than 1 leaves both lists and the screen unchanged.
                when (saveResponse.responseStatus) {
                    1 -> {
                        selectContactsList.clear()
                        startNextActivity(ManageContactActivity::class.java)
                        previousSelectedList.clear()
                    }
                }
            }

        }
    }
}
