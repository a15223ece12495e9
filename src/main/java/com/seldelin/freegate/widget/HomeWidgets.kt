/*
 * Turns each incoming push alert into a stored event and re-renders the home-screen widgets that
 * display it. onAlert wraps updateForAlert, which builds the event with eventFor and then, under
 * eventLock, writes it to WidgetStore for the last-event widget and to RecentEventsStore for the
 * recent list, each only while that widget kind is placed. addRecentEvents takes the same lock for
 * batch inserts, so the two writers cannot interleave. The remaining helpers format times, camera
 * names and artwork for the providers' render code.
 */
package com.seldelin.freegate.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.seldelin.freegate.R
import com.seldelin.freegate.notifications.AlertFilter
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Feeds the home-screen widgets from the push pipeline.
 */
internal object HomeWidgets {

    private const val TAG = "HomeWidgets"
    /**
     * A Double so fractional seconds survive the conversion, e.g. 12.5 s times 1000.0 gives 12500
     * ms.
     */
    private const val MILLIS_PER_SECOND = 1_000.0

    /** Corner radius for widget artwork. */
    private const val CORNER_RADIUS_DP = 16f

    /** Guards the read-modify-write of the persisted event lists. */
    private val eventLock = Any()

    /**
     * Push feed. Never throws: any failure is logged and swallowed.
     */
    fun onAlert(context: Context, alert: AlertFilter.Alert, subject: String, image: Bitmap?) {
        // Whatever the stores or AppWidgetManager throw stops here, so a widget error cannot
        // propagate into the push handling that calls this.
        runCatching { updateForAlert(context, alert, subject, image) }
            .onFailure { Log.w(TAG, "Widget update for alert ${alert.id} failed: ${it.message}") }
    }

    private fun updateForAlert(
        context: Context,
        alert: AlertFilter.Alert,
        subject: String,
        image: Bitmap?
    ) {
        val event = eventFor(alert, subject)

        // The lock spans the whole read-check-write of both stores, so a second push or a batch
        // insert cannot slip in between reading the current event and replacing it.
        synchronized(eventLock) {
            if (hasWidgets(context, LastEventWidget::class.java)) {
                // Pushes are not guaranteed to arrive in order, so an older event
                // delivered late must not overwrite one that is already showing.
                val store = WidgetStore(context)
                val current = store.lastEvent()
                // An equal reviewId means the same review was updated, so it replaces the stored
                // one even if its time went back, and equal times also win. For example, if the
                // widget shows 10000 ms, a late push at 9000 ms with another id is dropped.
                if (current == null || current.reviewId == event.reviewId || current.timeMs <= event.timeMs) {
                    store.setLastEvent(event, image)
                    LastEventWidget.updateAll(context)
                }
            }

            // No age check applies here: every alert is added while a recent-events widget exists.
            if (hasWidgets(context, RecentEventsWidget::class.java)) {
                RecentEventsStore(context).add(event, image)
                RecentEventsWidget.updateAll(context)
            }
        }

        // Refresh the snapshot widgets in the background when one shows this camera.
        if (CameraSnapshotWidget.showsCamera(context, alert.camera)) {
            // This sits outside the lock, so the camera check and refresh request do not block
            // other event writers.
            WidgetRefreshWorker.refreshNow(context, alert.camera)
        }
    }

    /** Builds the persisted event from the alert and its notification subject. */
    fun eventFor(alert: AlertFilter.Alert, subject: String): WidgetStore.LastEvent {
        // The camera comes first, then the zones, each prettified, and blank names drop out so the
        // subtitle has no empty segments. For example, camera "front_door" with zone "porch" gives
        // "Front Door · Porch".
        val parts = (listOf(alert.camera) + alert.zones).map(::prettyCamera).filter { it.isNotEmpty() }
        // Fall back to the arrival time when the payload omits the start time.
        val timeMs = alert.startTimeSec?.times(MILLIS_PER_SECOND)?.toLong()
            ?: System.currentTimeMillis()

        return WidgetStore.LastEvent(
            reviewId = alert.id,
            camera = alert.camera,
            title = subject,
            subtitle = parts.joinToString(" · "),
            isAlert = alert.severity == AlertFilter.Severity.ALERT,
            timeMs = timeMs
        )
    }

