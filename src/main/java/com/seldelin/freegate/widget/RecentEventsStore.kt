/*
 * Keeps the widget's list of recent reviews as one JSON array string in shared preferences, and
 * their thumbnails as images in a WidgetStore under IMAGE_PREFIX. add() merges the event into the
 * list with merge(), writes the encoded list, then saves the thumbnail and prunes prefixed images
 * whose review is no longer listed, so list and images stay in step. clear() removes the list and
 * prunes with an empty keep set. events() decodes the stored string on every call.
 */
package com.seldelin.freegate.widget

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import com.seldelin.freegate.widget.WidgetStore.LastEvent
import org.json.JSONArray
import org.json.JSONObject

/**
 * Persisted tail of recent reviews for the widget's list.
 *
 * Thumbnails are kept in [WidgetStore]'s image pile with a distinct prefix
 * so they can be pruned independently of its other images.
 */
class RecentEventsStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(WidgetStore.PREFS_FILE, Context.MODE_PRIVATE)
    private val images = WidgetStore(context)

    fun events(): List<LastEvent> {
        val raw = prefs.getString(KEY_EVENTS, null) ?: return emptyList()
        // Any decode failure, such as a single entry without an id, yields an empty list rather
        // than the entries that did parse.
        return runCatching { decode(raw) }.getOrDefault(emptyList())
    }

    /**
     * Merges [event] into the ring (deduping by review id, newest first,
     * capped at [MAX_EVENTS]) along with its thumbnail. The ring contents are
     * exactly what the user sees in the widget's list.
     */
    fun add(event: LastEvent, image: Bitmap?) {
        // merge sorts newest first and keeps ten, so with ten stored events all newer than event
        // it is pushed out, and the check below returns before any image work.
        val current = merge(events(), event)
        prefs.edit().putString(KEY_EVENTS, encode(current)).apply()
        // Only save an image for an event that actually made it into the ring,
        // so a rejected older event can't write a file no prune would clean up.
        if (current.none { it.reviewId == event.reviewId }) return
        val key = images.imageKey(IMAGE_PREFIX, event.reviewId)
        // A null image leaves a thumbnail already saved for this review in place, since its key
        // stays in the keep set passed to the prune.
        if (image != null) {
            if (!images.saveImage(key, image, THUMBNAIL_SIDE)) images.deleteImage(key)
        }
        // Deletes prefixed images whose keys are not in the current list, including one for an
        // event this add pushed out.
        images.pruneImages(IMAGE_PREFIX, current.map { images.imageKey(IMAGE_PREFIX, it.reviewId) }.toSet())
    }

    fun image(reviewId: String): Bitmap? = images.loadImage(images.imageKey(IMAGE_PREFIX, reviewId))

    fun clear() {
        prefs.edit().remove(KEY_EVENTS).apply()
        images.pruneImages(IMAGE_PREFIX, emptySet())
    }

    companion object {
        const val MAX_EVENTS = 10
        private const val KEY_EVENTS = "recent_events"
        private const val IMAGE_PREFIX = "recent_"
        private const val THUMBNAIL_SIDE = 320

        /**
         * A stored copy with the same review id is dropped first, so re-adding a review replaces
         * it instead of duplicating it; the sort is stable, so events with equal timeMs keep their
         * list order.
         */
        internal fun merge(current: List<LastEvent>, event: LastEvent): List<LastEvent> =
            (current.filterNot { it.reviewId == event.reviewId } + event)
                .sortedByDescending { it.timeMs }
                .take(MAX_EVENTS)

        internal fun encode(events: List<LastEvent>): String = JSONArray().apply {
            events.forEach { event ->
                put(JSONObject()
                    .put("id", event.reviewId)
                    .put("camera", event.camera)
                    .put("title", event.title)
                    .put("subtitle", event.subtitle)
                    .put("alert", event.isAlert)
                    .put("time", event.timeMs))
            }
        }.toString()

        internal fun decode(raw: String): List<LastEvent> {
            val array = JSONArray(raw)
            return (0 until array.length()).map { index ->
                val item = array.getJSONObject(index)
                LastEvent(
                    reviewId = item.getString("id"),
                    camera = item.optString("camera"),
                    title = item.optString("title"),
                    subtitle = item.optString("subtitle"),
                    isAlert = item.optBoolean("alert", true),
                    timeMs = item.optLong("time"),
                )
            }
        }
    }
}
