/*
 * Supplies the rows of the recent-events collection widget. The widget host binds this service to
 * get a Rows factory, which reloads its list from RecentEventsStore in onDataSetChanged and then
 * answers count, id and view requests from that snapshot. Thumbnails are read from the store per
 * row, and a tap carries only the review id as a fill-in intent.
 */
package com.seldelin.freegate.widget

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.seldelin.freegate.R

/** Feeds the recent-events list; each row contributes its data and a fill-in intent for taps. */
class RecentEventsService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = Rows(applicationContext)

    private class Rows(private val context: Context) : RemoteViewsFactory {
        private var events: List<WidgetStore.LastEvent> = emptyList()

        override fun onCreate() = Unit

        // This reloads the snapshot that getCount, getViewAt and getItemId all read, so store
        // changes appear only after the host calls this again.
        override fun onDataSetChanged() {
            events = RecentEventsStore(context).events()
        }

        override fun onDestroy() {
            events = emptyList()
        }

        override fun getCount(): Int = events.size

        override fun getViewAt(position: Int): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.widget_recent_event_row)
            // A position beyond the current list returns the bare row layout rather than throwing.
            val event = events.getOrNull(position) ?: return views

            views.setTextViewText(R.id.widget_row_title, event.title)
            views.setTextViewText(R.id.widget_row_subtitle, event.subtitle)
            views.setTextViewText(R.id.widget_row_time, HomeWidgets.formatTime(context, event.timeMs))
            views.setInt(
                R.id.widget_row_severity,
                "setBackgroundResource",
                if (event.isAlert) R.drawable.widget_pill_alert else R.drawable.widget_pill_detection
            )

            // The image is fetched from the store on every bind instead of being cached with
            // events. With no stored image, the placeholder resource is shown.
            val bitmap = RecentEventsStore(context).image(event.reviewId)
            if (bitmap != null) {
                views.setImageViewBitmap(
                    R.id.widget_row_image,
                    WidgetBitmaps.cropRounded(bitmap, THUMBNAIL_RATIO, THUMBNAIL_RADIUS_PER_WIDTH)
                )
            } else {
                views.setImageViewResource(R.id.widget_row_image, R.drawable.widget_thumbnail_placeholder)
            }

            views.setOnClickFillInIntent(R.id.widget_row, RecentEventsWidget.rowFillIn(event.reviewId))
            return views
        }

        // Ids come from the review id when there is one, else the position.
        override fun getItemId(position: Int): Long =
            events.getOrNull(position)?.reviewId?.hashCode()?.toLong() ?: position.toLong()

        // Because ids come from the review id, the host can keep a row matched across reloads as
        // long as its review id is unchanged.
        override fun hasStableIds(): Boolean = true
        override fun getViewTypeCount(): Int = 1
        override fun getLoadingView(): RemoteViews? = null
    }

    private companion object {
        // 16:9 crop; corner radius as a fraction of the thumbnail width.
        const val THUMBNAIL_RATIO = 16f / 9f
        const val THUMBNAIL_RADIUS_PER_WIDTH = 0.104166664f
    }
}
