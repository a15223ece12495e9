package com.seldelin.freegate.utils

import java.net.InetAddress
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object UrlUtils {
    private val IPV4 = Regex("^\\d{1,3}(\\.\\d{1,3}){3}$")

    /**
     * True when [url]'s host is a private, loopback or link-local IP literal (IPv4 or IPv6);
     * host names are never looked up, so they give false.
     */
    fun isPrivateIpUrl(url: String): Boolean {
        val host = url.trim().toHttpUrlOrNull()?.host ?: return false
        if (!IPV4.matches(host) && ':' !in host) return false
        val address = runCatching { InetAddress.getByName(host) }.getOrNull() ?: return false
        // fc00::/7 is IPv6's private range, which InetAddress does not call site-local.
        val uniqueLocal = address.address.size == 16 && (address.address[0].toInt() and 0xfe) == 0xfc
        return address.isSiteLocalAddress || address.isLoopbackAddress || address.isLinkLocalAddress || uniqueLocal
    }
}
