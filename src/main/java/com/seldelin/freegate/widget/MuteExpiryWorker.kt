/*
 * Worker that asks CameraAlertsWidget to re-render once a mute expires, and it always reports
 * success.
 */
package com.seldelin.freegate.widget

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * Refreshes the camera alerts widgets when the mute expires.
 */
internal class MuteExpiryWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        CameraAlertsWidget.updateAll(applicationContext)
        return Result.success()
    }
}
