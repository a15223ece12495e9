/*
 * Keeps home-screen widget state across process restarts by putting small values in a private
 * SharedPreferences file and bitmaps in JPEG files under a no-backup directory. Camera lists are
 * newline-joined strings keyed by widget id, the last event is spread over several preference
 * keys, and server status is stored as one JSON string. Every image goes through saveImage, which
 * downscales, writes a temp file and renames it into place, so loadImage sees either the old file
 * or the new one. Snapshot timestamps are written only after their image is saved, and
 * pruneSnapshots drops both files and timestamps for cameras outside a keep set.
 */
package com.seldelin.freegate.widget

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.json.JSONObject

/**
 * Persists widget configuration and the last-fetched content.
 *
 * Per-widget camera selections are plain SharedPreferences. Content (snapshot
 * JPEGs and the last-event thumbnail) is written to
 * [Context.getNoBackupFilesDir]. Widget-visible bitmaps are capped to 640px JPEG.
 *
 * A snapshot that cannot be written leaves the prior image and timestamp in place.
 */
class WidgetStore(context: Context) {

    /**
     * Stored by setServerStatus as one JSON string under short keys; reachable defaults to true,
     * so stored JSON without that key reads back as reachable.
     */
    data class ServerStatus(
        val cpuPercent: Int?,
        val gpuPercent: Int?,
        val memoryPercent: Int?,
        /** Inference time in ms; null when unknown. */
        val inferenceMs: Double?,
        val camerasOnline: Int,
        val camerasTotal: Int,
        val uptimeSeconds: Long?,
        /** Epoch ms of this status. */
        val timeMs: Long,
        val reachable: Boolean = true,
    )

    /**
     * Each field has its own preference key, and the presence of reviewId alone decides whether an
     * event is considered stored.
     */
    data class LastEvent(
        val reviewId: String,
        val camera: String,
        val title: String,
        val subtitle: String,
        val isAlert: Boolean,
        val timeMs: Long,
    )

    private val appContext = context.applicationContext
    private val prefs: SharedPreferences = appContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
    /**
     * The directory is not created here; saveImage calls mkdirs on each write, and readers handle
     * its absence.
     */
    private val imageDir = File(appContext.noBackupFilesDir, IMAGE_DIR)

    // ---- Per-widget camera selection ----

    fun cameras(widgetId: Int): List<String> {
        // The key is the prefix plus the widget id, so widget 7 reads "cameras_7".
        val raw = prefs.getString("$KEY_CAMERAS$widgetId", null)
        // Empty segments are dropped, so an empty list saved by setCameras (joined to "") reads
        // back as an empty list rather than [""]; a missing key also gives an empty list.
        return raw?.split(SEPARATOR)?.filter { it.isNotEmpty() }.orEmpty()
    }

    fun setCameras(widgetId: Int, cameras: List<String>) {
        prefs.edit().putString("$KEY_CAMERAS$widgetId", cameras.joinToString(SEPARATOR)).apply()
    }

    fun removeWidget(widgetId: Int) {
        // Only the camera list is removed; snapshot files and timestamps are per camera, not per
        // widget, and are cleared by pruneSnapshots.
        prefs.edit().remove("$KEY_CAMERAS$widgetId").apply()
    }

    // ---- Last alert/detection ----

    fun lastEvent(): LastEvent? {
        // If the id is missing, null is returned even when other event keys exist; the other
        // fields fall back to empty strings, isAlert true and time 0.
        val id = prefs.getString(KEY_EVENT_ID, null) ?: return null
        return LastEvent(
            reviewId = id,
            camera = prefs.getString(KEY_EVENT_CAMERA, null).orEmpty(),
            title = prefs.getString(KEY_EVENT_TITLE, null).orEmpty(),
            subtitle = prefs.getString(KEY_EVENT_SUBTITLE, null).orEmpty(),
            isAlert = prefs.getBoolean(KEY_EVENT_ALERT, true),
            timeMs = prefs.getLong(KEY_EVENT_TIME, 0L),
        )
    }

    fun setLastEvent(event: LastEvent, image: Bitmap?) {
        prefs.edit()
            .putString(KEY_EVENT_ID, event.reviewId)
            .putString(KEY_EVENT_CAMERA, event.camera)
            .putString(KEY_EVENT_TITLE, event.title)
            .putString(KEY_EVENT_SUBTITLE, event.subtitle)
            .putBoolean(KEY_EVENT_ALERT, event.isAlert)
            .putLong(KEY_EVENT_TIME, event.timeMs)
            .apply()

        when {
            image != null -> {
                // A failed save deletes the earlier thumbnail, so the stored image never belongs
                // to a different event than the stored fields.
                if (!saveImage(LAST_EVENT_IMAGE, image)) deleteImage(LAST_EVENT_IMAGE)
            }
            // Don't show a stale thumbnail from a previous event.
            else -> deleteImage(LAST_EVENT_IMAGE)
        }
    }