    /**
     * Adds a batch of events to the recent list, skipping ones already stored.
     */
    fun addRecentEvents(context: Context, events: List<Pair<WidgetStore.LastEvent, Bitmap?>>) {
        synchronized(eventLock) {
            // With no recent widget placed, the batch is discarded, and this return also skips the
            // updateAll below.
            if (!hasWidgets(context, RecentEventsWidget::class.java)) return
            val store = RecentEventsStore(context)
            // A snapshot of the stored ids is taken once, before any insert.
            val known = store.events().map { it.reviewId }.toSet()
            // Added in the order given.
            events.filter { it.first.reviewId !in known }.forEach { (event, image) ->
                store.add(event, image)
            }
        }
        // This runs outside the lock after the batch is stored, and it re-renders even when every
        // event was already known.
        RecentEventsWidget.updateAll(context)
    }

    /** Time-only for today, "yesterday" with the time, otherwise a short date with it. */
    fun formatTime(context: Context, timeMs: Long): String {
        val time = DateFormat.getTimeFormat(context).format(Date(timeMs))
        if (DateUtils.isToday(timeMs)) return time
        // Adding a day lands on today only when timeMs was yesterday, e.g. 23:00 yesterday plus 24
        // h is 23:00 today.
        if (DateUtils.isToday(timeMs + DateUtils.DAY_IN_MILLIS)) {
            return context.getString(R.string.widget_time_yesterday, time)
        }
        // The event's year is compared with the current year, each read from a default-timezone
        // Calendar.
        val sameYear = Calendar.getInstance().apply { timeInMillis = timeMs }
            .get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
        val date = DateUtils.formatDateTime(
            context,
            timeMs,
            if (sameYear) {
                // In the same year only the abbreviated month and day are shown, while other years
                // keep the year.
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_NO_YEAR
            } else {
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH
            }
        )
        return "$date $time"
    }

    /**
     * Shows the picture, or the placeholder when there is none.
     */
    fun showPicture(manager: AppWidgetManager, widgetId: Int, views: RemoteViews, image: Bitmap?) {
        // setImageViewBitmap is only called when there is a picture.
        image?.let {
            // Below Android 12 the corners are rounded into the bitmap itself.
            val artwork = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) roundedCrop(manager, widgetId, it) else it
            views.setImageViewBitmap(R.id.widget_image, artwork)
        }
        // Exactly one of the image and the placeholder ends up visible.
        views.setViewVisibility(R.id.widget_image, if (image != null) View.VISIBLE else View.GONE)
        views.setViewVisibility(R.id.widget_placeholder, if (image != null) View.GONE else View.VISIBLE)
    }

    /**
     * Crops widget artwork to the widget's own aspect ratio with rounded corners.
     */
    private fun roundedCrop(manager: AppWidgetManager, widgetId: Int, image: Bitmap): Bitmap {
        // Sizes are in dp as reported by the launcher, and min width with max height is the
        // portrait footprint.
        val options = manager.getAppWidgetOptions(widgetId)
        val width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        val height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
        // A size that was never reported reads as 0, so the bitmap is returned uncropped.
        if (width <= 0 || height <= 0) return image
        // The radius is passed as a fraction of the width, e.g. 16 dp on a 200 dp-wide widget
        // gives 0.08, and 200 dp by 100 dp gives an aspect of 2.0.
        return WidgetBitmaps.cropRounded(image, width / height.toFloat(), CORNER_RADIUS_DP / width)
    }

    /**
     * True when at least one instance of the provider is placed, which lets the callers skip
     * storage work for absent widget kinds.
     */
    fun hasWidgets(context: Context, provider: Class<*>): Boolean =
        widgetIds(context, provider).isNotEmpty()

    /**
     * Returns the ids of every placed instance of the provider, which is empty when none are
     * placed.
     */
    fun widgetIds(context: Context, provider: Class<*>): IntArray {
        val manager = AppWidgetManager.getInstance(context)
        return manager.getAppWidgetIds(ComponentName(context, provider))
    }

    /** `front_door` → `Front Door`. Locale-fixed. */
    fun prettyCamera(raw: String): String =
        raw.replace('_', ' ')
            .split(' ')
            .filter { it.isNotEmpty() }
            .joinToString(" ") { word ->
                word.replaceFirstChar { it.toString().uppercase(Locale.ROOT) }
            }
}
