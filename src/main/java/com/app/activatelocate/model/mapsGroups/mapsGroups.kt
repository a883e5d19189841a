/*
 * Requests for a group's members and for messaging a group, plus responses listing groups and
 * members.
 */
package com.app.activatelocate.model.mapsGroups

import com.app.activatelocate.model.BaseResponse
import unnamed.groupList
import unnamed.memberData

class GroupMemberListRequest(val sessionToken: String?, val groupId: String?)

class GroupNotificationRequest(val sessionToken: String?, val groupId: String?, val message: String?)

class GroupListResponse : BaseResponse() {
    var responseData: Data? = null

    class Data {
        var groupList = ArrayList<groupList>()
    }
}

class GroupMemberResponse : BaseResponse() {
    var responseData: Data? = null

    class Data {
        /**
         * Elements may be null, unlike the group list.
         */
        var memberList = ArrayList<memberData?>()
    }
}
