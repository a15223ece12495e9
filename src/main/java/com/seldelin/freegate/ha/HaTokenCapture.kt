package com.seldelin.freegate.ha

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONTokener

/**
 * Captures the HA login credentials out of the panel WebView once the user has
 * signed in: the frontend keeps them in `localStorage["hassTokens"]` as JSON
 * (`hassUrl`, `clientId`, `refresh_token`, ...).
 *
 * The reads are delayed retries, not one shot at `onPageFinished`. Retries
 * stop after the first successful read.
 */
class HaTokenCapture(
    private val storeFor: (Context) -> HaTokenStore = { HaTokenStore.getInstance(it) },
    private val onNewSignIn: () -> Unit = {},
) {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Call from `onPageFinished`. Schedules the read attempts only for pages on
     * the configured HA origin; other pages are skipped.
     */
    fun onPageFinished(view: WebView, pageUrl: String?, configuredUrl: String?) {
        val panel = HaPanelUrl.parse(configuredUrl) ?: return
        if (HaPanelUrl.originOf(pageUrl) != panel.origin) return

        handler.removeCallbacksAndMessages(null)
        val viewRef = WeakReference(view)
        RETRY_DELAYS_MS.forEachIndexed { index, delay ->
            val isLast = index == RETRY_DELAYS_MS.lastIndex
            handler.postDelayed({ readTokens(viewRef, panel, isLast) }, delay)
        }
    }

    /** Stop pending retries. */
    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }

    private fun readTokens(viewRef: WeakReference<WebView>, panel: HaPanelUrl, isLast: Boolean) {
        val view = viewRef.get() ?: return
        // A retry must only ever read the origin it was scheduled for.
        if (HaPanelUrl.originOf(view.url) != panel.origin) return

        view.evaluateJavascript(READ_TOKENS_JS) { result ->
            val raw = decodeJsString(result)
            val tokens = HaTokens.parse(raw)
            if (tokens == null) {
                if (isLast) Log.d(TAG, "No hassTokens for ${panel.origin}")
                return@evaluateJavascript
            }
            // Tokens are only stored for the origin they were read on.
            if (HaPanelUrl.originOf(tokens.hassUrl) != panel.origin) {
                Log.w(TAG, "hassTokens belong to another origin; ignored")
                return@evaluateJavascript
            }
            // Token in hand: stop the remaining retries.
            handler.removeCallbacksAndMessages(null)

            val store = storeFor(view.context)
            val previous = store.get(panel.origin)?.refreshToken
            val saved = store.put(tokens)
            if (saved) Log.d(TAG, "Stored Home Assistant tokens for ${panel.origin}")
            // Report a new sign-in only when the refresh token changed and the
            // page is not an ingress panel.
            val page = view.url
            val isIngress = page != null && page.contains("/api/hassio_ingress/")
            if (saved && previous != tokens.refreshToken && !isIngress) {
                onNewSignIn()
            }
        }
    }

    companion object {
        private const val TAG = "HaTokenCapture"

        /** Offsets after page-finished at which to read; the first hit stops the rest. */
        private val RETRY_DELAYS_MS = longArrayOf(0L, 3000L, 10000L)

        private const val READ_TOKENS_JS =
            "(function(){try{return window.localStorage.getItem('hassTokens');}catch(e){return null;}})()"

        /**
         * Decode what [WebView.evaluateJavascript] returns: a JSON-encoded value,
         * so the stored string arrives in quotes with escapes. Returns null for
         * `null`, empty, or any non-string result.
         */
        internal fun decodeJsString(result: String?): String? {
            if (result.isNullOrEmpty() || result == "null") return null
            return try {
                JSONTokener(result).nextValue() as? String
            } catch (e: JSONException) {
                null
            }
        }
    }
}
