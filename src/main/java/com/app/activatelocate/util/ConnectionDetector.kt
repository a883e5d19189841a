package com.app.activatelocate.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * True only when an active network exists and reports itself connected. No active network gives
 * false.
 */
class ConnectionDetector(private val context: Context) {
    val isConnectingToInternet: Boolean
        get() = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
