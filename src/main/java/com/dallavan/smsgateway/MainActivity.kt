package com.dallavan.smsgateway

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dallavan.smsgateway.databinding.ActivityMainBinding
import com.google.android.material.tabs.TabLayout
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The app's one screen: a Gateway tab with the state and the activity log, and a Pair tab. */
class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding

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
