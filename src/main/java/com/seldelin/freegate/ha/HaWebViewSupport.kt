/*
 * Intercepts top-level GET navigations to configured Home Assistant panel pages and serves a small
 * redirect page that sends the WebView to the matching ingress URL. webViewTarget finds the panel
 * and its session, then builds both the ingress URL and the ingress session cookie. installCookie
 * runs before the redirect page is returned, so the following ingress request carries the session.
 * refreshCookie installs the same cookie without navigating.
 */
package com.seldelin.freegate.ha

import android.content.Context
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream
import kotlin.text.Charsets
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

object HaWebViewSupport {
    private const val TAG = "HaWebViewSupport"

    data class WebViewTarget(
        val url: String,
        val cookieUrl: String,
        val cookie: String,
    ) {
        /**
         * Shows only the origin, so logging a target does not print the session cookie or the
         * ingress URL.
         */
        override fun toString(): String = "WebViewTarget(origin=$cookieUrl)"
    }

    fun interceptMainFrame(context: Context, request: WebResourceRequest): WebResourceResponse? {
        // Returning null lets the WebView load the request unchanged, which also happens for any
        // URL without a panel or session.
        if (!request.isForMainFrame || request.method != "GET") return null
        val original = request.url.toString()
        val target = webViewTarget(context, original) ?: return null
        installCookie(target)
        Log.d(TAG, "Opening Frigate through ingress on ${target.cookieUrl}")
        // Small page that redirects to the ingress URL, keeping the original fragment.
        val html = "<!doctype html><meta charset=\"utf-8\">" +
            "<script>location.replace(${JSONObject.quote(target.url)} + location.hash)</script>"
        return WebResourceResponse(
            "text/html",
            "utf-8",
            ByteArrayInputStream(html.toByteArray(Charsets.UTF_8)),
        )
    }

    fun refreshCookie(context: Context, configuredUrl: String?) {
        // Returns quietly when the URL is missing or does not parse as a panel URL.
        if (configuredUrl == null || HaPanelUrl.parse(configuredUrl) == null) return
        val target = webViewTarget(context, configuredUrl) ?: return
        installCookie(target)
    }

    fun isPanelPage(context: Context, url: String): Boolean {
        val parsed = url.toHttpUrlOrNull() ?: return false
        val panel = HaIngressInterceptor.panelFor(parsed, HaIngress.configuredPanels(context))
        return panel != null && HaIngressInterceptor.isPanelPath(parsed, panel)
    }

    fun webViewTarget(context: Context, url: String): WebViewTarget? {
        val original = url.toHttpUrlOrNull() ?: return null
        val (panel, session) = panelSession(context, url) ?: return null
        // The fragment is cleared because the redirect script appends location.hash itself, so
        // keeping it here would repeat it.
        val ingress = HaIngressInterceptor.toIngressUrl(original, panel, session.ingressPath)
            ?.newBuilder()
            ?.fragment(null)
            ?.build()
            ?: return null
        // An https panel gets a Secure cookie, while a plain http panel URL gets one without
        // Secure.
        val secure = if (original.isHttps) "; Secure" else ""
        val cookie = "ingress_session=${session.session}; " +
            "Path=/api/hassio_ingress/; SameSite=Strict$secure"
        return WebViewTarget(ingress.toString(), panel.origin, cookie)
    }

    private fun panelSession(
        context: Context,
        url: String,
    ): Pair<HaPanelUrl, HaIngressSessions.IngressSession>? {
        val original = url.toHttpUrlOrNull() ?: return null
        val origin = HaPanelUrl.originOf(url) ?: return null
        // Uses the first configured panel whose origin matches and whose path is a panel path.
        val panel = HaIngress.configuredPanels(context)
            .firstOrNull { it.origin == origin && HaIngressInterceptor.isPanelPath(original, it) }
            ?: return null
        val sessions = HaIngress.sessionsIfSignedIn(context) ?: return null
        // Not signed in, no credentials for this origin, or no session for the panel each give
        // null, so no interception happens.
        if (!sessions.hasCredentials(origin)) return null
        val session = sessions.sessionFor(panel) ?: return null
        return panel to session
    }

    private fun installCookie(target: WebViewTarget) {
        val cookies = CookieManager.getInstance()
        cookies.setAcceptCookie(true)
        cookies.setCookie(target.cookieUrl, target.cookie)
        // Flush writes the cookie to persistent storage right away.
        cookies.flush()
    }
}
