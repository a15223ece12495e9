/*
 * Turns a URL string into its origin plus a single slug-shaped path segment, using OkHttp's
 * HttpUrl parser, and builds origin strings that omit the default port, usable as per-origin keys.
 */
package com.seldelin.freegate.ha

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * A Home Assistant panel is exactly one path segment under its origin.
 */
internal data class HaPanelUrl(val origin: String, val slug: String) {
    companion object {
        /**
         * A slug is lowercase letters or digits, then an underscore, then lowercase letters,
         * digits, underscores or hyphens: "abc_def" matches, "abcdef" and "Abc_def" do not.
         */
        private val SLUG = Regex("^[a-z0-9]+_[a-z0-9_-]+$")

        fun parse(url: String?): HaPanelUrl? {
            val parsed = parseHttpUrl(url) ?: return null

            // Exactly one non-empty segment, shaped like a slug.
            val segments = parsed.encodedPathSegments.filter { it.isNotEmpty() }
            // Empty segments are dropped, so "/abc_def/" still counts; two real segments give
            // null.
            val slug = segments.singleOrNull()?.takeIf { it.matches(SLUG) } ?: return null

            return HaPanelUrl(originOf(parsed), slug)
        }

        fun originOf(url: String?): String? = parseHttpUrl(url)?.let(::originOf)

        private fun parseHttpUrl(url: String?): HttpUrl? =
            url?.trim()?.takeIf { it.isNotEmpty() }?.toHttpUrlOrNull()

        private fun originOf(url: HttpUrl): String {
            // HttpUrl reports IPv6 hosts without brackets, so the brackets are added back for the
            // origin.
            val host = if (':' in url.host) "[${url.host}]" else url.host
            return if (url.port == HttpUrl.defaultPort(url.scheme)) {
                "${url.scheme}://$host"
            } else {
                "${url.scheme}://$host:${url.port}"
            }
        }
    }
}
