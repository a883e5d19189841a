package com.app.activatelocate

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start (README): launches the launcher and prints what each screen that opens shows. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        var activity = TestHost.launch()
        while (true) {
            println("== ${activity.javaClass.simpleName} ==")
            TestHost.texts(activity).forEach(::println)
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = org.robolectric.Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
        }
    }
}
