package com.dallavan.smsgateway

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.dallavan.smsgateway.databinding.ActivityMainBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity as the launcher does. */
fun launch(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(type, intent).setup().get() as MainActivity
}

/** The views that the activity shows. */
fun MainActivity.views() = ActivityMainBinding.bind(findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))

fun idle() = shadowOf(Looper.getMainLooper()).idle()

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherStartsMainActivityWithEveryViewBound() {
        val activity = launch()
        activity.views()
        for (field in R.id::class.java.fields) {
            assertEquals("com.dallavan.smsgateway:id/${field.name}", activity.resources.getResourceName(field.getInt(null)))
        }
    }

    @Test
    fun eachTabShowsItsOwnPanel() {
        val v = launch().views()
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(v.gatewayPanel.visibility, v.pairPanel.visibility))
        v.tabLayout.getTabAt(1)!!.select()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(v.gatewayPanel.visibility, v.pairPanel.visibility))
    }

    @Test
    fun logLinesShowWithTheirTime() {
        MainActivity.log("written while closed")
        val v = launch().views()
        MainActivity.log("written while open")
        idle()
        val time = "\\d\\d:\\d\\d:\\d\\d  "
        assertTrue(Regex("${time}written while closed\n${time}written while open").containsMatchIn(v.logText.text))
    }
}
