/*
 * Renders one camera per instance: its stored snapshot, its name and, when known, its capture
 * time. A tap opens the camera, or the configuration if no camera is chosen yet. The lifecycle
 * callbacks call WidgetRefreshWorker.updateSchedule and prune stored snapshots down to the cameras
 * that instances still show. cameras() builds that set across all instances, and showsCamera
 * reuses it.
 */
package com.seldelin.freegate.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.seldelin.freegate.R

/**
 * Single-camera widget: the stored snapshot of one camera with its name and
 * capture time. Several instances can watch different cameras.
 */
class CameraSnapshotWidget : AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        manager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (widgetId in appWidgetIds) render(context, manager, widgetId)
        WidgetRefreshWorker.updateSchedule(context)
    }

    override fun onEnabled(context: Context) {
        WidgetRefreshWorker.updateSchedule(context)
    }

    override fun onDisabled(context: Context) {
        WidgetRefreshWorker.updateSchedule(context)
        // onDisabled runs once no instance remains, so the set of cameras still shown is empty.
        WidgetStore(context).pruneSnapshots(emptySet())
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        val store = WidgetStore(context)
        for (widgetId in appWidgetIds) store.removeWidget(widgetId)
        // Instances are removed before the set is built, so a deleted widget no longer yields a
        // camera and its snapshot is not kept on its account.
        store.pruneSnapshots(cameras(context))
    }

    companion object {
        fun render(context: Context, manager: AppWidgetManager, widgetId: Int) {
            val store = WidgetStore(context)
            // Only the first stored camera is shown, even if more are stored for this instance.
            val camera = store.cameras(widgetId).firstOrNull()
            val views = RemoteViews(context.packageName, R.layout.widget_camera_snapshot)

            if (camera == null) {
                views.setTextViewText(R.id.widget_title, context.getString(R.string.widget_choose_camera))
                views.setViewVisibility(R.id.widget_time, View.GONE)
                HomeWidgets.showPicture(manager, widgetId, views, null)
                views.setOnClickPendingIntent(R.id.widget_root, WidgetIntents.configureIntent(context, widgetId))
            } else {
                views.setTextViewText(R.id.widget_title, HomeWidgets.prettyCamera(camera))
                HomeWidgets.showPicture(manager, widgetId, views, store.snapshot(camera))

                val capturedAt = store.snapshotTime(camera)
                // A capture time of zero or less means no time is recorded, so the time line is
                // hidden instead of showing a bogus value.
                views.setViewVisibility(R.id.widget_time, if (capturedAt > 0L) View.VISIBLE else View.GONE)
                if (capturedAt > 0L) {
                    views.setTextViewText(R.id.widget_time, HomeWidgets.formatTime(context, capturedAt))
                }
                views.setOnClickPendingIntent(R.id.widget_root, WidgetIntents.cameraIntent(context, camera))
            }

            manager.updateAppWidget(widgetId, views)
        }

        fun updateAll(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            for (widgetId in HomeWidgets.widgetIds(context, CameraSnapshotWidget::class.java)) {
                render(context, manager, widgetId)
            }
        }

        /** Cameras the snapshot widgets currently show. */
        fun cameras(context: Context): Set<String> {
            val store = WidgetStore(context)
            return HomeWidgets.widgetIds(context, CameraSnapshotWidget::class.java).asList()
                .mapNotNull { store.cameras(it).firstOrNull() }
                .toSet()
        }

        fun showsCamera(context: Context, camera: String): Boolean {
            return cameras(context).contains(camera)
        }
    }
}
