/*
 * Wraps fragment transactions. Add stacks the fragment over whatever is in the container, while
 * replace removes those first. The back-stack variants let back undo the transaction. Each commit
 * returns the back-stack entry id, or a negative value when no entry is added.
 */
package com.app.activatelocate.util

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentsUtils {
    fun addFragmentToActivity(fm: FragmentManager, fragment: Fragment, containerId: Int) =
        fm.beginTransaction().add(containerId, fragment).addToBackStack(null).commit()

    fun addFragmentToActivity(args: Bundle, fm: FragmentManager, fragment: Fragment, containerId: Int): Int {
        // Arguments are set before the commit so the fragment has them when it is created.
        fragment.arguments = args
        return addFragmentToActivity(fm, fragment, containerId)
    }

    fun addFragmentToActivityWithoutBackStack(fm: FragmentManager, fragment: Fragment, containerId: Int) =
        fm.beginTransaction().add(containerId, fragment).commit()

    fun replaceFragmentToActivity(fm: FragmentManager, fragment: Fragment, containerId: Int) =
        fm.beginTransaction().replace(containerId, fragment).addToBackStack(null).commit()

    fun replaceFragmentToActivityWithoutAddTOBAck(fm: FragmentManager, fragment: Fragment, containerId: Int) =
        fm.beginTransaction().replace(containerId, fragment).commit()
}
