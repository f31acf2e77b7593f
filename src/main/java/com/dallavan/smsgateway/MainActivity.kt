package com.dallavan.smsgateway

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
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
            IntentIntegrator(this).setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                .setPrompt("Scan the server's pairing code").initiateScan()
        }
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
        val fields = listOf(binding.serverUrl, binding.token)
        val empty = fields.filter { it.text.isBlank() }
        empty.forEach { it.error = "Required" }
        if (empty.isNotEmpty()) return
        prefs.serverUrl = binding.serverUrl.text.toString()
        prefs.token = binding.token.text.toString()
        binding.serverUrl.setText(prefs.serverUrl)
        binding.token.setText(prefs.token)
        log("Paired with ${prefs.serverUrl}")
        showState()
    }

    private fun showState() {
        binding.detailText.text = if (prefs.isConfigured) "Server: ${prefs.serverUrl}" else "Not paired yet"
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
        binding.pairPanel.visibility = if (position == 1) View.VISIBLE else View.GONE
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
