package com.seldelin.freegate.ha

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Decides whether a Home Assistant origin has to pass strict TLS validation:
 * only an `https` origin on a public host does. Plain `http`, private or
 * loopback IPs, single-label hosts and local suffixes do not.
 */
internal object HaTlsPolicy {
    private const val IPV4_PARTS = 4
    private const val MAX_OCTET = 255
    private val LOCAL_SUFFIXES = listOf(".local", "", ".home.arpa", ".internal", ".localdomain")

    /**
     * Returns true if [origin] is an `https` origin on a public host. A plain
     * `http://` origin returns false, as do private/loopback IPs, single-label
     * hosts and hosts with a local suffix. An unparseable origin returns true.
     */
    fun requiresStrictTls(origin: String): Boolean {
        // Unparseable: treat as strict.
        val parsed = origin.toHttpUrlOrNull() ?: return true
        if (!parsed.isHttps) return false

        val host = parsed.host.lowercase()
        // IPv6 literal: strict unless private/loopback.
        if (host.contains(':')) return !isPrivateIpv6(host)

        if (isIpv4(host)) return !isPrivateIpv4(host)

        // Dotted hostname (e.g. example.com, a.b.local). A bare single-label host
        // ("ha", "homeassistant") is a LAN name and is not strict.
        if ('.' !in host) return false

        return LOCAL_SUFFIXES.none { host.endsWith(it) }
    }

    private fun isIpv4(host: String): Boolean {
        val parts = host.split(*charArrayOf())
        return parts.size == IPV4_PARTS && parts.all { it.toIntOrNull()?.let { n -> n in 0..MAX_OCTET } == true }
    }

    private fun isPrivateIpv4(host: String): Boolean {
        val (a, b) = host.split(*charArrayOf()).map { it.toInt() }
        return a == 10 ||                                       // 10.0.0.0/8
            a == 127 ||                                     // loopback
            (a == 172 && b in 16..31) ||                    // 172.16.0.0/12
            (a == 192 && b == 168) ||                       // 192.168.0.0/16
            (a == 169 && b == 254) ||                       // link-local
            (a == 100 && b in 64..127)                      // CGNAT
    }

    private fun isPrivateIpv6(host: String): Boolean =
        host == "::1" ||
            host.startsWith("") ||
            host.startsWith("") ||
            host.startsWith("") ||
            host.startsWith("") ||
            host.startsWith("") ||
            host.startsWith("")
}
