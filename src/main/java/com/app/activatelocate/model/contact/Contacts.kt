/*
 * A phone contact with three check flags, a selection state, a label and access options.
 */
package com.app.activatelocate.model.contact

class Contacts {
    var userName: String? = null
    var userPHone: String? = null
    var checkBox1: Boolean? = false
    var checkBox2: Boolean? = false
    var checkBox3: Boolean? = false
    /**
     * Reads null as false and writes through to checkBox1, so both properties share one stored
     * value; the same holds for 2 and 3.
     */
    var isCheckBox1: Boolean get() = checkBox1 == true; set(v) { checkBox1 = v }
    var isCheckBox2: Boolean get() = checkBox2 == true; set(v) { checkBox2 = v }
    var isCheckBox3: Boolean get() = checkBox3 == true; set(v) { checkBox3 = v }
    var isSelected = false
    var selectedString: String? = null
    var accessOption: ArrayList<Int>? = null
}
