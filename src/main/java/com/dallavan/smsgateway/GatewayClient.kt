/*
 * Exchanges JSON with the paired server over HTTP. fetch turns the array of waiting messages into
 * OutMessage values, and report posts the status of one message. Both go through request, which
 * reads the address and token from Prefs on each call. Any answer outside 2xx becomes an
 * IOException for the caller.
 */
package com.dallavan.smsgateway

import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Talks to the paired server: fetches the waiting messages and reports what became of each. */
class GatewayClient(private val prefs: Prefs) {
    fun fetch(): List<OutMessage> {
        val list = JSONArray(request("GET", "/messages", null))
        return List(list.length()) {
            list.getJSONObject(it).run { OutMessage(getLong("id"), getString("to"), getString("body")) }
        }
    }

    fun report(id: Long, status: String, error: Int?) {
        // putOpt leaves out the error key when error is null, so a success posts only
        // {"status":"sent"} or {"status":"delivered"}.
        request("POST", "/messages/$id/status", JSONObject().put("status", status).putOpt("error", error).toString())
    }

    private fun request(method: String, path: String, body: String?) =
        with(URL(prefs.serverUrl + path).openConnection() as HttpURLConnection) {
            try {
                requestMethod = method
                connectTimeout = 10_000
                readTimeout = 10_000
                setRequestProperty("Authorization", "Bearer ${prefs.token}")
                if (body != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    outputStream.use { it.write(body.toByteArray()) }
                }
                // A 401 gets its own message, so the log can tell a refused token apart from other
                // server answers.
                when (responseCode) {
                    401 -> throw IOException("Token refused by the server")
                    in 200..299 -> inputStream.bufferedReader().use { it.readText() }
                    else -> throw IOException("Server answered $responseCode")
                }
            } finally {
                disconnect()
            }
        }
}
