/*
 * Shows up to six camera tiles per widget instance, taking the cameras from WidgetStore; tapping a
 * tile opens that camera through WidgetIntents. An instance with no cameras shows an empty state
 * that opens its configuration. The rowSizes split is also used by the alert widget to arrange its
 * tiles.
 */
package com.seldelin.freegate.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.seldelin.freegate.R

/**
 * A grid of up to six camera tiles. Tapping a tile opens that camera.
 */
class CameraShortcutsWidget : AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        manager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (widgetId in appWidgetIds) render(context, manager, widgetId)
    }

    /**
     * Drops the stored camera choice for each deleted instance.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        val store = WidgetStore(context)
        for (widgetId in appWidgetIds) store.removeWidget(widgetId)
    }

    companion object {
        /** Most cameras one widget shows. */
        const val MAX_CAMERAS = 6

        /** Most tiles in one row. */
        private const val MAX_PER_ROW = 3

        fun render(context: Context, manager: AppWidgetManager, widgetId: Int) {
            val cameras = WidgetStore(context).cameras(widgetId)
            val views = RemoteViews(context.packageName, R.layout.widget_camera_shortcuts)
            views.removeAllViews(R.id.widget_rows)

            if (cameras.isEmpty()) {
                views.setViewVisibility(R.id.widget_empty, View.VISIBLE)
                // With nothing chosen, a tap anywhere on the widget opens its configuration.
                views.setOnClickPendingIntent(R.id.widget_root, WidgetIntents.configureIntent(context, widgetId))
            } else {
                views.setViewVisibility(R.id.widget_empty, View.GONE)
                views.setOnClickPendingIntent(R.id.widget_root, null)
                var index = 0
                for (size in rowSizes(cameras.size)) {
                    val row = RemoteViews(context.packageName, R.layout.widget_shortcut_row)
                    // The sizes from rowSizes add up to the number of tiles shown, so index never
                    // goes past the end of the list.
                    for (camera in cameras.subList(index, index + size)) {
                        row.addView(R.id.widget_row, item(context, camera))
                    }
                    views.addView(R.id.widget_rows, row)
                    index += size
                }
            }

            manager.updateAppWidget(widgetId, views)
        }

        private fun item(context: Context, camera: String): RemoteViews =
            RemoteViews(context.packageName, R.layout.widget_shortcut_item).apply {
                setTextViewText(R.id.widget_item_name, HomeWidgets.prettyCamera(camera))
                setOnClickPendingIntent(R.id.widget_item, WidgetIntents.cameraIntent(context, camera))
            }

        /**
         * Splits [count] cameras (at most [MAX_CAMERAS]) into rows of up to
         * [MAX_PER_ROW], as evenly as possible: 4 -> [2, 2], 5 -> [3, 2].
         */
        internal fun rowSizes(count: Int): List<Int> {
            // Negative counts become 0 and anything over six becomes six.
            val total = count.coerceIn(0, MAX_CAMERAS)
            // Up to three cameras fit in a single row; zero cameras give no rows at all.
            if (total <= MAX_PER_ROW) return if (total == 0) emptyList() else listOf(total)
            // Rounds the division up, so 5 cameras need (5 + 2) / 3 = 2 rows.
            val rows = (total + MAX_PER_ROW - 1) / MAX_PER_ROW
            val base = total / rows
            val extras = total % rows
            // The first rows take one extra tile each. For 5 cameras, base = 2 and extras = 1 give
            // [3, 2]; for 6 cameras, base = 3 and extras = 0 give [3, 3].
            return List(rows) { if (it < extras) base + 1 else base }
        }
    }
}
