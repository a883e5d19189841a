/*
 * A chosen contact's name, mobile and integer access options, the list starting empty.
 */
package com.app.activatelocate.model.addSuggestedContact

class modelSelectedContact {
    var name: String? = null
    var mobile: String? = null
    var accessOption = ArrayList<Int>()
}
