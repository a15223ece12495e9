/*
 * Gives OkHttp requests for known Home Assistant panels a Supervisor ingress session. intercept
 * asks targetOf for the panel, the session manager and a session, and sends the request through
 * unchanged when any of them is missing. withSession then uses the companion helpers to change the
 * URL and the Cookie header. On a 401 or 503 there is one retry, and only if replaceAfterRejection
 * returns a new session.
 */
package com.seldelin.freegate.ha

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Routes known Home Assistant app requests through Supervisor ingress:
 *
 * - The leading `/slug/...` path segment on a panel's origin selects the app.
 * - Requests already under `/api/hassio_ingress/` go to the first panel of that origin.
 *
 * We rewrite to `<ingressPath>...` with the associated `ingress_session`
 * added to the Cookie header, and retry once with a replacement session on 401/503.
 */
internal class HaIngressInterceptor(
    private val panels: () -> List<HaPanelUrl>,
    private val sessions: () -> HaIngressSessions?,
) : Interceptor {

    /**
     * Holds what one request needs, so the retry uses the same manager, panel and rejected
     * session.
     */
    private class Target(
        val panel: HaPanelUrl,
        val manager: HaIngressSessions,
        val session: HaIngressSessions.IngressSession,
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val target = targetOf(original) ?: return chain.proceed(original)
        val response = chain.proceed(withSession(original, target.panel, target.session))
        // Only these two codes cause a retry; every other status is returned as it is.
        if (response.code != HTTP_UNAUTHORIZED && response.code != HTTP_UNAVAILABLE) return response

        val refreshed = target.manager.replaceAfterRejection(target.panel, target.session)
            ?: return response
        // The first response is closed only after a replacement session exists; if there is none,
        // it is returned still open.
        response.close()
        return chain.proceed(withSession(original, target.panel, refreshed))
    }

    private fun targetOf(request: Request): Target? {
        // This check comes before the panels() and sessions() lambdas are called, so tagged
        // requests never call them.
        if (request.tag(HaInternalRequest::class.java) != null) return null
        val panel = panelFor(request.url, panels()) ?: return null
        val manager = sessions() ?: return null
        // No session is fetched unless the manager has credentials for the panel's origin.
        val session = if (manager.hasCredentials(panel.origin)) manager.sessionFor(panel) else null
        return session?.let { Target(panel, manager, it) }
    }

    companion object {
        const val INGRESS_COOKIE = "ingress_session"
        const val INGRESS_PATH_PREFIX = "/api/hassio_ingress/"

        internal fun panelFor(url: HttpUrl, panels: List<HaPanelUrl>): HaPanelUrl? {
            val origin = HaPanelUrl.originOf(url.toString()) ?: return null
            val sameOrigin = panels.filter { it.origin == origin }
            // A slug match wins. With panels "a" and "b" on one origin, the path /b/x picks "b",
            // /api/hassio_ingress/t/ picks "a" as the first in list order, and /c/x gives null.
            return sameOrigin.firstOrNull { isPanelPath(url, it) }
                ?: if (isIngressPath(url)) sameOrigin.firstOrNull() else null
        }

        internal fun isPanelPath(url: HttpUrl, panel: HaPanelUrl): Boolean =
            url.encodedPathSegments.firstOrNull() == panel.slug

        internal fun isIngressPath(url: HttpUrl): Boolean =
            url.encodedPath.startsWith(INGRESS_PATH_PREFIX)

        fun isIngressUrl(url: String): Boolean =
            url.toHttpUrlOrNull()?.let(::isIngressPath) ?: false

        internal fun mergeCookie(existing: String?, session: String): String {
            val others = cookiesWithoutSession(existing)
            return (others + "$INGRESS_COOKIE=$session").joinToString("; ")
        }

        /**
         * Null gives an empty list. Empty pieces are dropped, so mergeCookie("a=1;;
         * ingress_session=old", "s") gives "a=1; ingress_session=s".
         */
        internal fun cookiesWithoutSession(cookie: String?): List<String> = (cookie ?: "")
            .split(';')
            .map(String::trim)
            .filter { it.isNotEmpty() && !it.startsWith("$INGRESS_COOKIE=") }

        internal fun toIngressUrl(url: HttpUrl, panel: HaPanelUrl, ingressPath: String): HttpUrl? {
            if (!isPanelPath(url, panel)) return null
            // rest has no slug and no leading slash, so ingressPath "/api/hassio_ingress/t/" with
            // the path /slug/x/y gives /api/hassio_ingress/t/x/y. The query is kept.
            val rest = url.encodedPathSegments.drop(1).joinToString("/")
            return url.newBuilder().encodedPath(ingressPath + rest).build()
        }

        private const val HTTP_UNAUTHORIZED: Int = 401
        private const val HTTP_UNAVAILABLE: Int = 503
    }

    private fun withSession(
        request: Request,
        panel: HaPanelUrl,
        session: HaIngressSessions.IngressSession,
    ): Request {
        // URLs matched only by the ingress prefix have no slug segment, so they stay as they are
        // and only the cookie changes.
        val url = toIngressUrl(request.url, panel, session.ingressPath) ?: request.url
        return request.newBuilder()
            .url(url)
            .header("Cookie", mergeCookie(request.header("Cookie"), session.session))
            .build()
    }

}
