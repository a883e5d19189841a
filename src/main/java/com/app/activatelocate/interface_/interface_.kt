/*
 * Callback interfaces for reporting clicks, selections, member removals, notification taps and
 * position updates to whatever implements them.
 */
package com.app.activatelocate.interface_

import com.here.sdk.core.Location
import unnamed.NotificationList
import unnamed.addedMembersData

interface ForeignConslateClickListner {
    fun onclick(name: String, image: String)
}

interface Member {
    fun onRemoveContact(addedMembers: addedMembersData?)
}

interface MemberSelectListner {
    fun onclick(name: String, id: String, images: String, position: Int, selected: Boolean)
    fun removeMember(position: Int)
}

interface NotificationClick {
    fun onNotificationClick(item: NotificationList)
}

interface OnPositionUpdate {
    /**
     * PositioningExample calls this for every fix it receives, after moving its location
     * indicator.
     */
    fun onPositionChanged(location: Location)
}

interface PlaceItemClick {
    fun onItemClick(title: String, latitude: String, longitude: String)
}

interface SpinnerItemClickListner {
    fun onclick(postion: Int, name: String, image: String)
}
