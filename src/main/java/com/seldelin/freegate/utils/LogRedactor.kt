/*
 * Builds a redactor from a list of hostnames by compiling one case-insensitive pattern per
 * distinct host. redact then runs fixed secret patterns over each line, followed by the host
 * patterns. publicHostsOf can supply that host list from configured URLs.
 */
package com.seldelin.freegate.utils

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Scrubs secrets and configured hostnames out of log lines.
 *
 * Masks the `frigate_token` cookie, `Authorization` header values, OAuth and
 * token query parameters, the ingress session cookie, the ingress path token
 * and every configured hostname.
 */
class LogRedactor(hostsToMask: Collection<String>) {

    /**
     * The lookbehind rejects a letter, digit, dot or hyphen before the host, and the lookahead
     * rejects a letter, digit or hyphen after it, so "cam.example.com" is not matched inside
     * "mycam.example.com". A port still matches: "cam.example.com:5000" becomes "<host>:5000".
     * Empty names are dropped before compiling.
     */
    private val hostPatterns: List<Regex> = hostsToMask
        .map { it.lowercase() }
        .filter { it.isNotEmpty() }
        .distinct()
        // Replace longest hostnames first so a host that is a prefix of a
        // longer configured one doesn't partially replace it.
        .sortedByDescending { it.length }
        .map { host ->
            Regex(
                "(?<![A-Za-z0-9.-])" + Regex.escape(host) + "(?![A-Za-z0-9-])",
                RegexOption.IGNORE_CASE
            )
        }

    /**
     * Each pattern runs on the previous pattern's output, so secrets are masked first and
     * hostnames last.
     */
    fun redact(line: String): String {
        var result = line
        result = FRIGATE_TOKEN.replace(result, "frigate_token=<redacted>")
        result = BEARER.replace(result, "Authorization: <redacted>")
        // $1 keeps the captured parameter prefix, so "?code=abc&x=1" becomes
        // "?code=<redacted>&x=1".
        result = QUERY_SECRET.replace(result, "$1<redacted>")
        result = INGRESS_SESSION.replace(result, "$1<redacted>")
        // Only the segment after the prefix is masked, because "/" stops the match:
        // "/api/hassio_ingress/Ab_1/api/events" becomes
        // "/api/hassio_ingress/<redacted>/api/events".
        result = INGRESS_TOKEN.replace(result, "$1<redacted>")
        for (regex in hostPatterns) {
            result = regex.replace(result, "<host>")
        }
        return result
    }

    companion object {
        /**
         * The value ends at ";", whitespace or a quote, so other cookies on the same header line
         * are left intact.
         */
        private val FRIGATE_TOKEN = Regex("frigate_token=[^;\\s\"]+")
        // Authorization header with a scheme and credentials, e.g. "Authorization: Bearer <token>".
        private val BEARER = Regex("Authorization: [^\\s]+ [^\\s\"]+", RegexOption.IGNORE_CASE)
        // Secret-bearing query parameters; the parameter name is kept.
        private val QUERY_SECRET = Regex(
            "([?&](?:code|state|access_token|refresh_token|token)=)[^&\\s#\"]+",
            RegexOption.IGNORE_CASE
        )
        // The ingress session cookie value and the token path segment after /api/hassio_ingress/.
        private val INGRESS_SESSION = Regex("(ingress_session=)[^;\\s\"&]+")
        private val INGRESS_TOKEN = Regex("(/api/hassio_ingress/)[A-Za-z0-9_-]+")

        /**
         * Collects the hostnames of every non-blank URL that isn't a private
         * IP address, keeping only hosts that contain a dot.
         */
        fun publicHostsOf(urls: Collection<String?>): List<String> = urls
            .filterNotNull()
            .filter { it.isNotBlank() && !UrlUtils.isPrivateIpUrl(it) }
            .mapNotNull { it.trim().toHttpUrlOrNull()?.host }
            .filter { it.contains('.') }
    }
}
