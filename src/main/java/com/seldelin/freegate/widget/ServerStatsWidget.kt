/*
 * Server-stats widget fed from two sources: the throttled live feed through onLiveStats(), and the
 * background WidgetRefreshWorker through store() or markUnreachable(). Each of these writes one
 * ServerStatus to WidgetStore and then calls updateAll(), which re-renders every placed instance
 * from that stored status. render() picks the text and dot color by whether the status is missing,
 * reachable or unreachable, and fills in the CPU, GPU, memory and inference fields. The lifecycle
 * callbacks keep the refresh schedule matched to the placed widgets, and removing the last widget
 * clears the stored status.
 */
package com.seldelin.freegate.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.SystemClock
import android.widget.RemoteViews
import com.seldelin.freegate.R
import com.seldelin.freegate.stats.FrigateStats
import com.seldelin.freegate.stats.FrigateStatsRepository
import org.json.JSONObject

class ServerStatsWidget : AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        manager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        appWidgetIds.forEach { render(context, manager, it) }
        // Keep the background refresh schedule in step with the placed widgets.
        WidgetRefreshWorker.updateSchedule(context)
    }

    override fun onEnabled(context: Context) {
        // First widget placed: start the recurring refresh, and pull one sample
        // right away so it isn't blank for the first period.
        WidgetRefreshWorker.updateSchedule(context)
        WidgetRefreshWorker.refreshNow(context)
    }

    override fun onDisabled(context: Context) {
        // Last widget removed: update the refresh schedule, and drop the cached
        // sample so a re-added widget doesn't briefly show stale data.
        WidgetRefreshWorker.updateSchedule(context)
        WidgetStore(context).clearServerStatus()
    }

    companion object {
        private const val COLOR_ONLINE = 0xFF4CAF50.toInt()      // green 500
        private const val COLOR_OFFLINE = 0xFFE53935.toInt()     // red 600
        private const val COLOR_UNKNOWN = 0xFF9E9E9E.toInt()     // grey 500

        /** Live stats redraw the widget at most once a minute. */
        private const val LIVE_UPDATE_INTERVAL_MS = 60_000L

        /**
         * Elapsed-realtime stamp of the last accepted live sample, 0 until the first one; it is
         * volatile so a call on another thread sees the latest value.
         */
        @Volatile
        private var lastLiveUpdateMs = 0L

        /**
         * Feeds the widget from the live stats feed, sharing the parser used
         * elsewhere so a field added to [FrigateStats] shows up here too.
         *
         * Throttled to [LIVE_UPDATE_INTERVAL_MS]; the [WidgetRefreshWorker]
         * still keeps the widget current in the background.
         */
        fun onLiveStats(context: Context, json: JSONObject) {
            val now = SystemClock.elapsedRealtime()
            // Example: after a sample is accepted at 100000 ms, a call at 130000 is dropped and
            // one at 160000 passes; elapsedRealtime is not moved by wall-clock changes.
            if (lastLiveUpdateMs != 0L && now - lastLiveUpdateMs < LIVE_UPDATE_INTERVAL_MS) return
            // The stamp is set before the widget and parse checks, so a sample that is then
            // skipped still starts a new minute-long window.
            lastLiveUpdateMs = now

            // Skip the parse entirely when no widget is placed.
            if (!HomeWidgets.hasWidgets(context, ServerStatsWidget::class.java)) return
            val stats = FrigateStatsRepository.parse(json) ?: return
            store(context, stats)
        }

        /** Stores [stats] and refreshes the widget — shared by the live feed and the background worker. */
        fun store(context: Context, stats: FrigateStats) {
            // A camera counts as online only when its fps is above zero, and a null fps counts as
            // 0: fps values of 5.0, null and 0.0 give one online out of three.
            val online = stats.cameras.count { (it.cameraFps ?: 0.0) > 0.0 }
            WidgetStore(context).setServerStatus(
                WidgetStore.ServerStatus(
                    cpuPercent = stats.cpuPercent,
                    gpuPercent = stats.gpuPercent,
                    memoryPercent = stats.memoryPercent,
                    // Fastest detector = lowest inference time; null if none report.
                    inferenceMs = stats.detectors.mapNotNull { it.inferenceMs }.minOrNull(),
                    camerasOnline = online,
                    camerasTotal = stats.cameras.size,
                    uptimeSeconds = stats.uptimeSeconds,
                    timeMs = stats.receivedAtMs,
                    reachable = true,
                )
            )
            updateAll(context)
        }

        /** Marks the server unreachable (background refresh failed repeatedly). */
        fun markUnreachable(context: Context) {
            val store = WidgetStore(context)
            val current = store.serverStatus()
            // Keeps the last readings so the metric fields still show them, and only restamps the
            // time and clears reachable; with nothing stored, it writes a record with no metrics
            // and zero cameras.
            store.setServerStatus(
                (current?.copy(timeMs = System.currentTimeMillis(), reachable = false))
                    ?: WidgetStore.ServerStatus(
                        null, null, null, null, 0, 0, null, System.currentTimeMillis(), false
                    ),
            )
            updateAll(context)
        }

        fun updateAll(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            HomeWidgets.widgetIds(context, ServerStatsWidget::class.java)
                .forEach { render(context, manager, it) }
        }

        fun render(context: Context, manager: AppWidgetManager, widgetId: Int) {
            val status = WidgetStore(context).serverStatus()
            val views = RemoteViews(context.packageName, R.layout.widget_server_stats)
            views.setOnClickPendingIntent(R.id.widget_root, WidgetIntents.homeIntent(context))

            val statusText = when {
                status == null -> context.getString(R.string.widget_stats_no_data)
                status.reachable -> summary(context, status)
                else -> context.getString(R.string.widget_stats_unreachable)
            }
            val dotColor = when {
                status == null -> COLOR_UNKNOWN
                status.reachable -> COLOR_ONLINE
                else -> COLOR_OFFLINE
            }
            views.setTextViewText(R.id.widget_status, statusText)
            views.setTextColor(R.id.widget_status_dot, dotColor)
            views.setTextViewText(
                R.id.widget_time,
                status?.let { HomeWidgets.formatTime(context, it.timeMs) } ?: "",
            )

            // These fields read the status even when it is unreachable, so they keep showing the
            // last values; with no status they show NO_VALUE.
            views.setTextViewText(R.id.widget_cpu, percent(status?.cpuPercent))
            views.setTextViewText(R.id.widget_gpu, percent(status?.gpuPercent))
            views.setTextViewText(R.id.widget_mem, percent(status?.memoryPercent))
            views.setTextViewText(R.id.widget_inference, inference(status?.inferenceMs))

            manager.updateAppWidget(widgetId, views)
        }

        private fun summary(context: Context, status: WidgetStore.ServerStatus): String {
            val cameras = context.getString(
                R.string.widget_stats_cameras, status.camerasOnline, status.camerasTotal
            )
            val uptime = status.uptimeSeconds?.let {
                context.getString(R.string.widget_stats_uptime, formatUptime(it))
            }
            // Uptime is left out when the server did not report it, which leaves just the camera
            // count.
            return listOfNotNull(cameras, uptime).joinToString(" · ")
        }

        internal fun percent(value: Int?): String = value?.let { "$it%" } ?: NO_VALUE
        /**
         * Rounds to the nearest millisecond, so 12.6 shows as 13 ms.
         */
        internal fun inference(ms: Double?): String = ms?.let { "${Math.round(it)} ms" } ?: NO_VALUE
        /**
         * Each unit is truncated, not rounded: 90061 s is 1501 min and 25 h, which gives 1d 1h;
         * 3700 s gives 1h 1m; anything under a minute gives 0m.
         */
        internal fun formatUptime(seconds: Long): String {
            val minutes = seconds / SECONDS_PER_MINUTE
            val hours = minutes / MINUTES_PER_HOUR
            val days = hours / HOURS_PER_DAY
            return when {
                days > 0 -> "${days}d ${hours % HOURS_PER_DAY}h"
                hours > 0 -> "${hours}h ${minutes % MINUTES_PER_HOUR}m"
                else -> "${minutes}m"
            }
        }

        private const val NO_VALUE = "--"
        private const val SECONDS_PER_MINUTE = 60L
        private const val MINUTES_PER_HOUR = 60L
        private const val HOURS_PER_DAY = 24L
    }
}
