/*
 * Raises the notification for a pushed review: the user's filter and mutes decide whether it
 * shows, the review's thumbnail is attached, its tone is played and the home-screen widgets are
 * fed. Each review notifies and plays its tone once, however many updates Frigate pushes for it;
 * every update still feeds the widgets.
 */
package com.seldelin.freegate.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.seldelin.freegate.R
import com.seldelin.freegate.widget.HomeWidgets
import org.json.JSONObject

class FrigateNotifier(context: Context) {

    private val context = context.applicationContext

    /** The notification title, also the widgets' event title: "Alert: Front Door". */
    fun describeSubject(alert: AlertFilter.Alert): String {
        val kind = context.getString(
            if (alert.severity == AlertFilter.Severity.ALERT) R.string.widget_badge_alert else R.string.widget_badge_detection
        )
        return "$kind: ${HomeWidgets.prettyCamera(alert.camera)}"
    }

    /** Handles one WebSocket message from the server at [baseUrl]. */
    suspend fun onMessage(baseUrl: String, topic: String, envelope: JSONObject) {
        val alert = AlertFilter.fromPreferences(PreferenceManager.getDefaultSharedPreferences(context))
            .evaluate(topic, envelope) ?: return
        val mutes = CameraMuteStore.getInstance(context)
        if (mutes.isCameraMuted(alert.camera, mutes.loadGroupCameras())) return
        val first = synchronized(notified) { notified.add(alert.id) }
        val image = alert.thumbnailPath?.let { SnapshotDownloader(context).download(baseUrl, it) }
        val subject = describeSubject(alert)
        if (first) {
            notify(alert, subject, image)
            playTone(alert.severity)
        }
        HomeWidgets.onAlert(context, alert, subject, image)
    }

    private fun notify(alert: AlertFilter.Alert, subject: String, image: Bitmap?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) return
        val manager = NotificationManagerCompat.from(context)
        // The tone is played by TonePlayback, so the channel itself is silent.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.notify_channel_alerts), NotificationManager.IMPORTANCE_HIGH)
                .apply { setSound(null, null) }
        )
        val open = PendingIntent.getActivity(
            context,
            alert.id.hashCode(),
            Intent(Intent.ACTION_VIEW, Uri.parse("frigate://review/${Uri.encode(alert.id)}")).setPackage(context.packageName),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(if (alert.severity == AlertFilter.Severity.ALERT) R.drawable.ic_notif_alert else R.drawable.ic_notif_detection)
            .setContentTitle(subject)
            .setContentText((listOf(alert.camera) + alert.zones).joinToString(" · ") { HomeWidgets.prettyCamera(it) })
            .setLargeIcon(image)
            .setStyle(image?.let { NotificationCompat.BigPictureStyle().bigPicture(it) })
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        manager.notify(alert.id.hashCode(), notification)
    }

    private fun playTone(severity: AlertFilter.Severity) {
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        val tone = if (severity == AlertFilter.Severity.ALERT) R.raw.alert_tone else R.raw.detection_tone
        try {
            TonePlayback.prepare(context, attributes, null, tone, TAG).apply {
                setOnCompletionListener { it.release() }
                start()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Tone failed: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "FrigateNotifier"
        const val CHANNEL_ID = "frigate_alerts"

        /** Review ids already notified in this process. */
        private val notified = HashSet<String>()
    }
}
