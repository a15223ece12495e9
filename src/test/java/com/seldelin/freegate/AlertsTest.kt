/*
 * Robolectric tests that run the app's alert path against a stub Frigate server: reviews posted to
 * the server must raise notifications, feed the last-event and recent-events widgets, and obey the
 * detection setting and the camera and group mutes. The other tests tap the camera alerts widget's
 * tiles and run named WorkManager jobs to check mute toggling, timed mute expiry and the
 * recent-events backfill. All state is shared through the Robolectric application, its default
 * preferences and the shadow notification and widget managers, which the private helpers at the
 * end read back.
 */
package com.seldelin.freegate

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.seldelin.freegate.notifications.CameraMuteStore
import com.seldelin.freegate.notifications.CameraMuteStore.Kind
import com.seldelin.freegate.notifications.FrigateConfigFetcher
import com.seldelin.freegate.widget.*
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AlertsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The shadow widget manager creates widget ids and returns the views they show, so the helpers
     * read what a launcher would display.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * A getter, not a stored value: each use calls CameraMuteStore.getInstance again instead of
     * keeping one instance for the whole test.
     */
    private val mutes get() = CameraMuteStore.getInstance(app)

    @Test
    fun pushedAlertRaisesANotificationWithItsSnapshotAndFeedsTheEventWidgets() {
        // use closes the server when the block ends, even when an assertion inside it fails.
        StubServer("frigate.py").use { server ->
            configure(app, server.url)
            val last = widgets.createWidget(LastEventWidget::class.java, R.layout.widget_last_event)
            widgets.createWidget(RecentEventsWidget::class.java, R.layout.widget_recent_events)
            // The review is pushed and its effects awaited inside the listening block; the checks
            // after it read what that left behind.
            listening {
                server.review("front_door")
                // titles(1) returns every notification shown once there is at least one, so a
                // second notification would also fail this list comparison.
                assertEquals(listOf("Alert: Front Door"), titles(1))
                // The recent-events store fills separately from the notification, so the test
                // waits for it too before reading the store below.
                waitFor { RecentEventsStore(app).events().isNotEmpty() }
            }
            val shown = notifications.allNotifications.single()
            assertEquals("Front Door · Porch", shown.extras.getString(Notification.EXTRA_TEXT))
            assertNotNull(shown.getLargeIcon())
            assertEquals("Alert: Front Door", text(last, R.id.widget_title))
            assertEquals("Front Door · Porch", text(last, R.id.widget_subtitle))
            // The notification's tap intent must carry the same review id that the recent-events
            // store recorded.
            val reviewId = RecentEventsStore(app).events().single().reviewId
            assertEquals("frigate://review/$reviewId", shadowOf(shown.contentIntent).savedIntent.dataString)
        }
    }

    @Test
    fun updatesOfAReviewReachTheLastEventWidgetWhileItNotifiesOnce() {
        StubServer("frigate.py").use { server ->
            configure(app, server.url)
            val last = widgets.createWidget(LastEventWidget::class.java, R.layout.widget_last_event)
            listening {
                // The id comes from the server's JSON reply, so the next post updates this review
                // instead of creating a new one.
                val id = JSONObject(server.review("front_door")).getString("id")
                waitFor { text(last, R.id.widget_subtitle) == "Front Door · Porch" }
                // Same id with an added zone: the widget subtitle must change, but the titles
                // check afterwards must still find only one notification.
                server.post("/stub/reviews", """{"id": "$id", "zones": ["porch", "gate"]}""")
                // Waits for any change, since the exact joined text "Front Door · Porch · Gate" is
                // checked once listening ends.
                waitFor { text(last, R.id.widget_subtitle) != "Front Door · Porch" }
            }
            assertEquals("Front Door · Porch · Gate", text(last, R.id.widget_subtitle))
            assertEquals(listOf("Alert: Front Door"), titles(1))
        }
    }

    @Test
    fun detectionIsDroppedUnlessDetectionsAreNotified() {
        StubServer("frigate.py").use { server ->
            configure(app, server.url)
            listening {
                // With the setting off, this detection must raise nothing, so titles(1) then lists
                // only the alert that follows.
                server.review("driveway", "detection")
                server.review("front_door")
                assertEquals(listOf("Alert: Front Door"), titles(1))
                // commit writes the setting before returning, so the next pushed review already
                // sees detections turned on.
                PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notify_detections", true).commit()
                server.review("driveway", "detection")
                // Compared as a set: the order of the two notifications is not part of the
                // expectation.
                assertEquals(setOf("Alert: Front Door", "Detection: Driveway"), titles(2).toSet())
            }
        }
    }

    @Test
    fun mutedCameraAndMutedGroupsCamerasRaiseNothing() {
        StubServer("frigate.py").use { server ->
            configure(app, server.url)
            // The group map comes from the stub server's camera groups; !! fails the test if
            // fetching them gives null.
            mutes.saveGroupCameras(runBlocking { FrigateConfigFetcher(app).fetchCameraGroups(server.url) }!!)
            mutes.muteUntilTurnedOff(Kind.CAMERA, "driveway")
            // A 60 second mute outlasts the test, so back_yard is silenced only through its group,
            // not by a mute of its own.
            mutes.muteFor(Kind.GROUP, "garden", 60_000)
            listening {
                server.review("driveway")
                server.review("back_yard")
                server.review("front_door")
                assertEquals(listOf("Alert: Front Door"), titles(1))
            }
        }
    }

    @Test
    fun cameraAlertsWidgetTogglesAMuteAndSaysWhenItsGroupIsMuted() {
        // No server is configured: this test needs only local mute state and the widget.
        configure(app, null)
        // The group map is set by hand here, with garden holding back_yard only.
        mutes.saveGroupCameras(mapOf("garden" to listOf("back_yard")))
        mutes.muteUntilTurnedOff(Kind.GROUP, "garden")
        val id = widgets.createWidget(CameraAlertsWidget::class.java, R.layout.widget_camera_shortcuts)
        WidgetStore(app).setCameras(id, listOf("front_door", "back_yard"))
        CameraAlertsWidget.updateAll(app)
        // back_yard reads off only because its group is muted; front_door has no mute.
        assertEquals(listOf("Alerts on", "Alerts off"), states(id))
        tap(id, 0)
        assertEquals(listOf("Alerts off", "Alerts off"), states(id))
        // back_yard is muted only through its group, so tapping it does not toggle anything and a
        // toast explains the group mute instead.
        tap(id, 1)
        assertEquals(app.getString(R.string.widget_alerts_group_muted), ShadowToast.getTextOfLatestToast())
        tap(id, 0)
        assertEquals(listOf("Alerts on", "Alerts off"), states(id))
    }

    @Test
    fun timedMuteEndsThroughTheExpiryWorker() {
        configure(app, null)
        val id = widgets.createWidget(CameraAlertsWidget::class.java, R.layout.widget_camera_shortcuts)
        WidgetStore(app).setCameras(id, listOf("front_door"))
        // A 300 ms camera mute, short enough for the test to outwait.
        mutes.muteFor(Kind.CAMERA, "front_door", 300)
        CameraAlertsWidget.onMutesChanged(app)
        assertEquals(listOf("Alerts off"), states(id))
        // Sleeping past the mute's end is not enough by itself: the widget keeps showing off until
        // the expiry worker runs.
        Thread.sleep(400)
        runWork(app, "widget_mute_expiry")
        assertEquals(listOf("Alerts on"), states(id))
    }

    @Test
    fun recentEventsBackfillFillsTheListFromTheServersAlerts() {
        StubServer("frigate.py").use { server ->
            configure(app, server.url)
            widgets.createWidget(RecentEventsWidget::class.java, R.layout.widget_recent_events)
            // No listener runs here, so the recent-events list can only come from the backfill
            // work fetching the server's alerts.
            runWork(app, "widget_recent_backfill")
            val events = RecentEventsStore(app).events()
            assertEquals(listOf("Alert: Front Door", "Alert: Back Yard", "Alert: Driveway"), events.map { it.title })
            // The image stored for the newest event is expected to be 160 pixels wide.
            assertEquals(160, RecentEventsStore(app).image(events.first().reviewId)!!.width)
        }
    }

    /** The titles of the notifications shown, once there are [count]. */
    private fun titles(count: Int): List<String> {
        // Waits until there are at least count notifications, so the list returned may hold more.
        waitFor { notifications.allNotifications.size >= count }
        return notifications.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE)!! }
    }

    /** The alerts widget's tile states, in order. */
    private fun states(widgetId: Int): List<String> {
        return tiles(widgets.getViewFor(widgetId)).map { it.findViewById<TextView>(R.id.widget_item_state)!!.text.toString() }
    }

    /** Taps the [index]th camera tile of the alerts widget as the launcher does. */
    private fun tap(widgetId: Int, index: Int) {
        // Clicking the tile posts work to the main looper; idling it runs that work before the
        // next assertion reads the widget.
        tiles(widgets.getViewFor(widgetId))[index].performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search in child order, so tile indices match the order the widget lays them out;
     * it does not look inside a found tile.
     */
    private fun tiles(view: View): List<View> = when {
        view.id == R.id.widget_item -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { tiles(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Throws a NullPointerException through !! when the widget's view has no view with that id.
     */
    private fun text(widgetId: Int, viewId: Int): String =
        widgets.getViewFor(widgetId).findViewById<TextView>(viewId)!!.text.toString()
}
