package com.dallavan.smsgateway

import android.content.Context
import android.content.SharedPreferences

/**
 * Stores the gateway configuration in plain SharedPreferences.
 * NOTE: this is not encrypted at rest.
 */
class Prefs(context: Context) {
    private val sp: SharedPreferences =
        context.getSharedPreferences("rb_sms_gateway", Context.MODE_PRIVATE)

    /**
     * Stored without surrounding whitespace or trailing slashes, e.g. " host/api// " becomes
     * "host/api"; unset reads as "".
     */
    var serverUrl: String
        get() = sp.getString("server_url", "") ?: ""
        set(v) = sp.edit().putString("server_url", v.trim().trimEnd('/')).apply()

    var token: String
        get() = sp.getString("token", "") ?: ""
        set(v) = sp.edit().putString("token", v.trim()).apply()

    var running: Boolean
        get() = sp.getBoolean("running", false)
        set(v) = sp.edit().putBoolean("running", v).apply()

    /** Subscription id to send from (dual-SIM); -1 = default. */
    var subscriptionId: Int
        get() = sp.getInt("sub_id", -1)
        set(v) = sp.edit().putInt("sub_id", v).apply()

    /**
     * True only when both values are non-empty; each is already trimmed when stored.
     */
    val isConfigured: Boolean
        get() = serverUrl.isNotEmpty() && token.isNotEmpty()
}
