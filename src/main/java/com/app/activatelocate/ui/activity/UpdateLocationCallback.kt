/*
 * A PubNub callback that only reports the result of a location update, printing it to standard
 * output and logging it at error level for both success and failure.
 */
package com.app.activatelocate.ui.activity

import android.util.Log
import com.pubnub.api.Callback
import com.pubnub.api.PubnubError

/**
 * Logs the outcome of publishing a location update.
 */
class UpdateLocationCallback : Callback() {
    override fun successCallback(channel: String?, response: Any?) {
        // A null response prints as "null" rather than throwing.
        System.out.println(response.toString())
        Log.e("Pubnub", "Success upadte>> $response")
    }

    override fun errorCallback(channel: String, error: PubnubError) {
        System.out.println(error.toString())
        Log.e("Pubnub", "Fail update>> $error")
    }
}
