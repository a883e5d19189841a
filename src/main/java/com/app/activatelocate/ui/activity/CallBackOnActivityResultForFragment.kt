/*
 * A single callback for handing an activity's result values onward.
 */
package com.app.activatelocate.ui.activity

import android.content.Intent

interface CallBackOnActivityResultForFragment {
    fun onActivityResultFromActivity(requestCode: Int, resultCode: Int, data: Intent?)
}
