/*
 * The notification settings screen: whether detections notify as alerts do.
 */
package com.seldelin.freegate.ui.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.seldelin.freegate.R

class NotificationSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) =
        setPreferencesFromResource(R.xml.prefs_notifications, rootKey)
}
