/*
 * Keeps the muted cameras and camera groups, each with the time its mute ends, in a private
 * preferences file, together with the camera groups last read from Frigate's /api/config so that
 * a muted group's cameras are known offline.
 */
package com.seldelin.freegate.notifications

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

class CameraMuteStore private constructor(context: Context) {

    enum class Kind { CAMERA, GROUP }

    data class Key(val kind: Kind, val name: String)

    private val prefs = context.applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    /** Mutes still in force at [now], with the epoch ms each ends; Long.MAX_VALUE means until turned off. */
    fun activeMutes(now: Long = System.currentTimeMillis()): Map<Key, Long> =
        prefs.all.mapNotNull { (key, until) ->
            val kind = Kind.entries.firstOrNull { key.startsWith("${it.name}:") } ?: return@mapNotNull null
            (until as? Long)?.takeIf { it > now }?.let { Key(kind, key.removePrefix("${kind.name}:")) to it }
        }.toMap()

    fun muteUntilTurnedOff(kind: Kind, name: String) = muteUntil(kind, name, Long.MAX_VALUE)

    fun muteFor(kind: Kind, name: String, durationMs: Long, now: Long = System.currentTimeMillis()) =
        muteUntil(kind, name, now + durationMs)

    fun unmute(kind: Kind, name: String) {
        prefs.edit().remove("${kind.name}:$name").apply()
    }

    /** True when [camera] is muted itself or belongs to a muted group of [groups]. */
    fun isCameraMuted(camera: String, groups: Map<String, List<String>>, now: Long = System.currentTimeMillis()): Boolean =
        activeMutes(now).keys.any { key ->
            when (key.kind) {
                Kind.CAMERA -> key.name == camera
                Kind.GROUP -> groups[key.name]?.contains(camera) == true
            }
        }

    /** The camera groups last saved from Frigate: group name to its cameras. */
    fun loadGroupCameras(): Map<String, List<String>> {
        val json = runCatching { JSONObject(prefs.getString(KEY_GROUPS, null) ?: return emptyMap()) }
            .getOrNull() ?: return emptyMap()
        return json.keys().asSequence().associateWith { group ->
            val cameras = json.optJSONArray(group) ?: JSONArray()
            List(cameras.length()) { cameras.optString(it) }
        }
    }

    fun saveGroupCameras(groups: Map<String, List<String>>) {
        val json = JSONObject()
        groups.forEach { (group, cameras) -> json.put(group, JSONArray(cameras)) }
        prefs.edit().putString(KEY_GROUPS, json.toString()).apply()
    }

    private fun muteUntil(kind: Kind, name: String, untilMs: Long) {
        prefs.edit().putLong("${kind.name}:$name", untilMs).apply()
    }

    companion object {
        private const val PREFS_FILE = "camera_mutes"
        private const val KEY_GROUPS = "group_cameras"

        fun getInstance(context: Context): CameraMuteStore = CameraMuteStore(context)
    }
}