    fun lastEventImage(): Bitmap? = loadImage(LAST_EVENT_IMAGE)

    // ---- Server status ----

    fun serverStatus(): ServerStatus? {
        val raw = prefs.getString(KEY_SERVER_STATUS, null) ?: return null
        // Malformed JSON or a value of the wrong type throws inside the block and becomes null,
        // the same result as no stored status.
        return runCatching {
            val json = JSONObject(raw)
            // org.json's isNull is true both for an absent key and for one stored as
            // JSONObject.NULL, and either case maps to null.
            fun nullableInt(key: String): Int? =
                if (json.isNull(key) || !json.has(key)) null else json.getInt(key)
            ServerStatus(
                cpuPercent = nullableInt("cpu"),
                gpuPercent = nullableInt("gpu"),
                memoryPercent = nullableInt("mem"),
                inferenceMs = if (json.isNull("inference") || !json.has("inference")) null
                    else json.getDouble("inference"),
                camerasOnline = json.optInt("online"),
                camerasTotal = json.optInt("total"),
                uptimeSeconds = if (json.isNull("uptime") || !json.has("uptime")) null
                    else json.getLong("uptime"),
                timeMs = json.optLong("time"),
                reachable = json.optBoolean("reachable", true),
            )
        }.getOrNull()
    }

    fun setServerStatus(status: ServerStatus) {
        // Null fields are written as JSONObject.NULL, which serverStatus reads back as null
        // through its isNull checks.
        val json = JSONObject()
            .put("cpu", status.cpuPercent ?: JSONObject.NULL)
            .put("gpu", status.gpuPercent ?: JSONObject.NULL)
            .put("mem", status.memoryPercent ?: JSONObject.NULL)
            .put("inference", status.inferenceMs ?: JSONObject.NULL)
            .put("online", status.camerasOnline)
            .put("total", status.camerasTotal)
            .put("uptime", status.uptimeSeconds ?: JSONObject.NULL)
            .put("time", status.timeMs)
            .put("reachable", status.reachable)
        prefs.edit().putString(KEY_SERVER_STATUS, json.toString()).apply()
    }

    // ---- Live snapshots ----

    fun snapshotTime(camera: String): Long = prefs.getLong("$KEY_SNAPSHOT_TIME$camera", 0L)

    fun setSnapshot(camera: String, image: Bitmap, timeMs: Long) {
        // The timestamp moves only when the file was written, so a failed save keeps the previous
        // image and time paired.
        if (saveImage(cameraImageKey(camera), image)) {
            prefs.edit().putLong("$KEY_SNAPSHOT_TIME$camera", timeMs).apply()
        }
    }

    /** Drop cached timestamps and image files for cameras not in [keep]. */
    fun pruneSnapshots(keep: Set<String>) {
        // Image files use sanitized names, while timestamp keys below use raw camera names, so
        // each is compared against the matching form.
        val keepKeys = keep.mapTo(HashSet()) { cameraImageKey(it) }
        pruneImages(CAMERA_IMAGE_PREFIX, keepKeys)
        val editor = prefs.edit()
        // With keep = {"front"}, "snapshot_time_back" is removed and "snapshot_time_front" stays;
        // keys with other prefixes are never touched.
        prefs.all.keys
            .filter { it.startsWith(KEY_SNAPSHOT_TIME) && it.removePrefix(KEY_SNAPSHOT_TIME) !in keep }
            .forEach { editor.remove(it) }
        editor.apply()
    }

    /** Wipe the cached last event and its image. */
    fun clearLastEvent() {
        prefs.edit()
            .remove(KEY_EVENT_ID)
            .remove(KEY_EVENT_CAMERA)
            .remove(KEY_EVENT_TITLE)
            .remove(KEY_EVENT_SUBTITLE)
            .remove(KEY_EVENT_ALERT)
            .remove(KEY_EVENT_TIME)
            .apply()
        deleteImage(LAST_EVENT_IMAGE)
    }

    fun clearServerStatus() {
        prefs.edit().remove(KEY_SERVER_STATUS).apply()
    }

    fun snapshot(camera: String): Bitmap? = loadImage(cameraImageKey(camera))

