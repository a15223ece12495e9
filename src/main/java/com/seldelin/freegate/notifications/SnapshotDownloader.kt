/*
 * Images from the Frigate API, fetched for the widgets and the notifier.
 */
package com.seldelin.freegate.notifications

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.seldelin.freegate.auth.FrigateHttp

class SnapshotDownloader(private val context: Context) {

    /** The image at [path] on the server, or null when it could not be fetched or decoded. */
    suspend fun download(baseUrl: String, path: String): Bitmap? =
        FrigateHttp.get(context, baseUrl, path)?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
}
