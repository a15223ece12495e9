/*
 * Runs as an OkHttp interceptor that checks each outgoing request carrying an ingress_session
 * cookie. If the request's origin matches none of the configured panels, that cookie is removed
 * and the other cookies are kept. When no cookies remain, the Cookie header is dropped rather than
 * sent empty.
 */
package com.seldelin.freegate.ha

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Strips the HA ingress session cookie from requests whose origin is not a configured HA panel.
 */
class HaIngressCookieGuard internal constructor(private val panels: () -> List<HaPanelUrl>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val cookie = request.header("Cookie")
        // Requests without an ingress_session cookie pass through untouched.
        if (cookie == null || "ingress_session=" !in cookie) return chain.proceed(request)

        val origin = HaPanelUrl.originOf(request.url.toString())
        // Panels are re-read on every request, so a newly configured panel keeps its cookie
        // immediately.
        if (panels().any { it.origin == origin }) return chain.proceed(request)

        val stripped = HaIngressInterceptor.cookiesWithoutSession(cookie)
        val newRequest = request.newBuilder().apply {
            if (stripped.isEmpty()) {
                removeHeader("Cookie")
            } else {
                header("Cookie", stripped.joinToString("; "))
            }
        }.build()
        return chain.proceed(newRequest)
    }
}
