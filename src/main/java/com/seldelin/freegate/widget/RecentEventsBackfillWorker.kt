/*
 * Schedules and runs a one-time, network-gated refresh of the recent-events widget. enqueue
 * registers a single unique job under WORK_NAME, and cancel drops it. When a widget is placed,
 * doWork tries base URLs until one returns reviews, then passes that same URL to fill, so
 * thumbnails come from the server that answered. fill turns the reviews into alerts, keeps the
 * newest ten and hands event/bitmap pairs to HomeWidgets.addRecentEvents.
 */
package com.seldelin.freegate.widget

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.seldelin.freegate.notifications.AlertFilter
import com.seldelin.freegate.notifications.CameraMuteStore
import com.seldelin.freegate.notifications.FrigateNotifier
import com.seldelin.freegate.notifications.ReviewCatchupFetcher
import com.seldelin.freegate.notifications.SnapshotDownloader
import com.seldelin.freegate.utils.NetworkUtils
import org.json.JSONObject

/**
 * One-off network fill of [RecentEventsStore]. It fetches the latest reviews,
 * runs each review through the user's [AlertFilter], drops muted cameras,
 * then downloads (or yields null for) each thumbnail and adds the newest ten
 * events to the widget.
 *
 * Tries each candidate base URL in turn and retries up to [MAX_RETRIES]
 * times before giving up quietly.
 */
class RecentEventsBackfillWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val ctx = applicationContext
        // With no recent-events widget on the home screen there is nothing to fill, and returning
        // success stops WorkManager from retrying.
        if (!HomeWidgets.hasWidgets(ctx, RecentEventsWidget::class.java)) return Result.success()

        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        // With detections off, fetch alerts only.
        val alertsOnly = !prefs.getBoolean(AlertFilter.PREF_NOTIFY_DETECTIONS, false)

        val fetcher = ReviewCatchupFetcher(ctx)
        // Candidates are tried in order and the first non-null result ends the loop, even an empty
        // list, so later URLs are never contacted once one answers.
        for (baseUrl in NetworkUtils.getInstance(ctx).candidateBaseUrls()) {
            val reviews = fetcher.fetchLatest(baseUrl, FETCH_LIMIT, alertsOnly)
            if (reviews != null) {
                fill(baseUrl, reviews)
                return Result.success()
            }
        }

        Log.d(TAG, "Backfill failed: server not reachable (attempt $runAttemptCount)")
        // runAttemptCount starts at 0, so with MAX_RETRIES = 3 attempts 0, 1 and 2 ask for a retry
        // and attempt 3 gives up, which makes four runs at most. Giving up reports success, so the
        // widget simply keeps its old list.
        return if (runAttemptCount < MAX_RETRIES) Result.retry() else Result.success()
    }

    private suspend fun fill(baseUrl: String, reviews: List<JSONObject>) {
        val ctx = applicationContext
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        val filter = AlertFilter.fromPreferences(prefs)
        val muteStore = CameraMuteStore.getInstance(ctx)
        val cameraGroups = muteStore.loadGroupCameras()

        // evaluate returns null for reviews the filter rejects, and mapNotNull drops them. Missing
        // start times sort as 0.0 and fall to the end. For example, 100 fetched, 60 passing the
        // filter and 5 muted leaves the newest 10 of 55.
        val alerts = reviews
            .mapNotNull { filter.evaluate(TOPIC, envelope(it)) }
            .filter { !muteStore.isCameraMuted(it.camera, cameraGroups) }
            .sortedByDescending { it.startTimeSec ?: 0.0 }
            .take(RecentEventsStore.MAX_EVENTS)

        // Share describeSubject() with the notifications so the event text matches.
        val notifier = FrigateNotifier(ctx)
        val downloader = SnapshotDownloader(ctx)
        // Downloads run one after another inside this suspend call. An alert with no thumbnail
        // path pairs with a null bitmap instead of being dropped.
        val events = alerts.map { alert ->
            val bitmap = alert.thumbnailPath?.let { downloader.download(baseUrl, it) }
            HomeWidgets.eventFor(alert, notifier.describeSubject(alert)) to bitmap
        }
        HomeWidgets.addRecentEvents(ctx, events)
        Log.d(TAG, "Backfilled ${events.size} of ${reviews.size} review(s)")
    }

    /** Wraps a review as an "end" message on the reviews topic for [AlertFilter.evaluate]. */
    private fun envelope(review: JSONObject) = JSONObject()
        .put("topic", TOPIC)
        .put("payload", JSONObject().put("type", "end").put("after", review))

    companion object {
        private const val TAG = "RecentEventsBackfill"
        private const val TOPIC = "reviews"
        // More than the widget keeps: filtered or muted reviews are dropped,
        // so over-fetch to still fill the list.
        private const val FETCH_LIMIT = 100
        private const val MAX_RETRIES = 3
        private const val WORK_NAME = "widget_recent_backfill"

        // The CONNECTED constraint keeps a run from starting while the device is offline.
        fun enqueue(context: Context) {
            val request = OneTimeWorkRequest.Builder(RecentEventsBackfillWorker::class.java)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()
            // KEEP: an in-flight backfill already covers it, so a second
            // request shouldn't launch a duplicate.
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORK_NAME, ExistingWorkPolicy.KEEP, request
            )
        }

        // Removes any pending or running backfill by its unique name, including a scheduled retry.
        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        }
    }
}
