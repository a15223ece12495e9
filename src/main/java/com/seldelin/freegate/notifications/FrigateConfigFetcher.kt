/*
 * The camera list and groups from Frigate's /api/config, read by the widget config screen and the
 * mute sheet.
 */
package com.seldelin.freegate.notifications

import android.content.Context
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
