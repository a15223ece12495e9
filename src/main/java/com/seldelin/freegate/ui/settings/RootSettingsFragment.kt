/*
 * The root settings screen, which leads to the connection, notification and advanced screens.
 */
package com.seldelin.freegate.ui.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.seldelin.freegate.R

class RootSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) =
        setPreferencesFromResource(R.xml.prefs_root, rootKey)
}
