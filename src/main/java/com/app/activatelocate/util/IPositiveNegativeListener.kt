package com.app.activatelocate.util

/**
 * Receives a press of the positive button of a TrackingHelper dialog.
 */
interface IPositiveNegativeListener {
    fun onPositive()
}
