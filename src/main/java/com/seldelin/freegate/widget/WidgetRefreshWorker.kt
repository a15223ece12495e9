/*
 * Refreshes home-screen widget data in the background through WorkManager. The companion either
 * schedules a periodic job, with its interval taken from a slider step stored in preferences, or
 * enqueues a uniquely named one-time job; each run then executes doWork. doWork tries the
 * candidate base URLs from NetworkUtils in order and stops at the first one that yields camera
 * snapshots or server stats. It then redraws the camera widgets whatever the outcome. Snapshots go
 * to WidgetStore, keyed by camera name with the fetch time, and stats go to ServerStatsWidget,
 * which is marked unreachable when no candidate worked.
 */
package com.seldelin.freegate.widget

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.preference.PreferenceManager
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.seldelin.freegate.notifications.SnapshotDownloader
import com.seldelin.freegate.stats.FrigateStatsClient
import com.seldelin.freegate.stats.FrigateStatsRepository
import com.seldelin.freegate.utils.NetworkUtils
import java.util.concurrent.TimeUnit

/**
 * Downloads fresh snapshots for the configured widget cameras and pushes them to the
 * [WidgetStore], then redraws every widget instance. Runs both on the user-chosen
 * periodic schedule and on demand.
 */
class WidgetRefreshWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Null means a full refresh; only refreshNow with a camera sets this key.
        val onlyCamera = inputData.getString(KEY_CAMERA)
        // The server-status stats refresh in the same pass as the camera snapshots,
        // only when a Server stats widget is placed and we were asked for a full
        // refresh rather than one specific camera.
        val refreshStats = onlyCamera == null &&
            HomeWidgets.hasWidgets(applicationContext, ServerStatsWidget::class.java)
        val candidates = NetworkUtils.getInstance(applicationContext).candidateBaseUrls()
        // Try each candidate base URL in turn until one yields a snapshot or stats.
        var anySucceeded = false
        for (base in candidates) {
            val cameraOk = refreshCameras(base, onlyCamera)
            // Both calls run for the same base before the check, so a base is accepted if either
            // part succeeds. When only the snapshots arrive, the stats attempt on later bases is
            // skipped.
            val statsOk = refreshStats && refreshServerStatus(base)
            if (cameraOk || statsOk) {
                anySucceeded = true
                break
            }
        }

        // Let the Server stats widget know the server could not be reached.
        if (refreshStats && !anySucceeded) {
            Log.d(TAG, "Server status refresh failed")
            ServerStatsWidget.markUnreachable(applicationContext)
        }

        // Called even when every candidate failed, so camera widgets redraw from whatever
        // WidgetStore already holds.
        CameraSnapshotWidget.updateAll(applicationContext)
        // Always succeed; the next scheduled run tries again.
        return Result.success()
    }

    /** Fetches and stores the current frame for each widget camera. Returns true if any landed. */
    private suspend fun refreshCameras(base: String, onlyCamera: String?): Boolean {
        val cams = CameraSnapshotWidget.cameras(applicationContext)
            .filter { onlyCamera == null || it == onlyCamera }
        // An empty list, from no configured cameras or an onlyCamera not among them, counts as
        // failure for this base. That lets a stats-only pass rely on statsOk alone.
        if (cams.isEmpty()) return false

        val downloader = SnapshotDownloader(applicationContext)
        val store = WidgetStore(applicationContext)
        var fetched = 0
        cams.forEach { camera ->
            val url = "/api/${Uri.encode(camera)}/latest.jpg?height=$FRAME_HEIGHT"
            // A null download skips just that camera. One failing camera does not stop the others,
            // and any single success makes the base count.
            downloader.download(base, url)?.let {
                store.setSnapshot(camera, it, System.currentTimeMillis())
                fetched++
            }
        }
        Log.d(TAG, "Refreshed $fetched of ${cams.size} widget camera(s)")
        return fetched > 0
    }

    /** Pulls the Frigate stats and stores a summary for the Server stats widget. */
    private suspend fun refreshServerStatus(base: String): Boolean {
        // A failed fetch and unparsable JSON both count as failure for this base, so the loop
        // moves on.
        val json = FrigateStatsClient(applicationContext).fetch(base) ?: return false
        val stats = FrigateStatsRepository.parse(json) ?: return false
        ServerStatsWidget.store(applicationContext, stats)
        return true
    }

    companion object {
        private const val TAG = "WidgetRefreshWorker"
        private const val KEY_CAMERA = "camera"
        private const val PERIODIC_WORK = "widget_snapshot_refresh"
        private const val ONE_TIME_WORK = "widget_snapshot_now_"

        /** Settings store the refresh cadence as this many 5-minute steps. */
        const val PREF_REFRESH_STEP = "widget_refresh_step"
        /**
         * Step 0 maps to 15 minutes, the shortest interval WorkManager allows for periodic work.
         * For example, step 3 gives 15 + 3×5 = 30 minutes, step 33 gives 180, and a negative step
         * clamps to 15.
         */
        private const val MIN_REFRESH_MINUTES = 15
        private const val STEP_MINUTES = 5
        /** First step of the "Off" tail of the slider. */
        const val REFRESH_OFF_STEP = 34

        /** Height in pixels of the snapshot frames requested from the server. */
        private const val FRAME_HEIGHT = 360

        /** Only run when a network is connected. */
        private val networkConstraint = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        /** Minutes for a slider step, or null for [REFRESH_OFF_STEP] and up — "no periodic refresh". */
        fun minutesForStep(step: Int): Int? =
            if (step >= REFRESH_OFF_STEP) null else MIN_REFRESH_MINUTES + step.coerceAtLeast(0) * STEP_MINUTES

        /** (Re)schedule the periodic refresh to match the current setting; cancel it entirely
         * when no widget is placed (or the step is [REFRESH_OFF_STEP] — "no periodic refresh"). */
        fun updateSchedule(context: Context, step: Int? = null) {
            // An explicit step takes precedence over the stored preference. With neither present,
            // step 0 yields 15 minutes.
            val effective = step
                ?: PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_REFRESH_STEP, 0)
            val minutes = minutesForStep(effective)
            val wm = WorkManager.getInstance(context)
            // Either widget type keeps the schedule alive, because doWork refreshes snapshots and
            // stats in the same pass.
            val hasWidget = HomeWidgets.hasWidgets(context, CameraSnapshotWidget::class.java) ||
                HomeWidgets.hasWidgets(context, ServerStatsWidget::class.java)
            if (!hasWidget || minutes == null) {
                wm.cancelUniqueWork(PERIODIC_WORK)
                return
            }
            val request = PeriodicWorkRequestBuilder<WidgetRefreshWorker>(minutes.toLong(), TimeUnit.MINUTES)
                .setConstraints(networkConstraint)
                .build()
            // UPDATE changes the interval of an already enqueued job under the same unique name
            // instead of adding a second one, so repeated calls never stack duplicate schedules.
            wm.enqueueUniquePeriodicWork(PERIODIC_WORK, ExistingPeriodicWorkPolicy.UPDATE, request)
        }

        /** Kick off an immediate one-time refresh (all cameras, or just [camera]). */
        fun refreshNow(context: Context, camera: String? = null) {
            val request = OneTimeWorkRequestBuilder<WidgetRefreshWorker>()
                .setConstraints(networkConstraint)
                .apply { if (camera != null) setInputData(workDataOf(KEY_CAMERA to camera)) }
                .build()
            // Separate unique names per target keep a full refresh and a single-camera refresh
            // from cancelling each other. REPLACE cancels a pending or running request for the
            // same target, so repeated taps collapse into the latest one.
            WorkManager.getInstance(context).enqueueUniqueWork(
                if (camera == null) ONE_TIME_WORK + "all" else ONE_TIME_WORK + "camera:$camera",
                ExistingWorkPolicy.REPLACE,
                request
            )
        }
    }
}
