/*
 * Draws a grid of alert tiles for each widget instance, one per camera chosen in WidgetStore, with
 * each tile showing whether that camera's alerts are on or off. Tapping a tile sends a broadcast
 * back to this provider, which flips the camera's mute in CameraMuteStore, redraws every alert
 * widget and schedules a one-off WorkManager job just after the earliest timed mute runs out. The
 * layout and the row split come from CameraShortcutsWidget, so both widgets arrange their tiles
 * the same way. Deleting an instance drops its camera choice from WidgetStore.
 */
package com.seldelin.freegate.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.seldelin.freegate.R
import com.seldelin.freegate.notifications.CameraMuteStore
import java.util.concurrent.TimeUnit

/**
 * The camera-alerts widget: one tile per chosen camera, each a one-tap toggle
 * for that camera's mute. With no cameras chosen, tapping the widget opens its
 * configuration.
 */
class CameraAlertsWidget : AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        manager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (widgetId in appWidgetIds) render(context, manager, widgetId)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        val store = WidgetStore(context)
        for (widgetId in appWidgetIds) store.removeWidget(widgetId)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class still turns the standard widget broadcasts into onUpdate and onDeleted
        // calls; only the custom toggle action is handled here.
        super.onReceive(context, intent)
        if (intent.action != ACTION_TOGGLE) return
        // A toggle broadcast with a missing or empty camera extra is ignored.
        intent.getStringExtra(EXTRA_CAMERA)?.takeIf { it.isNotEmpty() }?.let {
            toggle(context, it)
        }
    }

    /**
     * Unmutes the camera if it has its own mute, otherwise mutes it until turned
     * off. If only a group mute covers the camera, the user is told instead.
     * Every alert widget is redrawn afterwards.
     */
    private fun toggle(context: Context, camera: String) {
        val store = CameraMuteStore.getInstance(context)
        val key = CameraMuteStore.Key(CameraMuteStore.Kind.CAMERA, camera)
        when {
            // The camera has a mute of its own in the active set, so removing that mute is enough
            // to turn its alerts back on.
            store.activeMutes().containsKey(key) ->
                store.unmute(CameraMuteStore.Kind.CAMERA, camera)
            // This branch is reached only when the camera has no mute of its own but is still
            // muted through a group, so it is left unchanged and the user is told why.
            store.isCameraMuted(camera, store.loadGroupCameras()) ->
                Toast.makeText(
                    context, R.string.widget_alerts_group_muted, Toast.LENGTH_LONG
                ).show()
            else -> store.muteUntilTurnedOff(CameraMuteStore.Kind.CAMERA, camera)
        }
        // Every instance is redrawn, not just the one that was tapped, because other widgets may
        // show the same camera.
        updateAll(context)
    }

    companion object {
        private const val TAG = "CameraAlertsWidget"
        private const val ACTION_TOGGLE = "com.seldelin.freegate.widget.TOGGLE_CAMERA_ALERTS"
        private const val EXTRA_CAMERA = "camera"

        /** One work name so a new deadline always replaces the old one. */
        private const val EXPIRY_WORK = "widget_mute_expiry"

        /**
         * A second past the deadline so the mute has certainly left the
         * store's active set when the redraw runs.
         */
        private const val EXPIRY_SLACK_MS = 1_000L

        fun render(context: Context, manager: AppWidgetManager, widgetId: Int) {
            val cameras = WidgetStore(context).cameras(widgetId)
            val views = RemoteViews(context.packageName, R.layout.widget_camera_shortcuts)
            // The rows container is emptied first, so the rows added below are the only ones it
            // holds.
            views.removeAllViews(R.id.widget_rows)

            if (cameras.isEmpty()) {
                views.setViewVisibility(R.id.widget_empty, View.VISIBLE)
                views.setOnClickPendingIntent(R.id.widget_root, WidgetIntents.configureIntent(context, widgetId))
            } else {
                views.setViewVisibility(R.id.widget_empty, View.GONE)
                // Clearing the root click sends taps to the individual tiles instead of the
                // configuration screen.
                views.setOnClickPendingIntent(R.id.widget_root, null)
                val store = CameraMuteStore.getInstance(context)
                // Read once and reuse it for every camera.
                val groupCameras = store.loadGroupCameras()
                var index = 0
                // rowSizes caps the total at MAX_CAMERAS, so only the first six stored cameras get
                // tiles. Its sizes add up to the number shown, which keeps each subList in range;
                // for example, 5 cameras give [3, 2], so subList(0, 3) and then subList(3, 5).
                for (size in CameraShortcutsWidget.rowSizes(cameras.size)) {
                    val row = RemoteViews(context.packageName, R.layout.widget_shortcut_row)
                    for (camera in cameras.subList(index, index + size)) {
                        row.addView(R.id.widget_row, item(context, camera, store.isCameraMuted(camera, groupCameras)))
                    }
                    views.addView(R.id.widget_rows, row)
                    index += size
                }
            }

            manager.updateAppWidget(widgetId, views)
        }

        /** Redraws every alert widget and, if any exist, reschedules the earliest-expiry refresh. */
        fun updateAll(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val widgetIds = HomeWidgets.widgetIds(context, CameraAlertsWidget::class.java)
            for (widgetId in widgetIds) render(context, manager, widgetId)

            // When no alert widget exists, nothing is scheduled here.
            if (widgetIds.isNotEmpty()) scheduleExpiryRedraw(context)
        }

        /**
         * Redraws the alert widgets after a mute change, logging a failure
         * instead of throwing it.
         */
        fun onMutesChanged(context: Context) {
            // runCatching also catches failures from the store and from WorkManager, so a caller
            // that changes mutes never fails because of a redraw.
            runCatching { updateAll(context) }
                .onFailure { Log.w(TAG, "Could not redraw camera alert widgets: ${it.message}") }
        }

        private fun item(context: Context, camera: String, muted: Boolean): RemoteViews {
            val views = RemoteViews(
                context.packageName,
                if (muted) R.layout.widget_alert_item_muted else R.layout.widget_alert_item
            )
            views.setTextViewText(R.id.widget_item_name, HomeWidgets.prettyCamera(camera))
            views.setTextViewText(
                R.id.widget_item_state,
                context.getString(if (muted) R.string.widget_alerts_off else R.string.widget_alerts_on)
            )
            views.setOnClickPendingIntent(R.id.widget_item, toggleIntent(context, camera))
            return views
        }

        private fun toggleIntent(context: Context, camera: String): PendingIntent {
            val intent = Intent(context, CameraAlertsWidget::class.java)
                .setAction(ACTION_TOGGLE)
                .putExtra(EXTRA_CAMERA, camera)
            // The request code is derived from the camera, so each tile has its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes the extras when a matching intent already exists.
            return PendingIntent.getBroadcast(
                context,
                "alerts:$camera".hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        /**
         * Schedules one redraw just after the earliest timed mute expires, or
         * cancels it when no timed mute remains.
         */
        private fun scheduleExpiryRedraw(context: Context) {
            val now = System.currentTimeMillis()
            // Untimed mutes carry `Long.MAX_VALUE` and never expire, so they
            // are left out of the earliest deadline.
            val earliest = CameraMuteStore.getInstance(context)
                .activeMutes(now).values.filter { it != Long.MAX_VALUE }.minOrNull()
            val workManager = WorkManager.getInstance(context)
            // Either there are no active mutes or all of them are untimed, so no redraw is needed
            // and any pending one is dropped.
            if (earliest == null) {
                workManager.cancelUniqueWork(EXPIRY_WORK)
                return
            }
            // The delay runs from now to the deadline plus the slack. For example, now = 10_000
            // and earliest = 70_000 give a delay of 61_000 ms.
            val request = OneTimeWorkRequest.Builder(MuteExpiryWorker::class.java)
                .setInitialDelay(earliest - now + EXPIRY_SLACK_MS, TimeUnit.MILLISECONDS)
                .build()
            workManager.enqueueUniqueWork(EXPIRY_WORK, ExistingWorkPolicy.REPLACE, request)
        }
    }
}
