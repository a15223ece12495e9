/*
 * Reads the Frigate addresses from the connection settings: the internal URL first, then the
 * external one.
 */
package com.seldelin.freegate.utils

import android.content.Context
import androidx.preference.PreferenceManager

/** The base URLs the app tries, in order, for every call to the Frigate API. */
class NetworkUtils private constructor(private val context: Context) {

    /**
     * The configured base URLs, internal before external, without a trailing slash; unset and
     * blank ones are skipped and an address set in both fields is tried once.
     */
    fun candidateBaseUrls(): List<String> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return listOf(PREF_INTERNAL_URL, PREF_EXTERNAL_URL)
            .mapNotNull { prefs.getString(it, null)?.trim()?.trimEnd('/')?.ifEmpty { null } }
            .distinct()
    }

    companion object {
        const val PREF_INTERNAL_URL = "internal_url"
        const val PREF_EXTERNAL_URL = "external_url"

        /** Holds no state of its own: each call reads the settings of [context]'s application. */
        fun getInstance(context: Context): NetworkUtils = NetworkUtils(context.applicationContext)
    }
}
