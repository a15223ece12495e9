package com.seldelin.freegate

import android.appwidget.AppWidgetManager
import android.view.LayoutInflater
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.seldelin.freegate.databinding.*
import com.seldelin.freegate.widget.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.app.Application
import java.time.Duration
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    @Test
    fun everyLayoutInflatesThroughItsBinding() {
        val inflater = LayoutInflater.from(app)
        // Each binding is inflated with the single-argument inflate, and the test fails if any
        // layout cannot be inflated.
        listOf<(LayoutInflater) -> Any>(
            SheetMuteGroupsBinding::inflate, WidgetAlertItemBinding::inflate, WidgetAlertItemMutedBinding::inflate,
            WidgetCameraAlertsPreviewBinding::inflate, WidgetCameraShortcutsBinding::inflate,
            WidgetCameraShortcutsPreviewBinding::inflate, WidgetCameraSnapshotBinding::inflate,
            WidgetCameraSnapshotPreviewBinding::inflate, WidgetLastEventBinding::inflate,
            WidgetLastEventPreviewBinding::inflate, WidgetRecentEventRowBinding::inflate,
            WidgetRecentEventsBinding::inflate, WidgetRecentEventsPreviewBinding::inflate,
            WidgetServerStatsBinding::inflate, WidgetServerStatsPreviewBinding::inflate,
            WidgetShortcutItemBinding::inflate, WidgetShortcutRowBinding::inflate,
        ).forEach { it(inflater) }
    }

    @Test
    fun everyProviderRendersItsEmptyState() {
        // With a null internal_url there is no server, so each provider has to fall back to its
        // empty state.
        configure(app, null)
        val last = widgets.createWidget(LastEventWidget::class.java, R.layout.widget_last_event)
        val stats = widgets.createWidget(ServerStatsWidget::class.java, R.layout.widget_server_stats)
        val snapshot = widgets.createWidget(CameraSnapshotWidget::class.java, R.layout.widget_camera_snapshot)
        // These three are not asserted, but their updates must still finish without throwing.
        widgets.createWidget(CameraShortcutsWidget::class.java, R.layout.widget_camera_shortcuts)
        widgets.createWidget(CameraAlertsWidget::class.java, R.layout.widget_camera_shortcuts)
        widgets.createWidget(RecentEventsWidget::class.java, R.layout.widget_recent_events)
        assertEquals(app.getString(R.string.widget_no_events), text(last, R.id.widget_title))
        assertEquals(app.getString(R.string.widget_stats_no_data), text(stats, R.id.widget_status))
        assertEquals(app.getString(R.string.widget_choose_camera), text(snapshot, R.id.widget_title))
    }

    @Test
    fun snapshotWidgetShowsTheCamerasFrameFromTheRefreshWorker() {
        StubServer("frigate.py").use { server ->
            configure(app, server.url)
            val id = widgets.createWidget(CameraSnapshotWidget::class.java, R.layout.widget_camera_snapshot)
            // The camera is stored directly instead of being chosen through WidgetConfigActivity.
            WidgetStore(app).setCameras(id, listOf("front_door"))
            WidgetRefreshWorker.refreshNow(app, "front_door")
            // Work for one camera runs under its own unique name, which is
            // "widget_snapshot_now_camera:" followed by the camera name.
            runWork(app, "widget_snapshot_now_camera:front_door")
            assertEquals(640, WidgetStore(app).snapshot("front_door")!!.width)
            // The title shows the camera name formatted from "front_door" to "Front Door".
            assertEquals("Front Door", text(id, R.id.widget_title))
        }
    }

    @Test
    fun serverStatsWidgetShowsTheServersNumbersThenUnreachable() {
        StubServer("frigate.py").use { server ->
            configure(app, server.url)
            val id = widgets.createWidget(ServerStatsWidget::class.java, R.layout.widget_server_stats)
            // There is no refreshNow before this call. The provider's own update must have
            // enqueued the work, or runWork's `first` would throw.
            runWork(app, "widget_snapshot_now_all")
            assertEquals("2/3 cameras · up 1h 0m", text(id, R.id.widget_status))
            assertEquals("13%", text(id, R.id.widget_cpu))
            assertEquals("9 ms", text(id, R.id.widget_inference))
            // The server is stopped so the second run cannot reach it.
            server.close()
            WidgetRefreshWorker.refreshNow(app)
            runWork(app, "widget_snapshot_now_all")
            // When the server is unreachable, the status changes but memory still shows 41%, the
            // value from the earlier successful run.
            assertEquals(app.getString(R.string.widget_stats_unreachable), text(id, R.id.widget_status))
            assertEquals("41%", text(id, R.id.widget_mem))
        }
    }

    @Test
    fun serverStatsWidgetFollowsTheLiveStatsFeed() {
        StubServer("frigate.py").use { server ->
            configure(app, server.url)
            val id = widgets.createWidget(ServerStatsWidget::class.java, R.layout.widget_server_stats)
            // The feed is taken once a minute; the tests before this one share its last time.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(2))
            // listening starts the push listener, waits until the CPU field shows 13% from the
            // feed, and then stops the listener.
            listening { waitFor { text(id, R.id.widget_cpu) == "13%" } }
            assertEquals("13%", text(id, R.id.widget_cpu))
        }
    }

    /**
     * `!!` fails the test if the widget's view has no view with that id.
     */
    private fun text(widgetId: Int, viewId: Int): String =
        widgets.getViewFor(widgetId).findViewById<TextView>(viewId)!!.text.toString()
}
