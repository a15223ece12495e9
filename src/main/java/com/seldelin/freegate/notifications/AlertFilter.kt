/*
 * Turns a Frigate `reviews` message into an Alert, or null when the user does not want it: a
 * detection passes only with the notify_detections setting on.
 */
package com.seldelin.freegate.notifications

import android.content.SharedPreferences
import org.json.JSONObject

class AlertFilter(private val notifyDetections: Boolean) {

    enum class Severity { ALERT, DETECTION }

    data class Alert(
        val id: String,
        val camera: String,
        val zones: List<String>,
        val startTimeSec: Double?,
        val severity: Severity,
        /** The review thumbnail's path on the server, relative to the base URL. */
        val thumbnailPath: String?,
    )

    /**
     * [envelope] is `{topic, payload: {type, before, after}}`; the payload may also arrive as a
     * JSON string, as Frigate's WebSocket sends it. The review in `after` becomes the Alert.
     */
    fun evaluate(topic: String, envelope: JSONObject): Alert? {
        if (topic != TOPIC_REVIEWS) return null
        val payload = payloadOf(envelope) ?: return null
        val review = payload.optJSONObject("after") ?: return null
        val severity = when (review.optString("severity")) {
            "alert" -> Severity.ALERT
            "detection" -> Severity.DETECTION
            else -> return null
        }
        if (severity == Severity.DETECTION && !notifyDetections) return null
        val id = review.optString("id").ifEmpty { return null }
        val camera = review.optString("camera").ifEmpty { return null }
        val zones = review.optJSONObject("data")?.optJSONArray("zones")
        return Alert(
            id = id,
            camera = camera,
            zones = List(zones?.length() ?: 0) { zones!!.optString(it) },
            startTimeSec = review.optDouble("start_time").takeIf { !it.isNaN() },
            severity = severity,
            thumbnailPath = review.optString("thumb_path").ifEmpty { null }?.let(::mediaPath),
        )
    }

    companion object {
        const val TOPIC_REVIEWS = "reviews"
        const val PREF_NOTIFY_DETECTIONS = "notify_detections"
        private const val MEDIA_ROOT = "/media/frigate"

        /** The message's payload, sent as an object or as a JSON string; null when it is neither. */
        fun payloadOf(envelope: JSONObject): JSONObject? = envelope.optJSONObject("payload")
            ?: runCatching { JSONObject(envelope.optString("payload")) }.getOrNull()

        fun fromPreferences(prefs: SharedPreferences) =
            AlertFilter(prefs.getBoolean(PREF_NOTIFY_DETECTIONS, false))

        /** Frigate names files by their place on its disk; it serves /media/frigate/x as /x. */
        private fun mediaPath(path: String) = path.removePrefix(MEDIA_ROOT)
    }
}
