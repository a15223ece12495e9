/*
 * One GET to the Frigate API, shared by the config, review and snapshot fetchers: it logs in
 * first when credentials are set, sends the session cookie, drops a cookie that the server
 * refuses, and gives null for any failure.
 */
package com.seldelin.freegate.auth

import android.content.Context
import android.util.Log
import com.seldelin.freegate.utils.ClientCertManager
import com.seldelin.freegate.utils.OkHttpClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal object FrigateHttp {
    private const val TAG = "FrigateHttp"
    private const val HTTP_UNAUTHORIZED = 401
    private const val HTTP_FORBIDDEN = 403

    /** The body of `GET baseUrl + path`, or null on an error status or a network failure. */
    suspend fun get(context: Context, baseUrl: String, path: String): ByteArray? = withContext(Dispatchers.IO) {
        val auth = FrigateAuthManager.getInstance(context)
        auth.ensureLoggedIn(baseUrl)
        val cookie = auth.getCookieHeader(baseUrl)
        try {
            val request = Request.Builder().url(baseUrl + path)
                .apply { if (cookie != null) header("Cookie", cookie) }
                .build()
            OkHttpClientFactory.build(baseUrl, ClientCertManager.getInstance(context))
                .newCall(request).execute().use { response ->
                    if ((response.code == HTTP_UNAUTHORIZED || response.code == HTTP_FORBIDDEN) && cookie != null) auth.invalidate()
                    if (response.isSuccessful) response.body?.bytes() else null
                }
        } catch (e: Exception) {
            Log.w(TAG, "GET $path failed: ${e.message}")
            null
        }
    }
}
