package com.veltebex.job

import android.app.Activity
import android.os.Looper
import com.veltebex.job.activity.MainActivity
import com.veltebex.job.activity.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's host: Robolectric starts PTApplication and StartActivity against the job server on this
 * machine, opens each activity that is started, and prints which screen is shown, until MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun run() {
        var activity: Activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        println("shown: " + activity.javaClass.simpleName)
        while (activity !is MainActivity) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(activity).nextStartedActivity ?: continue
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
            println("shown: " + activity.javaClass.simpleName)
        }
        repeat(20) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
    }
}
