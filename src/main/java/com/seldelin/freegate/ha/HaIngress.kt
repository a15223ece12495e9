/*
 * Holds the process-wide Home Assistant ingress stack and the helpers that read the configured HA
 * panel addresses. The sessions object is built at most once, with per-origin auth and WebSocket
 * clients that all share one client certificate manager and refuse redirects. The interceptor and
 * cookie guard capture only the application context and re-read the panels and sessions on every
 * call. Because of this, changes in Settings or a later sign in take effect without rebuilding
 * them. Reactive callers go through sessionsIfSignedIn, which builds nothing unless tokens are
 * stored.
 */
package com.seldelin.freegate.ha

import android.content.Context

import androidx.preference.PreferenceManager

import com.seldelin.freegate.utils.ClientCertManager
import com.seldelin.freegate.utils.OkHttpClientFactory

import okhttp3.OkHttpClient

/**
 * Wires the single Home Assistant ingress stack: the sessions per panel origin and the configured HA panels.
 */
object HaIngress {

    /**
     * Preference keys for the two panel addresses; the internal one is read first.
     */
    private const val PREF_INTERNAL_URL = "internal_url"
    private const val PREF_EXTERNAL_URL = "external_url"

    // Built lazily, once and shared across the process.
    @Volatile
    private var sessions: HaIngressSessions? = null

    /** The shared sessions, building them on first use. */
    internal fun sessions(context: Context): HaIngressSessions = sessions ?: synchronized(this) {
        // The second check inside the lock means concurrent first callers run create only once,
        // and the volatile field makes the result visible to other threads.
        sessions ?: create(context.applicationContext).also { sessions = it }
    }

    /**
     * Sessions for callers that only react: null when no sign in is stored, without building the stack as a side effect.
     */
    internal fun sessionsIfSignedIn(context: Context): HaIngressSessions? {
        // Once the stack exists it is returned even if the stored tokens were removed afterwards.
        sessions?.let { return it }
        // Builds the stack only when the token store reports a saved sign in.
        return if (HaTokenStore.exists(context)) sessions(context) else null
    }

    /**
     * Whether Home Assistant credentials exist for [origin], checked without building the client stack.
     */
    fun hasSignIn(context: Context, origin: String): Boolean =
        sessionsIfSignedIn(context)?.hasCredentials(origin) == true

    /**
     * The recovery hint for an unreachable Frigate API behind a Home Assistant panel: an ingress hint when signed in, otherwise a sign in prompt. Null when [baseUrl] is not an HA panel.
     */
    fun unreachableApiHint(context: Context, baseUrl: String?): String? {
        // Addresses that do not parse as an HA panel get no hint.
        val panel = HaPanelUrl.parse(baseUrl) ?: return null
        return if (hasSignIn(context, panel.origin)) {
            "Home Assistant ingress is unavailable. Check the Frigate add-on"
        } else {
            "Open the app and sign in to Home Assistant with \"Keep me logged in\""
        }
    }

    /** HA panel addresses from Settings, read fresh per call. */
    internal fun configuredPanels(context: Context): List<HaPanelUrl> {
        // Unset or unparseable entries are dropped, and distinct leaves a single entry when both
        // fields hold an equal panel address.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return listOf(PREF_INTERNAL_URL, PREF_EXTERNAL_URL)
            .mapNotNull { HaPanelUrl.parse(prefs.getString(it, null)) }
            .distinct()
    }

    /** Interceptor for the Frigate API clients, fed with the configured panels and the signed in sessions. */
    internal fun interceptor(context: Context): HaIngressInterceptor {
        // The lambdas outlive this call, so they hold the application context rather than the
        // caller's.
        val app = context.applicationContext
        return HaIngressInterceptor(
            panels = { configuredPanels(app) },
            sessions = { sessionsIfSignedIn(app) },
        )
    }

    /** Guard that strips the session cookie from requests to origins that are not configured panels. */
    fun cookieGuard(context: Context): HaIngressCookieGuard {
        val app = context.applicationContext
        return HaIngressCookieGuard(panels = { configuredPanels(app) })
    }

    private fun create(appContext: Context): HaIngressSessions {
        // One certificate manager instance backs every per-origin client built below.
        val clientCertManager = ClientCertManager.getInstance(appContext)
        // Each origin gets its own OkHttpClient for auth and for the WebSocket, created on demand
        // through these factories.
        return HaIngressSessions(
            tokens = HaTokenStore.getInstance(appContext).asTokenSource(),
            authClientFor = { origin -> HaAuthClient(createClientFor(clientCertManager, origin)) },
            webSocketClientFor = { origin -> HaWebSocketClient(createClientFor(clientCertManager, origin)) },
        )
    }

    /**
     * The shared client stack built for the HA origin, with strict TLS where [HaTlsPolicy] requires it and redirects disabled.
     */
    private fun createClientFor(clientCertManager: ClientCertManager, origin: String): OkHttpClient =
        OkHttpClientFactory.build(
            baseUrl = origin,
            clientCertManager = clientCertManager,
            strictTlsOverride = if (HaTlsPolicy.requiresStrictTls(origin)) true else null,
        ).newBuilder()
            .followRedirects(false)
            .followSslRedirects(false)
            .build()
}
