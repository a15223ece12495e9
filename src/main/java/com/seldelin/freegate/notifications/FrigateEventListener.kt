/*
 * Listens on Frigate's /ws WebSocket while the app runs and hands each `reviews` message to
 * FrigateNotifier, and each `stats` message's payload, read as /api/stats is, to the server stats
 * widget. The candidate base URLs are tried in turn; a dropped connection is opened again after a
 * pause until stop() is called.
 */
package com.seldelin.freegate.notifications

import android.content.Context
import android.util.Log
import com.seldelin.freegate.auth.FrigateAuthManager
import com.seldelin.freegate.utils.ClientCertManager
import com.seldelin.freegate.utils.NetworkUtils
import com.seldelin.freegate.utils.OkHttpClientFactory
import com.seldelin.freegate.widget.ServerStatsWidget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

class FrigateEventListener(context: Context) {

    private val context = context.applicationContext
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val notifier = FrigateNotifier(this.context)
    @Volatile private var socket: WebSocket? = null
    private var attempt = 0

    fun start() {
        scope.launch { connect() }
    }

    fun stop() {
        scope.cancel()
        socket?.close(NORMAL_CLOSURE, null)
        socket = null
    }

    private fun connect() {
        val candidates = NetworkUtils.getInstance(context).candidateBaseUrls()
        if (candidates.isEmpty()) return
        val baseUrl = candidates[attempt++ % candidates.size]
        val auth = FrigateAuthManager.getInstance(context)
        auth.ensureLoggedIn(baseUrl)
        // An address OkHttp can't read fails as a connection does.
        val request = runCatching { Request.Builder().url("$baseUrl/ws") }.getOrElse { return reconnect() }
            .apply { auth.getCookieHeader(baseUrl)?.let { header("Cookie", it) } }
            .build()
        socket = OkHttpClientFactory.build(baseUrl, ClientCertManager.getInstance(context))
            .newWebSocket(request, Listener(baseUrl))
    }

    private inner class Listener(private val baseUrl: String) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            Log.d(TAG, "Listening for reviews")
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val message = runCatching { JSONObject(text) }.getOrNull() ?: return
            val topic = message.optString("topic")
            if (topic == TOPIC_STATS) AlertFilter.payloadOf(message)?.let { ServerStatsWidget.onLiveStats(context, it) }
            else scope.launch { notifier.onMessage(baseUrl, topic, message) }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (response?.code == HTTP_UNAUTHORIZED) FrigateAuthManager.getInstance(context).invalidate()
            reconnect()
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = reconnect()
    }

    private fun reconnect() {
        scope.launch {
            delay(RECONNECT_DELAY_MS)
            connect()
        }
    }

    companion object {
        private const val TAG = "FrigateEventListener"
        private const val NORMAL_CLOSURE = 1000
        private const val HTTP_UNAUTHORIZED = 401
        private const val RECONNECT_DELAY_MS = 5_000L
        private const val TOPIC_STATS = "stats"
    }
}
