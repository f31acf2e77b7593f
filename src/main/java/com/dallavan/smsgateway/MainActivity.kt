package com.dallavan.smsgateway

import android.Manifest.permission
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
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
        val tabs = binding.tabLayout
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showPanel(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        tabs.addTab(tabs.newTab().setText("Gateway"))
        tabs.addTab(tabs.newTab().setText("Pair"))
        binding.serverUrl.setText(prefs.serverUrl)
        binding.token.setText(prefs.token)
        binding.saveBtn.setOnClickListener { savePairing() }
        binding.scanBtn.setOnClickListener {
            IntentIntegrator(this).setDesiredBarcodeFormats(IntentIntegrator.QR_CODE).setPrompt("Scan the pairing code")
                .initiateScan()
        }
        binding.startStopBtn.setOnClickListener { startOrStop() }
        if (prefs.running) setRunning(true)
        showState()
    }

    private fun startOrStop() {
        val wanted = if (Build.VERSION.SDK_INT >= 33) listOf(permission.SEND_SMS, permission.POST_NOTIFICATIONS)
        else listOf(permission.SEND_SMS)
        val missing = wanted.filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        when {
            prefs.running -> setRunning(false)
            !prefs.isConfigured -> Toast.makeText(this, "Pair the phone with a server first", Toast.LENGTH_SHORT).show()
            missing.isNotEmpty() -> requestPermissions(missing.toTypedArray(), 1)
            else -> setRunning(true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1 && checkSelfPermission(permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) setRunning(true)
    }

    private fun setRunning(on: Boolean) {
        prefs.running = on
        val service = Intent(this, GatewayService::class.java)
        if (on) ContextCompat.startForegroundService(this, service) else stopService(service)
        showState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            ?: return super.onActivityResult(requestCode, resultCode, data)
        val text = result.contents ?: return // cancelled
        try {
            val code = JSONObject(text)
            binding.serverUrl.setText(code.getString("server_url"))
            binding.token.setText(code.getString("token"))
        } catch (e: JSONException) {
            Toast.makeText(this, "Not a pairing code", Toast.LENGTH_SHORT).show()
            return
        }
        savePairing()
    }

    /** Stores the two fields as the pairing; an empty one is marked and nothing is stored. */
    private fun savePairing() {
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
        shown = this
        showLog()
    }

    override fun onStop() {
        shown = null
        super.onStop()
    }

    private fun showPanel(position: Int) {
        binding.gatewayPanel.visibility = if (position == 0) View.VISIBLE else View.GONE
        binding.pairPanel.visibility = if (position == 0) View.GONE else View.VISIBLE
    }

    private fun showLog() {
        binding.logText.text = synchronized(lines) { lines.joinToString("\n") }
        binding.logScroll.post { binding.logScroll.fullScroll(View.FOCUS_DOWN) }
    }

    companion object {
        // The activity log, kept in memory for as long as the process lives.
        private val lines = ArrayList<String>()
        private var shown: MainActivity? = null

        /** Adds a timed line to the activity log; callable from any thread. */
        fun log(line: String) {
            val time = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())
            synchronized(lines) { lines += "$time  $line" }
            Handler(Looper.getMainLooper()).post { shown?.showLog() }
        }
    }
}
