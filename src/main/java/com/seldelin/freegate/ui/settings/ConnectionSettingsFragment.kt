/*
 * The connection settings screen: the Frigate addresses, its login and the TLS check.
 */
package com.seldelin.freegate.ui.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.seldelin.freegate.R

class ConnectionSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) =
        setPreferencesFromResource(R.xml.prefs_connection, rootKey)
}
