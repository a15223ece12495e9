/*
 * Shows the advanced settings screen and keeps the widget refresh slider's summary and worker
 * schedule matched to its step, setting the summary from the stored value at load and updating
 * both on each change.
 */
package com.seldelin.freegate.ui.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SeekBarPreference
import com.seldelin.freegate.R
import com.seldelin.freegate.widget.WidgetRefreshWorker

class AdvancedSettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.prefs_advanced, rootKey)

        val refreshPref = findPreference<SeekBarPreference>(WidgetRefreshWorker.PREF_REFRESH_STEP)
        refreshPref?.apply {
            summary = refreshSummary(value)
            setOnPreferenceChangeListener { _, newValue ->
                val step = newValue as Int
                summary = refreshSummary(step)
                WidgetRefreshWorker.updateSchedule(requireContext(), step)
                // Returning true lets the preference store the new step.
                true
            }
        }
    }

    private fun refreshSummary(step: Int): String {
        // A null interval for the step shows the alerts-only text.
        val minutes = WidgetRefreshWorker.minutesForStep(step)
            ?: return getString(R.string.widget_refresh_alerts_only)
        val hours = minutes / MINUTES_PER_HOUR
        val remainder = minutes % MINUTES_PER_HOUR
        // For example 90 minutes gives 1 and 30, 120 gives the hours plural with 2, and 45 stays
        // in minutes.
        return when {
            hours == 0 -> getString(R.string.widget_refresh_minutes, minutes)
            remainder == 0 -> resources.getQuantityString(R.plurals.widget_refresh_hours, hours, hours)
            else -> getString(R.string.widget_refresh_hours_minutes, hours, remainder)
        }
    }

    private companion object {
        const val MINUTES_PER_HOUR = 60
    }
}
