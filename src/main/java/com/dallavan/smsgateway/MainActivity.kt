/*
 * Drives the screen. Two tabs switch between the gateway panel and the pairing panel. The pairing,
 * the SIM choice and the Start/Stop state are kept in Prefs, which the service and receiver also
 * read. A pairing comes from the typed fields or from a scanned QR code holding JSON with
 * server_url and token. Permission request code 1 belongs to starting and code 2 to reading the
 * SIM list.
 */
package com.dallavan.smsgateway

import android.Manifest.permission
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.SubscriptionManager
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dallavan.smsgateway.databinding.ActivityMainBinding
import com.google.android.material.tabs.TabLayout
import com.google.zxing.integration.android.IntentIntegrator
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The app's one screen: a Gateway tab with the state and the activity log, and a Pair tab. */
class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    private val prefs by lazy { Prefs(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        with(binding) {
            // The listener is added before the tabs, because adding the first tab selects it. That
            // selection already runs onTabSelected, so the panels start out right.
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    gatewayPanel.visibility = if (tab.position == 0) View.VISIBLE else View.GONE
                    pairPanel.visibility = if (tab.position == 1) View.VISIBLE else View.GONE
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
            tabLayout.addTab(tabLayout.newTab().setText("Gateway"))
            tabLayout.addTab(tabLayout.newTab().setText("Pair"))
            serverUrl.setText(prefs.serverUrl)
            token.setText(prefs.token)
            saveBtn.setOnClickListener { savePairing() }
            scanBtn.setOnClickListener {
                IntentIntegrator(this@MainActivity).setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                    .setPrompt("Scan the pairing code").initiateScan()
            }
            startStopBtn.setOnClickListener { startOrStop() }
        }
        // A gateway left running in Prefs is started again, and setRunning redraws the state;
        // otherwise only the state is drawn.
        if (prefs.running) setRunning(true) else showState()
        showSims()
        if (!granted(permission.READ_PHONE_STATE)) requestPermissions(arrayOf(permission.READ_PHONE_STATE), 2)
    }

    /** Offers Default SIM, then each active SIM when there are two or more; the choice is stored. */
    private fun showSims() {
        val granted = granted(permission.READ_PHONE_STATE)
        // The list can be null, so orEmpty treats that case and a missing permission alike, as no
        // SIMs.
        val active = if (granted) getSystemService(SubscriptionManager::class.java)!!.activeSubscriptionInfoList else null
        // With two active SIMs, ids holds -1 and their two subscription ids, and names holds three
        // entries at the same positions. This lets onItemSelected map a position straight to an
        // id.
        val sims = active.orEmpty().takeIf { it.size > 1 }.orEmpty()
        val ids = listOf(-1) + sims.map { it.subscriptionId }
        val names = listOf("Default SIM") + sims.map { "SIM ${it.simSlotIndex + 1} · ${it.carrierName}" }
        binding.simSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names)
        // A stored id that is no longer active gives -1 from indexOf. coerceAtLeast turns that
        // into position 0, Default SIM.
        binding.simSpinner.setSelection(ids.indexOf(prefs.subscriptionId).coerceAtLeast(0))
        binding.simSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                prefs.subscriptionId = ids[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        binding.simHint.text = if (!granted) "Phone permission not granted" else if (sims.isEmpty()) "Single SIM" else ""
    }

    private fun startOrStop() {
        // Below Android 13 the list is cut to SEND_SMS alone, since POST_NOTIFICATIONS is not a
        // runtime permission there.
        val wanted = listOf(permission.SEND_SMS, permission.POST_NOTIFICATIONS).take(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) 2 else 1)
        val missing = wanted.filterNot(::granted)
        // Order matters. A running gateway always stops, even when it is unpaired or lacks
        // permissions. Otherwise pairing is checked before any permission is asked for.
        when {
            prefs.running -> setRunning(false)
            !prefs.isConfigured -> log("Not paired yet")
            missing.isNotEmpty() -> requestPermissions(missing.toTypedArray(), 1)
            else -> setRunning(true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After code 1, starting needs only SEND_SMS, so a refused notification permission still
        // lets the gateway run.
        if (requestCode == 2) showSims() else if (requestCode == 1 && granted(permission.SEND_SMS)) setRunning(true)
    }

    private fun granted(permission: String) = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    private fun setRunning(on: Boolean) {
        // The flag is saved before the service starts or stops, so showState and a later onCreate
        // read the new value.
        prefs.running = on
        val service = Intent(this, GatewayService::class.java)
        if (on) ContextCompat.startForegroundService(this, service) else stopService(service)
        showState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val text = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)?.contents
            ?: return super.onActivityResult(requestCode, resultCode, data) // not a scan, or cancelled
        try {
            // Text that is not a JSON object, or that lacks either key, throws JSONException
            // before savePairing runs. Prefs stay as they were, and only the toast appears.
            val code = JSONObject(text)
            binding.serverUrl.setText(code.getString("server_url"))
            binding.token.setText(code.getString("token"))
            savePairing()
        } catch (e: JSONException) {
            Toast.makeText(this, "Not a pairing code", Toast.LENGTH_SHORT).show()
        }
    }

    /** Stores the two fields as the pairing; an empty one is marked and nothing is stored. */
    private fun savePairing() {
        // Both fields are checked before the early return, so two empty fields are marked
        // together.
        val empty = listOf(binding.serverUrl, binding.token).filter { it.text.isBlank() }
        empty.forEach { it.error = "Required" }
        if (empty.isNotEmpty()) return
        prefs.serverUrl = binding.serverUrl.text.toString()
        prefs.token = binding.token.text.toString()
        log("Paired with ${prefs.serverUrl}")
        showState()
    }

    private fun showState() = with(binding) {
        val on = prefs.running
        startStopBtn.text = if (on) "Stop" else "Start"
        statusDot.backgroundTintList = ColorStateList.valueOf(getColor(if (on) R.color.online else R.color.offline))
        statusText.text = if (on) "Online" else "Offline"
        statusText.setTextColor(getColor(if (on) R.color.online_text else R.color.offline_text))
        detailText.text = if (prefs.isConfigured) "Server: ${prefs.serverUrl}" else "Not paired yet"
    }

    override fun onStart() {
        super.onStart()
        // shown holds the activity only between onStart and onStop. Log posts therefore redraw
        // only a started screen, and a stopped activity is not held by the companion.
        shown = this
        showLog()
    }

    override fun onStop() {
        shown = null
        super.onStop()
    }

    private fun showLog() {
        binding.logText.text = synchronized(lines) { lines.joinToString("\n") }
        binding.logScroll.post { binding.logScroll.fullScroll(View.FOCUS_DOWN) }
    }

    companion object {
        // The activity log, kept in memory.
        private val lines = ArrayList<String>()
        /**
         * Read and written only on the main thread: onStart, onStop and the posted redraws all run
         * there.
         */
        private var shown: MainActivity? = null

        /** Adds a timed line to the activity log; callable from any thread. */
        fun log(line: String) {
            val time = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())
            synchronized(lines) { lines += "$time  $line" }
            // The redraw is posted to the main thread, where shown is read. Callers on the poller
            // or receiver threads therefore never touch views.
            Handler(Looper.getMainLooper()).post { shown?.showLog() }
        }
    }
}
