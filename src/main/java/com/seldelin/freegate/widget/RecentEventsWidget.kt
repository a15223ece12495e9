/*
 * Home-screen widget that shows the recent reviews as a list. render() points each instance's list
 * at RecentEventsService as a remote adapter and gives the rows a shared click template, and
 * rowFillIn() supplies each row's review URI. onUpdate starts a background backfill when
 * RecentEventsStore is empty. onDisabled cancels that backfill and clears the store. updateAll()
 * only asks lists that already exist to reload their data.
 */
package com.seldelin.freegate.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import com.seldelin.freegate.MainActivity
import com.seldelin.freegate.R

/**
 * The scrollable list of recent reviews.
 *
 * The body is a collection backed by [RecentEventsService]; tapping a row
 * opens that review in the app.
 */
class RecentEventsWidget : AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        manager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        appWidgetIds.forEach { render(context, manager, it) }
        // Nothing stored yet: backfill recent events in the background.
        if (RecentEventsStore(context).events().isEmpty()) RecentEventsBackfillWorker.enqueue(context)
    }

    override fun onDisabled(context: Context) {
        // Last widget removed: stop any pending backfill and drop the stored
        // events and thumbnails, which only this widget reads.
        RecentEventsBackfillWorker.cancel(context)
        RecentEventsStore(context).clear()
    }

    companion object {
        fun render(context: Context, manager: AppWidgetManager, widgetId: Int) {
            val views = RemoteViews(context.packageName, R.layout.widget_recent_events)

            // The data URI makes the adapter intent unique per widget, so each
            // instance gets its own factory; the service reads the widget id back
            // from the extra.
            val serviceIntent = Intent(context, RecentEventsService::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .setData(Uri.parse("phylax-widget://recent/$widgetId"))
            views.setRemoteAdapter(R.id.widget_list, serviceIntent)
            // The empty view is shown whenever the adapter reports no rows.
            views.setEmptyView(R.id.widget_list, R.id.widget_empty)
            views.setPendingIntentTemplate(R.id.widget_list, rowTemplate(context))
            views.setOnClickPendingIntent(R.id.widget_header, WidgetIntents.homeIntent(context))

            manager.updateAppWidget(widgetId, views)
            // Asks the adapter to reload even when the views are unchanged, so a re-render also
            // picks up new store contents.
            manager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_list)
        }

        /** Refreshes every placed instance (after a new event lands in the store). */
        fun updateAll(context: Context) {
            val ids = HomeWidgets.widgetIds(context, RecentEventsWidget::class.java)
            if (ids.isEmpty()) return
            // Only the list data is notified; the adapter, empty view and templates set by
            // render() are left as they are, so this depends on render() having run for each id.
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(ids, R.id.widget_list)
        }

        private fun rowTemplate(context: Context): PendingIntent {
            // The request code is the hash of a fixed string, so every render reuses one
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its template.
            val template = Intent(Intent.ACTION_VIEW).setClass(context, MainActivity::class.java)
            // Mutable so each row's fill-in intent can supply the data.
            return PendingIntent.getActivity(
                context, "widget:recent".hashCode(), template,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        }

        /**
         * The per-row fill-in intent: its data is merged into [rowTemplate]
         * and names the review to open.
         */
        internal fun rowFillIn(reviewId: String): Intent =
            Intent().setData(Uri.parse("frigate://review/${Uri.encode(reviewId)}"))
    }
}
