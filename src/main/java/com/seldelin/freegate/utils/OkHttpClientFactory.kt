/*
 * Builds the OkHttp clients for the Frigate API. All of them share one connection pool. A base URL
 * that is a Home Assistant panel gets the ingress interceptor, which routes its requests through
 * Supervisor ingress, and the cookie guard, which keeps the ingress session cookie on the panel's
 * origin. TLS is validated unless the connection settings turn strict TLS off and the caller does
 * not insist on it.
 */
package com.seldelin.freegate.utils

import android.annotation.SuppressLint
import androidx.preference.PreferenceManager
import com.seldelin.freegate.ha.HaIngress
import com.seldelin.freegate.ha.HaPanelUrl
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

object OkHttpClientFactory {

    /** Connect and read timeouts, in seconds. */
    data class Timeouts(val connectSeconds: Long, val readSeconds: Long)

    const val PREF_STRICT_TLS = "strict_tls"
    private val DEFAULT_TIMEOUTS = Timeouts(connectSeconds = 10, readSeconds = 30)
    private val shared = OkHttpClient()

    /**
     * A client for [baseUrl]. [strictTlsOverride] true forces certificate validation whatever
     * the settings say; null leaves it to the strict TLS setting, which is on by default.
     */
    fun build(
        baseUrl: String,
        clientCertManager: ClientCertManager,
        timeouts: Timeouts? = null,
        strictTlsOverride: Boolean? = null,
    ): OkHttpClient {
        val context = clientCertManager.appContext
        val (connect, read) = timeouts ?: DEFAULT_TIMEOUTS
        val builder = shared.newBuilder()
            .connectTimeout(connect, TimeUnit.SECONDS)
            .readTimeout(read, TimeUnit.SECONDS)
        if (HaPanelUrl.parse(baseUrl) != null) {
            builder.addInterceptor(HaIngress.interceptor(context))
            builder.addNetworkInterceptor(HaIngress.cookieGuard(context))
        }
        val strict = strictTlsOverride
            ?: PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_STRICT_TLS, true)
        val keyManagers = clientCertManager.keyManagers()
        if (keyManagers != null || !strict) {
            val trustManager = if (strict) platformTrustManager() else TrustAll
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(keyManagers, arrayOf<TrustManager>(trustManager), null)
            builder.sslSocketFactory(sslContext.socketFactory, trustManager)
            if (!strict) builder.hostnameVerifier { _, _ -> true }
        }
        return builder.build()
    }

    private fun platformTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    /** Accepts any server certificate: only used when strict TLS is turned off. */
    @SuppressLint("CustomX509TrustManager", "TrustAllX509TrustManager")
    private object TrustAll : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = Unit
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = Unit
        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }
}
