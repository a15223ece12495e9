/*
 * Robolectric tests of how the server stats widget reaches Frigate. One logs in against a stub
 * server that requires login and then recovers after a restarted server forgets its session; the
 * other schedules periodic refresh from the advanced settings screen and checks the WorkManager
 * job it creates and cancels. Widget text is read from the shadow widget manager, and refresh()
 * runs an immediate refresh to completion.
 */
package com.seldelin.freegate

import android.app.Application
import android.appwidget.AppWidgetManager
import android.os.Looper
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SeekBarPreference
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.seldelin.freegate.ui.settings.SettingsActivity
import com.seldelin.freegate.widget.ServerStatsWidget
import com.seldelin.freegate.widget.WidgetRefreshWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConnectionTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * The status text the widget shows when it cannot reach the server.
     */
    private val unreachable = app.getString(R.string.widget_stats_unreachable)

    @Test
    fun frigateThatRequiresLoginIsReachedAfterLoginAndARefusedCookieIsDropped() {
        // Both server instances get the same auth data, so the restarted one accepts the same
        // login.
        val data = StubServer.authData()
        val first = StubServer("frigate.py", "--data", data)
        configure(app, first.url)
        val id = widgets.createWidget(ServerStatsWidget::class.java, R.layout.widget_server_stats)
        // No credentials are set yet, so this first refresh must end unreachable.
        refresh()
        assertEquals(unreachable, text(id, R.id.widget_status))
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("frigate_username", "admin").putString("frigate_password", "hunter2").commit()
        refresh()
        assertEquals("13%", text(id, R.id.widget_cpu))
        // Closed by hand, not with use, so the restarted server can take the same port.
        first.close()
        // Restarted on the same port, the server no longer knows the session cookie.
        StubServer("frigate.py", "--data", data, "--port", first.url.substringAfterLast(':')).use {
            refresh()
            // The first refresh after the restart must fail with the old cookie and the next must
            // succeed, so the refused cookie cannot be kept.
            assertEquals(unreachable, text(id, R.id.widget_status))
            refresh()
            assertTrue(text(id, R.id.widget_status).startsWith("2/3 cameras"))
        }
    }

    @Test
    fun refreshScheduledFromAdvancedSettingsUpdatesTheStatsWidget() {
        StubServer("frigate.py").use { server ->
            configure(app, server.url)
            val id = widgets.createWidget(ServerStatsWidget::class.java, R.layout.widget_server_stats)
            val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            // Read again each time, because clicking the advanced entry replaces the fragment in
            // android.R.id.content.
            fun screen() = settings.supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
            screen().findPreference<Preference>("settings_advanced")!!.performClick()
            // Idling the main looper runs the fragment transaction that opens the advanced screen.
            shadowOf(Looper.getMainLooper()).idle()
            val step = screen().findPreference<SeekBarPreference>("widget_refresh_step")!!
            // Runs the preference's change listener as if the bar were moved to step 9, which the
            // test expects to mean one hour.
            step.callChangeListener(9)
            assertEquals("1 hour", step.summary)
            val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("widget_snapshot_refresh").get().single()
            assertEquals(TimeUnit.HOURS.toMillis(1), work.periodicityInfo!!.repeatIntervalMillis)
            // The test driver marks the period and constraints as met, so the periodic job runs
            // now instead of after an hour.
            WorkManagerTestInitHelper.getTestDriver(app)!!.apply { setPeriodDelayMet(work.id); setAllConstraintsMet(work.id) }
            waitFor { text(id, R.id.widget_cpu) == "13%" }
            assertEquals("13%", text(id, R.id.widget_cpu))
            // The off step must cancel the periodic job, which the final assertion sees as a
            // finished state.
            step.callChangeListener(WidgetRefreshWorker.REFRESH_OFF_STEP)
            assertEquals(app.getString(R.string.widget_refresh_alerts_only), step.summary)
            assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("widget_snapshot_refresh").get().single().state.isFinished)
        }
    }

    private fun refresh() {
        // Requests an immediate refresh; runWork then runs the unique work of that name.
        WidgetRefreshWorker.refreshNow(app)
        runWork(app, "widget_snapshot_now_all")
    }

    private fun text(widgetId: Int, viewId: Int): String =
        widgets.getViewFor(widgetId).findViewById<TextView>(viewId)!!.text.toString()
}
