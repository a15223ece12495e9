/*
 * The Frigate API reads that the widgets, the mute sheet and the notifier share: the camera list
 * and groups from /api/config, the latest reviews from /api/review, and images.
 */
package com.seldelin.freegate.notifications

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.seldelin.freegate.auth.FrigateHttp
import org.json.JSONArray
import org.json.JSONObject

class FrigateConfigFetcher(private val context: Context) {

    /** The configured camera names, in config order; empty when the server did not answer. */
    suspend fun fetchCameraNames(baseUrl: String): List<String> =
        fetchConfig(baseUrl)?.optJSONObject("cameras")?.keys()?.asSequence()?.toList().orEmpty()

    /** Group name to its cameras, or null when the server did not answer. */
    suspend fun fetchCameraGroups(baseUrl: String): Map<String, List<String>>? {
        val groups = (fetchConfig(baseUrl) ?: return null).optJSONObject("camera_groups") ?: return emptyMap()
        return groups.keys().asSequence().associateWith { name ->
            val cameras = groups.optJSONObject(name)?.optJSONArray("cameras") ?: JSONArray()
            List(cameras.length()) { cameras.optString(it) }
        }
    }

    private suspend fun fetchConfig(baseUrl: String): JSONObject? =
        FrigateHttp.get(context, baseUrl, "/api/config")?.let { runCatching { JSONObject(String(it)) }.getOrNull() }
}

class ReviewCatchupFetcher(private val context: Context) {

    /** The newest [limit] reviews, alerts only when [alertsOnly]; null when the server did not answer. */
    suspend fun fetchLatest(baseUrl: String, limit: Int, alertsOnly: Boolean): List<JSONObject>? {
        val severity = if (alertsOnly) "&severity=alert" else ""
        val body = FrigateHttp.get(context, baseUrl, "/api/review?limit=$limit$severity") ?: return null
        val reviews = runCatching { JSONArray(String(body)) }.getOrNull() ?: return null
        return List(reviews.length()) { reviews.optJSONObject(it) }.filterNotNull()
    }
}

class SnapshotDownloader(private val context: Context) {

    /** The image at [path] on the server, or null when it could not be fetched or decoded. */
    suspend fun download(baseUrl: String, path: String): Bitmap? =
        FrigateHttp.get(context, baseUrl, path)?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
}
