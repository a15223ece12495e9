/*
 * Robolectric tests of the app's screens: the main activity's web view and deep links, its start
 * with no URL set, the mute sheet, an address with no scheme, and the widget configuration picker
 * for one-camera and multi-camera widgets and for a server with no cameras. Most tests run against
 * a stub Frigate server and read results back from the web view shadow, dialogs, toasts, the mute
 * store and the widget store.
 */
package com.seldelin.freegate

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.seldelin.freegate.notifications.CameraMuteStore
import com.seldelin.freegate.notifications.CameraMuteStore.Kind
import com.seldelin.freegate.ui.settings.SettingsActivity
import com.seldelin.freegate.widget.CameraShortcutsWidget
import com.seldelin.freegate.widget.CameraSnapshotWidget
import com.seldelin.freegate.widget.WidgetConfigActivity
import com.seldelin.freegate.widget.WidgetStore
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * A loopback address on port 1 that the no-cameras test uses as its server; the test expects
     * it to yield no cameras.
     */
    private val closedPort = "http://127.0.0.1:1"

    @Test
    fun mainActivityOpensTheWebUiAndFollowsDeepLinks() {
        StubServer("frigate.py").use { server ->
            configure(app, server.url)
            // A review link is expected to open /review?id= with the review id from the link.
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("frigate://review/1735000000.1-abc"))
            val controller = Robolectric.buildActivity(MainActivity::class.java, link).setup()
            val web = shadowOf(controller.get().findViewById<WebView>(R.id.web_view))
            // The page loads asynchronously, so the test waits before reading the last loaded URL.
            waitFor { web.lastLoadedUrl != null }
            assertEquals("${server.url}/review?id=1735000000.1-abc", web.lastLoadedUrl)
            // newIntent delivers the link to the running activity; a camera link is expected to
            // open the base URL with the camera id as fragment.
            controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("frigate://camera?id=front_door")))
            // Waits for the '#', since until the new load the last URL is still the review page.
            waitFor { web.lastLoadedUrl!!.contains('#') }
            assertEquals("${server.url}/#front_door", web.lastLoadedUrl)
            controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("frigate://home")))
            waitFor { web.lastLoadedUrl == "${server.url}/" }
            assertEquals("${server.url}/", web.lastLoadedUrl)
            // Destroyed inside use, so the activity is gone before the server closes.
            controller.destroy()
        }
    }

    @Test
    fun withNoUrlSettingsOpenAndPushesStartOnceTheUrlIsSet() {
        configure(app, null)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // With no URL set, the activity is expected to start the settings screen as its next
        // activity.
        assertEquals(SettingsActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        StubServer("frigate.py").use { server ->
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("internal_url", server.url).commit()
            // Pausing and resuming makes the activity see the URL written just before.
            controller.pause().resume()
            waitUntilListening()
            server.review("front_door")
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
            waitFor { notifications.allNotifications.isNotEmpty() }
            // Exactly one notification: the listener must not have been started twice.
            assertEquals(1, notifications.allNotifications.size)
        }
        controller.destroy()
    }

    @Test
    fun muteSheetMutesAGroupForAChosenTimeAndUnmutesIt() {
        StubServer("frigate.py").use { server ->
            configure(app, server.url)
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            shadowOf(controller.get()).clickMenuItem(R.id.action_mute)
            val sheet = ShadowDialog.getLatestDialog()
            val groups = sheet.requireViewById<LinearLayout>(R.id.mute_available_container)
            // The group rows fill asynchronously, so the test waits for the first one.
            waitFor { groups.childCount > 0 }
            // The rows come in the server's order, so the row at index 1 is garden.
            assertEquals(listOf("outside", "garden"), names(groups, R.id.row_group_name))
            assertEquals(3, sheet.requireViewById<LinearLayout>(R.id.mute_cameras_container).childCount)
            groups.getChildAt(1).performClick()
            val durations = ShadowDialog.getLatestDialog() as AlertDialog
            // Picks item 2 of the durations list, which the countdown check below expects to be
            // one hour.
            durations.listView.performItemClick(null, 2, 2)
            val until = CameraMuteStore.getInstance(app).activeMutes(System.currentTimeMillis())
            assertEquals(setOf(CameraMuteStore.Key(Kind.GROUP, "garden")), until.keys)
            // back_yard counts as muted only through the garden group.
            assertTrue(CameraMuteStore.getInstance(app).isCameraMuted("back_yard", CameraMuteStore.getInstance(app).loadGroupCameras()))
            val active = sheet.requireViewById<LinearLayout>(R.id.mute_active_container)
            assertEquals(listOf("1h 00m"), names(active, R.id.row_mute_countdown))
            // The row's unmute button removes the mute, after which the empty placeholder must
            // show.
            active.getChildAt(0).requireViewById<View>(R.id.row_mute_unmute).performClick()
            assertTrue(CameraMuteStore.getInstance(app).activeMutes(System.currentTimeMillis()).isEmpty())
            assertEquals(View.VISIBLE, sheet.requireViewById<View>(R.id.mute_active_empty).visibility)
            controller.destroy()
        }
    }

    @Test
    fun anAddressWithoutSchemeLeavesTheMuteSheetWithNoGroupsAndThePushListenerUnconnected() {
        StubServer("frigate.py").use { server ->
            configure(app, server.url.removePrefix("http://"))
            // A user name is set so the login path is taken with the scheme-less address too.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("frigate_username", "admin").commit()
            val thrown = mutableListOf<Throwable>()
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            // Collects exceptions thrown uncaught on any thread, so a crash in background code
            // fails the empty-list check instead of going unseen.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown += e }
            try {
                val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
                shadowOf(controller.get()).clickMenuItem(R.id.action_mute)
                val sheet = ShadowDialog.getLatestDialog()
                waitFor { sheet.requireViewById<View>(R.id.mute_loading).visibility == View.GONE }
                assertEquals(View.VISIBLE, sheet.requireViewById<View>(R.id.mute_groups_empty).visibility)
                controller.destroy()
            } finally {
                // Restored in finally, so later tests get the original handler even when an
                // assertion here fails.
                Thread.setDefaultUncaughtExceptionHandler(handler)
            }
            assertEquals(emptyList<Throwable>(), thrown)
            // No log under the listener's tag: the push listener must not have tried to connect at
            // all.
            assertTrue(ShadowLog.getLogsForTag("FrigateEventListener").isEmpty())
        }
    }

    @Test
    fun snapshotWidgetConfigSavesTheOneCameraTapped() {
        StubServer("frigate.py").use { server ->
            configure(app, server.url)
            val id = widgets.place(CameraSnapshotWidget::class.java, R.layout.widget_camera_snapshot)
            val activity = configActivity(id)
            // Item 1 is expected to be driveway; this widget saves on one tap and finishes with
            // RESULT_OK, with no confirm button.
            picker().listView.performItemClick(null, 1, 1)
            assertEquals(listOf("driveway"), WidgetStore(app).cameras(id))
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        }
    }

    @Test
    fun multiCameraConfigStopsAtSix() {
        // Read relative to the working directory; four shed cameras are added to the three
        // existing ones, giving seven.
        val data = JSONObject(File("stubs/data.json").readText())
        val cameras = data.getJSONObject("frigate").getJSONObject("cameras")
        (1..4).forEach { cameras.put("shed_$it", JSONObject().put("fps", 5.0)) }
        // The edited data goes to a temporary file, deleted when the JVM exits.
        val file = File.createTempFile("data", ".json").apply { writeText(data.toString()); deleteOnExit() }
        StubServer("frigate.py", "--data", file.path).use { server ->
            configure(app, server.url)
            val id = widgets.place(CameraShortcutsWidget::class.java, R.layout.widget_camera_shortcuts)
            val activity = configActivity(id)
            val picker = picker()
            (0 until 7).forEach { picker.listView.performItemClick(null, it, it.toLong()) }
            assertEquals(app.getString(R.string.widget_max_cameras), ShadowToast.getTextOfLatestToast())
            // The positive button confirms the six chosen cameras.
            picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor { activity.isFinishing }
            assertEquals(listOf("front_door", "driveway", "back_yard", "shed_1", "shed_2", "shed_3"), WidgetStore(app).cameras(id))
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        }
    }

    @Test
    fun widgetConfigWithNoCamerasSaysSoAndPlacesNothing() {
        configure(app, closedPort)
        val id = widgets.place(CameraShortcutsWidget::class.java, R.layout.widget_camera_shortcuts)
        val activity = configActivity(id)
        val dialog = picker()
        // The picker shows the no-cameras message instead of a list.
        assertEquals(app.getString(R.string.widget_no_cameras), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // RESULT_CANCELED tells the launcher not to place the widget.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    /**
     * requireViewById throws when a row lacks the view, so a wrong row layout fails the test.
     */
    private fun names(container: LinearLayout, viewId: Int): List<String> =
        (0 until container.childCount).map { container.getChildAt(it).requireViewById<TextView>(viewId).text.toString() }
}
