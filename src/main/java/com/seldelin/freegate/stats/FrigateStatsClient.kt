/*
 * Fetches the Frigate stats JSON for a base URL and hands back the parsed object, or null on any
 * failure. Each call first tries to log in through the shared auth manager, then builds a
 * short-timeout HTTP client and sends any stored session cookie. A rejected cookie clears the
 * session; network errors, non-success codes, empty bodies and malformed JSON all end in null.
 */
package com.seldelin.freegate.stats

import android.content.Context
import android.util.Log
import com.seldelin.freegate.auth.FrigateAuthManager
import com.seldelin.freegate.utils.ClientCertManager
import com.seldelin.freegate.utils.OkHttpClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * Client for the Frigate `/api/stats` endpoint.
 */
class FrigateStatsClient(context: Context) {

    companion object {
        private const val TAG = "FrigateStatsClient"
        private const val HTTP_UNAUTHORIZED = 401
        private const val HTTP_FORBIDDEN = 403
    }

    private val authManager = FrigateAuthManager.getInstance(context.applicationContext)
    private val clientCertManager = ClientCertManager.getInstance(context.applicationContext)

    /**
     * Fetches /api/stats.
     * Returns the parsed JSON object, or null if the request failed.
     */
    suspend fun fetch(baseUrl: String): JSONObject? = withContext(Dispatchers.IO) {
        // A failed login is not fatal: the request still goes out, with whatever cookie is stored,
        // if any.
        val sessionActive = authManager.ensureLoggedIn(baseUrl)
        if (!sessionActive) {
            Log.d(TAG, "Login failed; fetching stats without a fresh session")
        }

        // A new client is built on every call, with 5-second connect and read timeouts.
        val statsClient = OkHttpClientFactory.build(
            baseUrl = baseUrl,
            clientCertManager = clientCertManager,
            timeouts = OkHttpClientFactory.Timeouts(connectSeconds = 5, readSeconds = 5)
        )

        // A missing cookie becomes an empty string, so no Cookie header is sent.
        val cookieHeader = authManager.getCookieHeader(baseUrl).orEmpty()
        val requestBuilder = Request.Builder()
            .url("$baseUrl/api/stats")
            .header("User-Agent", "FrigateViewer/1.0 Stats")
        if (cookieHeader.isNotEmpty()) {
            requestBuilder.header("Cookie", cookieHeader)
        }

        return@withContext try {
            statsClient.newCall(requestBuilder.build()).execute().use { response ->
                if (response.code == HTTP_UNAUTHORIZED || response.code == HTTP_FORBIDDEN) {
                    // The session is dropped only when a cookie was actually sent and then refused
                    // with 401 or 403.
                    if (sessionActive && cookieHeader.isNotEmpty()) {
                        authManager.invalidate()
                    }
                    return@withContext null
                }
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful || body.isEmpty()) return@withContext null
                // Malformed JSON gives null here instead of throwing.
                runCatching { JSONObject(body) }.getOrNull()
            }
        } catch (t: Throwable) {
            // Catching Throwable turns timeouts and connection errors into a null result.
            Log.w(TAG, "Stats request failed: ${t.message}")
            null
        }
    }
}
