/*
 * The latest reviews from Frigate's /api/review, read by the recent events widget's backfill.
 */
package com.seldelin.freegate.notifications

import android.content.Context
import com.seldelin.freegate.auth.FrigateHttp
import org.json.JSONArray
import org.json.JSONObject

class ReviewCatchupFetcher(private val context: Context) {

    /** The newest [limit] reviews, alerts only when [alertsOnly]; null when the server did not answer. */
    suspend fun fetchLatest(baseUrl: String, limit: Int, alertsOnly: Boolean): List<JSONObject>? {
        val severity = if (alertsOnly) "&severity=alert" else ""
        val body = FrigateHttp.get(context, baseUrl, "/api/review?limit=$limit$severity") ?: return null
        val reviews = runCatching { JSONArray(String(body)) }.getOrNull() ?: return null
        return List(reviews.length()) { reviews.optJSONObject(it) }.filterNotNull()
    }
}
