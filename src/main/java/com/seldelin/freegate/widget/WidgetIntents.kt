package com.seldelin.freegate.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Click targets for the widgets, as VIEW intents on the app's own package.
 */
object WidgetIntents {

    /**
     * The camera name is URI-encoded into the query, and the key carries the camera, so each
     * camera gets its own request code.
     */
    fun cameraIntent(context: Context, camera: String): PendingIntent =
        viewIntent(
            context,
            Uri.parse("frigate://camera?id=${Uri.encode(camera)}"),
            "camera:$camera"
        )

    fun reviewIntent(context: Context, reviewId: String): PendingIntent =
        viewIntent(
            context,
            Uri.parse("frigate://review/${Uri.encode(reviewId)}"),
            "review"
        )

    fun homeIntent(context: Context): PendingIntent =
        viewIntent(context, Uri.parse("frigate://home"), "home")

    /** Opens the camera picker for [widgetId]. */
    fun configureIntent(context: Context, widgetId: Int): PendingIntent {
        val intent = Intent(context, WidgetConfigActivity::class.java)
            .setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        // Extras do not distinguish PendingIntents, so the request code embeds the widget id to
        // keep each widget's configure intent separate.
        return PendingIntent.getActivity(
            context,
            "configure:$widgetId".hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * setPackage confines resolution of the VIEW intent to this app's own activities.
     */
    private fun viewIntent(context: Context, uri: Uri, key: String): PendingIntent =
        PendingIntent.getActivity(
            context,
            "widget:$key".hashCode(),
            Intent(Intent.ACTION_VIEW, uri).setPackage(context.packageName),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
}
