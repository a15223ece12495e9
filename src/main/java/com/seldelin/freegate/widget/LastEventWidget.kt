/*
 * Provides a widget showing the single most recent event kept by WidgetStore. The system's
 * onUpdate and the push path through updateAll both go through render, which reads the stored
 * event and image and rebuilds the entire RemoteViews each time. onDisabled clears the stored
 * event when the last instance is removed, so a newly placed widget starts empty until the next
 * push is stored.
 */
package com.seldelin.freegate.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.seldelin.freegate.R

/** Shows the most recent event. */
class LastEventWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, manager: AppWidgetManager, appWidgetIds: IntArray) {
        for (id in appWidgetIds) {
            render(context, manager, id)
        }
    }

    override fun onDisabled(context: Context) {
        // Nothing reads the stored event once the last widget is gone.
        WidgetStore(context).clearLastEvent()
    }

    companion object {
        /** Renders the stored last event, or an empty state when there is none. */
        fun render(context: Context, manager: AppWidgetManager, widgetId: Int) {
            val store = WidgetStore(context)
            val event = store.lastEvent()
            // A fresh RemoteViews fully replaces the layout, which is why both branches set the
            // visibility of every optional view.
            val views = RemoteViews(context.packageName, R.layout.widget_last_event)

            if (event == null) {
                views.setTextViewText(R.id.widget_title, context.getString(R.string.widget_no_events))
                views.setViewVisibility(R.id.widget_subtitle, View.GONE)
                views.setViewVisibility(R.id.widget_badge, View.GONE)
                views.setViewVisibility(R.id.widget_time, View.GONE)
                HomeWidgets.showPicture(manager, widgetId, views, null)
                // With no event, a tap opens the app's home screen instead of a review.
                views.setOnClickPendingIntent(R.id.widget_root, WidgetIntents.homeIntent(context))
            } else {
                views.setTextViewText(R.id.widget_title, event.title)
                // The subtitle is hidden when eventFor found no camera or zone names.
                views.setViewVisibility(
                    R.id.widget_subtitle,
                    if (event.subtitle.isEmpty()) View.GONE else View.VISIBLE
                )
                views.setTextViewText(R.id.widget_subtitle, event.subtitle)

                views.setViewVisibility(R.id.widget_badge, View.VISIBLE)
                views.setTextViewText(
                    R.id.widget_badge,
                    context.getString(
                        if (event.isAlert) R.string.widget_badge_alert else R.string.widget_badge_detection
                    )
                )
                // Calling setBackgroundResource through setInt swaps the pill drawable to match
                // the badge text chosen above.
                views.setInt(
                    R.id.widget_badge,
                    "setBackgroundResource",
                    if (event.isAlert) R.drawable.widget_pill_alert else R.drawable.widget_pill_detection
                )

                views.setViewVisibility(R.id.widget_time, View.VISIBLE)
                views.setTextViewText(R.id.widget_time, HomeWidgets.formatTime(context, event.timeMs))
                // The image is stored apart from the event, and when it is null the placeholder is
                // shown.
                HomeWidgets.showPicture(manager, widgetId, views, store.lastEventImage())
                views.setOnClickPendingIntent(
                    R.id.widget_root,
                    WidgetIntents.reviewIntent(context, event.reviewId)
                )
            }

            manager.updateAppWidget(widgetId, views)
        }

        /**
         * Re-renders every placed instance from the same stored event.
         */
        fun updateAll(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            for (id in HomeWidgets.widgetIds(context, LastEventWidget::class.java)) {
                render(context, manager, id)
            }
        }
    }
}
