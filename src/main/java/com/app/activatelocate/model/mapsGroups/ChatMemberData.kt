/*
 * Member name, id and image, passed between components as a Parcelable.
 */
package com.app.activatelocate.model.mapsGroups

import android.os.Parcel
import android.os.Parcelable

class ChatMemberData() : Parcelable {
    var name: String? = null
    var id: String? = null
    var images: String? = null

    /**
     * Reads in the same order writeToParcel writes; changing one order without the other mixes up
     * the fields.
     */
    constructor(p: Parcel) : this() {
        name = p.readString()
        id = p.readString()
        images = p.readString()
    }

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeString(name)
        p.writeString(id)
        p.writeString(images)
    }

    override fun describeContents() = 0

    /**
     * Named CREATOR so Java sees the static CREATOR field that Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<ChatMemberData> {
        override fun createFromParcel(p: Parcel) = ChatMemberData(p)
        override fun newArray(size: Int) = arrayOfNulls<ChatMemberData>(size)
    }
}
