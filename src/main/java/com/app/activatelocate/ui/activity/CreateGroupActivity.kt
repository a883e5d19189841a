/*
 * Builds the member list in two steps before showing it. Task 111 loads the user's selected
 * emergency contacts as unselected candidates. When editing, task 245 then loads the group's
 * current members, which replace any matching candidate, move to the top and start selected.
 * Selection is held both in each memberData.isMember and in the selected id set, and the adapter
 * callbacks keep the two in step. Submit sends the trimmed name and the selected ids, and a status
 * of 1 goes to LandingActivity.
 */
package com.app.activatelocate.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.activatelocate.R
import com.app.activatelocate.adapter.GroupMemberAdapter
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.interface_.MemberSelectListner
import com.app.activatelocate.model.BaseResponse
import com.app.activatelocate.model.EmergencyContact.EmergencyContactRequest
import com.app.activatelocate.model.EmergencyContact.EmergencyContactResponse
import com.app.activatelocate.model.mapsGroups.GroupMemberListRequest
import com.app.activatelocate.model.mapsGroups.GroupMemberResponse
import com.app.activatelocate.util.AppBaseActivity
import kotlinx.android.synthetic.main.activity_create_group.*
import okhttp3.ResponseBody
import unnamed.memberData

/**
 * Body for task 241, where a null groupId stands for a new group.
 */
class SaveGroupRequest(val sessionToken: String?, val groupId: String?, val groupName: String, val members: ArrayList<String>)

// Creates a group (no extras) or edits one (GroupId, GroupName) from the maps-and-groups contacts (tc 241).
class CreateGroupActivity : AppBaseActivity(), MemberSelectListner {
    private val members = ArrayList<memberData>()
    /**
     * Keeps ids unique and in the order they were added, which is the order sent.
     */
    private val selected = LinkedHashSet<String>()
    private var groupId: String? = null
    /**
     * A getter, so each use reads the current token from Preferences.
     */
    private val token get() = Preferences.getData("SESSION_TOKEN", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_group)
        groupId = intent.getStringExtra("GroupId")
        editName.setText(intent.getStringExtra("GroupName"))
        member_list_recyclerview.layoutManager = LinearLayoutManager(this)
        img_back.setOnClickListener { onBackPressed() }
        btn_submitt.setOnClickListener {
            val name = editName.text.toString().trim()
            if (name.isEmpty()) showToast(getString(R.string.enter_group_name))
            else executeTask(241, SaveGroupRequest(token, groupId, name, ArrayList(selected)), this)
        }
        executeTask(111, EmergencyContactRequest(token, "1", Preferences.getData("_ID", "")), this)
    }

    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        when (taskCode) {
            111 -> {
                val res = parseJson(response.string(), EmergencyContactResponse::class.java) as EmergencyContactResponse
                // Contacts with a missing or blank userId are skipped.
                res.responseData?.getEmergencyContact?.seletedContacts?.filter { !it.userId.isNullOrBlank() }?.forEach {
                    members.add(memberData().apply { id = it.userId; name = it.name; images = it.image; isMember = false })
                }
                if (groupId == null) showMembers() else executeTask(245, GroupMemberListRequest(token, groupId), this)
            }
            245 -> {
                val res = parseJson(response.string(), GroupMemberResponse::class.java) as GroupMemberResponse
                // The current user is left out. A member whose id matches a contact replaces that
                // contact's entry and is inserted at index 0.
                res.responseData?.memberList?.filterNotNull()?.filter { it.id != Preferences.getData("_ID", "") }?.forEach { member ->
                    members.removeAll { it.id == member.id }
                    members.add(0, member.apply { isMember = true })
                    // Throws if the server sends a member without an id.
                    selected.add(member.id!!)
                }
                showMembers()
            }
            241 -> {
                val res = parseJson(response.string(), BaseResponse::class.java) as BaseResponse
                showToast(res.responseMsgCode)
                if (res.responseStatus == 1) startNextActivity(LandingActivity::class.java)
            }
        }
    }

    private fun showMembers() {
        member_list_recyclerview.adapter = GroupMemberAdapter(members, this, this, true)
    }

    /**
     * position indexes members, so the adapter must keep the same list order.
     */
    override fun onclick(name: String, id: String, images: String, position: Int, selected: Boolean) {
        members[position].isMember = true
        this.selected.add(id)
    }

    override fun removeMember(position: Int) {
        members[position].isMember = false
        selected.remove(members[position].id)
    }

    override fun onBackPressed() {
        startNextActivity(LandingActivity::class.java)
    }
}
