/*
 * Shows the user's saved emergency contacts and links to screens for editing suggestions or adding
 * a contact. onCreate sets the texts and click handlers, then requests the contacts under task
 * code 111. onSuccess turns each SeletedContacts into a Contacts row whose three check flags come
 * from its accessOption codes, then binds the rows to a RecyclerView with a count label. The back
 * arrow and the system back both go to SettingActivity.
 */
package com.app.activatelocate.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.activatelocate.R
import com.app.activatelocate.adapter.SelectedContactAdapter
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.EmergencyContact.EmergencyContactRequest
import com.app.activatelocate.model.EmergencyContact.EmergencyContactResponse
import com.app.activatelocate.model.EmergencyContact.SeletedContacts
import com.app.activatelocate.model.contact.Contacts
import com.app.activatelocate.ui.fragment.AddNewContact
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.FragmentsUtils
import okhttp3.ResponseBody

class ManageContactActivity : AppBaseActivity() {
    /**
     * Both lists are only ever added to, so each successful reply adds to what is already held.
     */
    private val selectedContact = ArrayList<SeletedContacts>()
    private val contactsList = ArrayList<Contacts>()
    private var mAdapter: SelectedContactAdapter? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Holds the row most recently built in the onSuccess loop.
     */
    private var contacts: Contacts? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_suggested_contact)
        findViewById<AppCompatTextView>(R.id.tv_title).text=getString(R.string.manage_contact)
        findViewById<AppCompatTextView>(R.id.edit_suggested_contact).setOnClickListener{
            startNextActivity(SuggestedContactActivity::class.java)
        }
        findViewById<AppCompatTextView>(R.id.add_new_contact).setOnClickListener{
            // The container is made visible before the AddNewContact fragment is placed in it.
            findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
            FragmentsUtils.addFragmentToActivityWithoutBackStack(
                supportFragmentManager,
                AddNewContact(),
                R.id.container
            )
        }
        findViewById<AppCompatTextView>(R.id.tv_contacts).text=getString(R.string.select_contact_1)
        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener{
            callBack()
        }
        hitApiToGetSelectedContact()
    }

    private fun callBack() {
        startNextActivity(SettingActivity::class.java)
    }

    /**
     * super.onBackPressed finishes this screen first, then a new SettingActivity is started
     * instead of simply returning to the previous screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        callBack()
    }

    private fun hitApiToGetSelectedContact() {
        // Task code 111 must match the branch in onSuccess that parses this reply.
        executeTask(111, getEmergencyContact(), this)
    }

    private fun getEmergencyContact(): EmergencyContactRequest {
        val session_token_locate = Preferences.getData("SESSION_TOKEN","")!!
        val _id = Preferences.getData("_ID","")!!
        return EmergencyContactRequest(
            session_token_locate,
            "0",
            _id
        )
    }
    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        when(taskCode){
            111 ->{
                val getSelectedContactResponse= parseJson(
                    response.string(),EmergencyContactResponse::class.java
                ) as EmergencyContactResponse
                // Any status other than 1 leaves the list unbound and the count label unchanged.
                if (getSelectedContactResponse.responseStatus == 1){
                    // Throws if responseData or getEmergencyContact is missing from the reply.
                    selectedContact.addAll(getSelectedContactResponse.responseData!!.getEmergencyContact!!.seletedContacts)
                    // With no contacts the loop is skipped, but the adapter is still bound and the
                    // label reads "0 Contacts found".
                    if(selectedContact.size>0){
                        for (seletedContacts in selectedContact){
                            contacts = Contacts()
                            contacts!!.userName = seletedContacts.name
                            contacts!!.userPHone = seletedContacts.mobile
                            contacts!!.isCheckBox1 = false
                            contacts!!.isCheckBox2 = false
                            contacts!!.isCheckBox3 = false
                            contacts!!.isSelected = false
                            // Each code turns on one flag: accessOption [1, 3] sets isCheckBox1
                            // and isCheckBox3 and leaves isCheckBox2 false; other values are
                            // ignored.
                            for (i in seletedContacts.accessOption){
                                when(i){
                                    1 -> contacts!!.isCheckBox1 = true
                                    2 -> contacts!!.isCheckBox2 = true
                                    3 -> contacts!!.isCheckBox3 = true
                                }
                            }
                            contactsList.add(contacts!!)
                        }
                    }
                    // A new adapter is created on each successful reply, covering the whole
                    // accumulated contactsList.
                    mAdapter = SelectedContactAdapter(this, contactsList)
                    layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                    findViewById<RecyclerView>(R.id.contactList_recyclerview).adapter = mAdapter
                    findViewById<RecyclerView>(R.id.contactList_recyclerview).layoutManager = layoutManager
                    mAdapter!!.notifyDataSetChanged()
                    findViewById<AppCompatTextView>(R.id.tv_no_of_contacts).text=contactsList.size.toString()+" Contacts found"
                }

            }

        }
    }
}
