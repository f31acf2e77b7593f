/*
 * Runs the screen, service and receiver under Robolectric against an in-process HTTP server on a
 * free local port. The server answers 401 unless the token is secret. A GET gets all queued
 * waiting messages, and each POST's path and body go into reports. startGateway stores a pairing,
 * grants permissions, presses Start and builds the service that the press requested.
 */
package com.dallavan.smsgateway

import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import com.dallavan.smsgateway.databinding.ActivityMainBinding
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val waiting = LinkedBlockingQueue<String>()
    private val reports = LinkedBlockingQueue<String>()
    private var service: GatewayService? = null

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val ok = exchange.requestHeaders.getFirst("Authorization") == "Bearer secret"
            // generateSequence ends at the first null from poll, so a GET drains the whole queue:
            // two queued messages give [a,b], and none give [].
            val out = if (ok && exchange.requestMethod == "GET") generateSequence { waiting.poll() }.joinToString(",", "[", "]") else ""
            if (ok && exchange.requestMethod == "POST") reports += "${exchange.requestURI} ${exchange.requestBody.reader().readText()}"
            // A POST leaves out empty, so it gets 204 with length -1, meaning no body. A GET
            // always has at least the brackets, so it gets 200.
            exchange.sendResponseHeaders(if (!ok) 401 else if (out == "") 204 else 200, if (out == "") -1 else out.length.toLong())
            exchange.responseBody.use { it.write(out.toByteArray()) }
        }
        start()
    }

    @After
    fun stop() {
        service?.onDestroy()
        server.stop(0)
    }

    private fun launch(): ActivityMainBinding {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        return ActivityMainBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
    }

    private fun startGateway(token: String): ActivityMainBinding {
        Prefs(app).serverUrl = "http://127.0.0.1:${server.address.port}/"
        Prefs(app).token = token
        shadowOf(app).grantPermissions(permission.SEND_SMS, permission.POST_NOTIFICATIONS)
        val views = launch()
        views.startStopBtn.performClick()
        // Robolectric does not run a started service by itself. The test therefore builds one from
        // the intent the Start press sent, and its onCreate begins polling.
        service = Robolectric.buildService(GatewayService::class.java, shadowOf(app).nextStartedService).create().get()
        return views
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Tries up to 100 times, 100 ms apart, running the main looper each time. Work on background
     * threads thus gets about ten seconds to show.
     */
    private fun <T> await(value: () -> T?): T {
        repeat(100) {
            idle()
            value()?.let { return it }
            Thread.sleep(100)
        }
        throw AssertionError("timed out")
    }

    /** Stands in for the phone's SMS service, which Robolectric lacks for the default SIM. */
    private fun standInForSmsService() {
        val iSms = Class.forName("com.android.internal.telephony.ISms")
        val stand = Proxy.newProxyInstance(iSms.classLoader, arrayOf(iSms)) { _, method, _ ->
            when (method.returnType) { Integer.TYPE -> 1; java.lang.Boolean.TYPE -> false; else -> null }
        }
        ReflectionHelpers.setStaticField(TelephonyManager::class.java, "sISms", stand)
    }

    @Test
    fun launcherStartsTheScreenWithItsViewsTabsAndLog() {
        MainActivity.log("written while closed")
        val views = launch()
        // Each id in R.id must resolve to a resource name under this package.
        for (field in R.id::class.java.fields) {
            assertEquals("com.dallavan.smsgateway:id/${field.name}", app.resources.getResourceName(field.getInt(null)))
        }
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(views.gatewayPanel.visibility, views.pairPanel.visibility))
        views.tabLayout.getTabAt(1)!!.select()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(views.gatewayPanel.visibility, views.pairPanel.visibility))
        MainActivity.log("written while open")
        idle()
        val time = "\\d\\d:\\d\\d:\\d\\d  "
        // The two lines must be adjacent and in this order, each with an HH:mm:ss time and two
        // spaces. The line logged before launch thus shows up once the screen opens.
        assertTrue(Regex("${time}written while closed\n${time}written while open").containsMatchIn(views.logText.text))
    }

    @Test
    fun pairingIsStoredTrimmedWhenSavedOrScannedAndNeedsBothValues() {
        val views = launch()
        views.serverUrl.setText(" http://host/api/ ")
        views.saveBtn.performClick()
        // Only the token is blank, so only it is marked, and nothing reaches Prefs.
        assertEquals("Required", views.token.error)
        views.token.setText(" secret ")
        views.saveBtn.performClick()
        // savePairing stores the text as typed, so the trimming and the dropped trailing slash
        // come from Prefs.
        assertEquals(listOf("http://host/api", "secret"), listOf(Prefs(app).serverUrl, Prefs(app).token))
        assertTrue("http://host/api" in views.detailText.text)
        assertEquals("secret", launch().token.text.toString())
        val activity = shadowOf(views.root.context as Activity)
        for (text in listOf("hello", """{"server_url": "http://other", "token": "abc"}""")) {
            views.scanBtn.performClick()
            // The scanner's answer is faked with the SCAN_RESULT extra that IntentIntegrator
            // reads. "hello" is not JSON, so the token stays secret, while the JSON code replaces
            // it with abc.
            activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", text))
            assertEquals(if (text == "hello") "secret" else "abc", Prefs(app).token)
        }
        assertEquals("Not a pairing code", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theGatewaySendsWaitingMessagesAndReportsTheCarriersAnswers() {
        standInForSmsService()
        waiting += """{"id": 1, "to": "+15550001", "body": "one"}"""
        waiting += """{"id": 2, "to": "+15550002", "body": "${"long ".repeat(40)}"}"""
        startGateway("secret")
        val sms = shadowOf(SmsManager.getDefault())
        val short = await { sms.lastSentTextMessageParams.takeIf { it?.text == "one" } }
        // In parts, with the sent and delivered intents on the last part only
        val long = await { sms.lastSentMultipartTextMessageParams.takeIf { it?.destinationAddress == "+15550002" } }
        assertEquals(listOf(false, true, false, true), (long.sentIntents + long.deliveryIntents).map { it != null })
        // Sending each PendingIntent with a result code plays the carrier's answer, which
        // SmsStatusReceiver turns into a report.
        short.sentIntent.send(app, Activity.RESULT_OK, null)
        short.deliveryIntent.send(app, Activity.RESULT_OK, null)
        // RESULT_ERROR_GENERIC_FAILURE is 1, which shows up as the error in the failed report.
        long.sentIntents[1].send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null)
        idle()
        val expected = setOf(
            """/messages/1/status {"status":"sent"}""",
            """/messages/1/status {"status":"delivered"}""",
            """/messages/2/status {"status":"failed","error":1}""",
        )
        // Reports come from separate receiver threads in any order. So three are collected, each
        // waited for up to nine seconds, and compared as a set.
        assertEquals(expected, List(3) { reports.poll(9, TimeUnit.SECONDS) }.toSet())
    }

    @Test
    fun theGatewayStartsOnlyWhenPairedAndLogsARefusedToken() {
        shadowOf(app).grantPermissions(permission.SEND_SMS, permission.POST_NOTIFICATIONS)
        launch().startStopBtn.performClick()
        assertNull(shadowOf(app).nextStartedService)
        waiting += """{"id": 1, "to": "+15550001", "body": "one"}"""
        val views = startGateway("wrong")
        // The server's 401 reaches the activity log through the poll's catch.
        await { views.logText.text.takeIf { "Token refused" in it } }
        // The refused GET takes nothing from the queue, so the message still waits.
        assertEquals(1, waiting.size)
    }

    @Test
    fun theGatewaySendsFromTheChosenSim() {
        val sims = (4..5).map { SubscriptionInfoBuilder.newBuilder().setId(it).buildSubscriptionInfo() }
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(sims)
        val denied = launch()
        // Without the phone permission the SIMs are not read, so only Default SIM is offered.
        assertEquals(listOf(1, "Phone permission not granted"), listOf(denied.simSpinner.count, denied.simHint.text))
        shadowOf(app).grantPermissions(permission.READ_PHONE_STATE)
        // Position 2 is the SIM with id 5, after Default SIM and id 4. The selection listener
        // stores it in Prefs once the looper runs.
        launch().simSpinner.setSelection(2)
        idle()
        waiting += """{"id": 1, "to": "+15550005", "body": "one"}"""
        assertEquals(2, startGateway("secret").simSpinner.selectedItemPosition)
        // The message must go out through the SmsManager for subscription 5.
        await { shadowOf(SmsManager.getSmsManagerForSubscriptionId(5)).lastSentTextMessageParams }
    }
}
