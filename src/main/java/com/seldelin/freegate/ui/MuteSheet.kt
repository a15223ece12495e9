/*
 * The mute sheet: the mutes in force with their time left and an unmute button, then Frigate's
 * camera groups and cameras, each muted for a chosen time through CameraMuteStore. The groups come
 * from /api/config and are saved for offline use; without a server the saved ones are shown.
 */
package com.seldelin.freegate.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.seldelin.freegate.R
import com.seldelin.freegate.databinding.SheetMuteGroupsBinding
import com.seldelin.freegate.notifications.CameraMuteStore
import com.seldelin.freegate.notifications.CameraMuteStore.Kind
import com.seldelin.freegate.notifications.FrigateConfigFetcher
import com.seldelin.freegate.utils.NetworkUtils
import com.seldelin.freegate.widget.CameraAlertsWidget
import com.seldelin.freegate.widget.HomeWidgets
import kotlinx.coroutines.launch

class MuteSheet(private val activity: AppCompatActivity) {

    private val binding = SheetMuteGroupsBinding.inflate(activity.layoutInflater)
    private val store = CameraMuteStore.getInstance(activity)

    fun show() {
        FreegateDialogs.builder(activity)
            .setTitle(R.string.mute_groups_title)
            .setView(binding.root)
            .setPositiveButton(android.R.string.ok, null)
            .show()
        showActive()
        activity.lifecycleScope.launch { load() }
    }

    private suspend fun load() {
        binding.muteLoading.visibility = View.VISIBLE
        binding.muteGroupsEmpty.visibility = View.GONE
        val fetcher = FrigateConfigFetcher(activity)
        var groups: Map<String, List<String>>? = null
        var cameras = emptyList<String>()
        for (baseUrl in NetworkUtils.getInstance(activity).candidateBaseUrls()) {
            groups = fetcher.fetchCameraGroups(baseUrl) ?: continue
            store.saveGroupCameras(groups)
            cameras = fetcher.fetchCameraNames(baseUrl)
            break
        }
        val shown = groups ?: store.loadGroupCameras()
        if (cameras.isEmpty()) cameras = shown.values.flatten().distinct()
        binding.muteLoading.visibility = View.GONE
        binding.muteGroupsEmpty.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        binding.muteAvailableContainer.removeAllViews()
        shown.forEach { (group, members) ->
            addChoice(binding.muteAvailableContainer, Kind.GROUP, group, members.joinToString(", ", transform = HomeWidgets::prettyCamera))
        }
        binding.muteCamerasContainer.removeAllViews()
        cameras.forEach { addChoice(binding.muteCamerasContainer, Kind.CAMERA, it, "") }
    }

    private fun addChoice(container: LinearLayout, kind: Kind, name: String, detail: String) {
        val row = activity.layoutInflater.inflate(R.layout.row_mute_group, container, false)
        ViewCompat.requireViewById<TextView>(row, R.id.row_group_name).text = label(kind, name)
        ViewCompat.requireViewById<TextView>(row, R.id.row_group_cameras).apply {
            text = detail
            visibility = if (detail.isEmpty()) View.GONE else View.VISIBLE
        }
        row.setOnClickListener { chooseDuration(kind, name) }
        container.addView(row)
    }

    private fun chooseDuration(kind: Kind, name: String) {
        FreegateDialogs.builder(activity)
            .setTitle(R.string.mute_duration_title)
            .setItems(DURATIONS.map { activity.getString(it.first) }.toTypedArray()) { _, which ->
                val durationMs = DURATIONS[which].second
                if (durationMs == null) store.muteUntilTurnedOff(kind, name) else store.muteFor(kind, name, durationMs)
                changed()
            }
            .show()
    }

    private fun showActive() {
        val now = System.currentTimeMillis()
        val mutes = store.activeMutes(now)
        binding.muteActiveEmpty.visibility = if (mutes.isEmpty()) View.VISIBLE else View.GONE
        binding.muteActiveContainer.removeAllViews()
        mutes.forEach { (key, until) ->
            val row = activity.layoutInflater.inflate(R.layout.row_mute_active, binding.muteActiveContainer, false)
            ViewCompat.requireViewById<TextView>(row, R.id.row_mute_name).text = label(key.kind, key.name)
            ViewCompat.requireViewById<TextView>(row, R.id.row_mute_countdown).text =
                if (until == Long.MAX_VALUE) activity.getString(R.string.mute_until_turned_off) else timeLeft(until - now)
            ViewCompat.requireViewById<View>(row, R.id.row_mute_unmute).setOnClickListener {
                store.unmute(key.kind, key.name)
                changed()
            }
            binding.muteActiveContainer.addView(row)
        }
    }

    private fun changed() {
        CameraAlertsWidget.onMutesChanged(activity)
        showActive()
    }

    private fun label(kind: Kind, name: String) = if (kind == Kind.GROUP) name else HomeWidgets.prettyCamera(name)

    companion object {
        private const val MINUTE_MS = 60_000L
        private const val MINUTES_PER_HOUR = 60
        private const val HOUR_MS = 60 * MINUTE_MS

        /** Each choice's label and length; null is until turned off. */
        private val DURATIONS = listOf(
            R.string.mute_duration_15m to 15 * MINUTE_MS,
            R.string.mute_duration_30m to 30 * MINUTE_MS,
            R.string.mute_duration_1h to HOUR_MS,
            R.string.mute_duration_2h to 2 * HOUR_MS,
            R.string.mute_duration_4h to 4 * HOUR_MS,
            R.string.mute_duration_8h to 8 * HOUR_MS,
            R.string.mute_until_turned_off to null,
        )

        /** "1h 05m" or "12m", rounded up to the minute. */
        internal fun timeLeft(ms: Long): String {
            val minutes = (ms + MINUTE_MS - 1) / MINUTE_MS
            return if (minutes >= MINUTES_PER_HOUR) "%dh %02dm".format(minutes / MINUTES_PER_HOUR, minutes % MINUTES_PER_HOUR) else "${minutes}m"
        }
    }
}