    /**
     * A camera named "Front Door" maps to the key "camera_Front_Door".
     */
    private fun cameraImageKey(camera: String): String = imageKey(CAMERA_IMAGE_PREFIX, camera)

    /** Sanitized filename slug so arbitrary camera names can't escape [imageDir]. */
    internal fun imageKey(prefix: String, id: String): String =
        prefix + id.replace(UNSAFE_CHARS, "_")

    /** Delete cached images starting with [prefix] whose key is not in [keepKeys]. */
    internal fun pruneImages(prefix: String, keepKeys: Set<String>) {
        // Only files with the given prefix and a .jpg suffix are candidates, so temp files and the
        // last-event image survive a camera prune.
        val keep = keepKeys.mapTo(HashSet()) { "$it.jpg" }
        imageDir.listFiles()
            ?.filter { it.name.startsWith(prefix) && it.name.endsWith(".jpg") && it.name !in keep }
            ?.forEach { it.delete() }
    }

    /** @return whether the image was fully written. */
    internal fun saveImage(key: String, image: Bitmap, maxSide: Int = MAX_IMAGE_SIDE): Boolean {
        val file = File(imageDir, "$key.jpg")
        var tmp: File? = null
        return try {
            imageDir.mkdirs()
            // The temp file lives in the same directory so renameTo is a move within one
            // filesystem; the "tmp_" prefix also keeps it from matching camera prefixes in
            // pruneImages.
            tmp = File.createTempFile("tmp_$key", ".tmp", imageDir)
            // The compress result becomes the value of use, and && skips the rename when
            // compression reports failure.
            FileOutputStream(tmp).use {
                scaleDown(image, maxSide).compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it)
            } && tmp.renameTo(file)
        } catch (e: IOException) {
            Log.w(TAG, "Could not cache widget image $key: ${e.message}")
            false
        } finally {
            // Covers the I/O failure and write-false paths; no-op once renamed.
            tmp?.delete()
        }
    }

    /**
     * Returns null for a missing file, and decodeFile also yields null when the file cannot be
     * decoded.
     */
    internal fun loadImage(key: String): Bitmap? {
        val file = File(imageDir, "$key.jpg")
        if (!file.exists()) return null
        return BitmapFactory.decodeFile(file.absolutePath)
    }

    internal fun deleteImage(key: String) {
        File(imageDir, "$key.jpg").delete()
    }

    companion object {
        const val PREFS_FILE = "home_widgets"
        private const val IMAGE_DIR = "widgets"
        private const val CAMERA_IMAGE_PREFIX = "camera_"
        private const val LAST_EVENT_IMAGE = "last_event"

        private const val KEY_CAMERAS = "cameras_"
        private const val KEY_SNAPSHOT_TIME = "snapshot_time_"
        private const val KEY_SERVER_STATUS = "server_status"
        private const val KEY_EVENT_ID = "last_event_id"
        private const val KEY_EVENT_CAMERA = "last_event_camera"
        private const val KEY_EVENT_TITLE = "last_event_title"
        private const val KEY_EVENT_SUBTITLE = "last_event_subtitle"
        private const val KEY_EVENT_ALERT = "last_event_alert"
        private const val KEY_EVENT_TIME = "last_event_time"

        private const val SEPARATOR = "\n"
        private const val TAG = "WidgetStore"
        private const val MAX_IMAGE_SIDE = 640
        private const val JPEG_QUALITY = 85
        private val UNSAFE_CHARS = Regex("[^A-Za-z0-9_-]")

        /**
         * The same bitmap is returned when no scaling is needed; otherwise a new scaled copy is
         * made.
         */
        private fun scaleDown(image: Bitmap, maxSide: Int): Bitmap {
            val (width, height) = scaledSize(image.width, image.height, maxSide)
            if (width == image.width && height == image.height) return image
            return Bitmap.createScaledBitmap(image, width, height, true)
        }

        /**
         * Keeps the aspect ratio while fitting the longest side to maxSide: 1280x720 with 640
         * gives scale 0.5 and 640x360; each side is floored at 1, so 1x4000 gives 1x640.
         */
        internal fun scaledSize(width: Int, height: Int, maxSide: Int = MAX_IMAGE_SIDE): Pair<Int, Int> {
            val longest = maxOf(width, height)
            // Images already within the limit, and zero or negative sizes, are returned unchanged.
            if (longest <= maxSide || longest <= 0) return width to height
            val scale = maxSide.toDouble() / longest.toDouble()
            return maxOf(1, (width * scale).toInt()) to maxOf(1, (height * scale).toInt())
        }
    }
}
