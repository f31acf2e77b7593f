package com.dallavan.smsgateway

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.dallavan.smsgateway.databinding.ActivityMainBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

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

    @Test
    fun saveStoresTrimmedPairingOrMarksAnEmptyField() {
        val v = launch().views()
        v.serverUrl.setText(" http://host/api/ ")
        v.token.setText(" ")
        v.saveBtn.performClick()
        assertEquals("Required", v.token.error)
        assertFalse(Prefs(v.root.context).isConfigured)
        v.token.setText(" secret ")
        v.saveBtn.performClick()
        val prefs = Prefs(v.root.context)
        assertEquals(listOf("http://host/api", "secret"), listOf(prefs.serverUrl, prefs.token))
        assertTrue(v.detailText.text.contains("http://host/api"))
        assertEquals("secret", launch().views().token.text.toString())
    }

    @Test
    fun scannedPairingCodeIsStoredAndOtherTextIsNot() {
        val activity = launch()
        val scan = { text: String ->
            activity.views().scanBtn.performClick()
            val started = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", text))
        }
        scan("hello")
        assertEquals("Not a pairing code", ShadowToast.getTextOfLatestToast())
        assertFalse(Prefs(activity).isConfigured)
        scan("{\"server_url\": \"http://host:8080\", \"token\": \"abc\"}")
        assertEquals(listOf("http://host:8080", "abc"), Prefs(activity).run { listOf(serverUrl, token) })
    }
}
