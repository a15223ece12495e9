/*
 * Logs in to Frigate's /api/login with the user name and password from the connection settings and
 * keeps the frigate_token cookie it answers with, one per base URL, in memory. Without credentials
 * no login happens and no cookie is sent, which an open Frigate answers all the same.
 */
package com.seldelin.freegate.auth

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import com.seldelin.freegate.utils.ClientCertManager
import com.seldelin.freegate.utils.OkHttpClientFactory
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class FrigateAuthManager private constructor(private val context: Context) {

    /**
     * True when a session cookie for [baseUrl] is held, logging in first if needed; false with no
     * credentials set or when the login fails. Blocks, so callers run it off the main thread.
     */
    fun ensureLoggedIn(baseUrl: String): Boolean {
        synchronized(tokens) { if (baseUrl in tokens) return true }
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val user = prefs.getString(PREF_USERNAME, null)?.ifEmpty { null } ?: return false
        val password = prefs.getString(PREF_PASSWORD, null).orEmpty()
        val body = JSONObject().put("user", user).put("password", password).toString()
        val client = OkHttpClientFactory.build(baseUrl, ClientCertManager.getInstance(context))
        val token = try {
            val request = Request.Builder()
                .url("$baseUrl/api/login")
                .post(body.toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) null
                else response.headers("Set-Cookie").firstNotNullOfOrNull { tokenIn(it) }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Login failed: ${e.message}")
            null
        } ?: return false
        synchronized(tokens) { tokens[baseUrl] = token }
        return true
    }

    /** The Cookie header value carrying the session for [baseUrl], or null without one. */
    fun getCookieHeader(baseUrl: String): String? =
        synchronized(tokens) { tokens[baseUrl] }?.let { "$COOKIE=$it" }

    /** Drops every held session, so the next call logs in again. */
    fun invalidate() {
        synchronized(tokens) { tokens.clear() }
    }

    companion object {
        private const val TAG = "FrigateAuthManager"
        private const val COOKIE = "frigate_token"
        const val PREF_USERNAME = "frigate_username"
        const val PREF_PASSWORD = "frigate_password"

        /** The sessions, by base URL, shared by every instance for the life of the process. */
        private val tokens = HashMap<String, String>()

        fun getInstance(context: Context): FrigateAuthManager = FrigateAuthManager(context.applicationContext)

        /** The frigate_token value in one Set-Cookie header, or null. */
        internal fun tokenIn(setCookie: String): String? =
            setCookie.substringBefore(';').trim().takeIf { it.startsWith("$COOKIE=") }
                ?.removePrefix("$COOKIE=")?.ifEmpty { null }
    }
}
