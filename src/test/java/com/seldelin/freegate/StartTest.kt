/*
 * The start (README): runs the app under Robolectric against the stand-ins in stubs/, once with
 * internal_url at the Frigate stand-in and once at the Home Assistant panel that reaches it through
 * ingress. MainActivity opens, each widget is placed and updated, one pushed review raises a
 * notification, and what each shows is printed.
 */
package com.seldelin.freegate

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.graphics.drawable.BitmapDrawable
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.seldelin.freegate.widget.*
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Each test starts the activity, places all six widgets, pushes one review and prints what the
 * user would see. The fields below are shared by both paths, and the Home Assistant values are
 * read from the same stubs/data.json that StubServer.authData copies.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * This shadow places widgets and returns each widget's applied RemoteViews, as a launcher
     * would draw them.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * The add-on slug builds the panel URL, and the refresh token is handed to the app during
     * sign-in.
     */
    private val homeAssistant = JSONObject(File("stubs/data.json").readText()).getJSONObject("home_assistant")

    @Test
    fun plainFrigate() {
        // `use` closes the server's python process even when an assertion in start throws.
        StubServer("frigate.py").use { frigate -> start(frigate, frigate.url) }
    }

    @Test
    fun throughTheHomeAssistantPanel() {
        FakeAndroidKeyStore.install()
        StubServer("frigate.py").use { frigate ->
            StubServer("home_assistant.py", "--frigate", frigate.url).use { ha ->
                start(frigate, "${ha.url}/${homeAssistant.getString("addon_slug")}") { signIn(it, ha.url) }
            }
        }
    }

    /**
     * The order matters. internal_url and WorkManager are configured before the activity reads
     * them, and the notification permission is granted before the review is pushed.
     */
    private fun start(frigate: StubServer, url: String, signIn: (WebView) -> Unit = {}) {
        println("== internal_url $url")
        configure(app, url)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val webView = controller.get().requireViewById<WebView>(R.id.web_view)
        // signIn needs the first loaded URL, so nothing continues until the activity has issued
        // its first load.
        waitFor { shadowOf(webView).lastLoadedUrl != null }
        signIn(webView)
        println("MainActivity opens ${shadowOf(webView).lastLoadedUrl}")

        // For the snapshot widget, clicking row 0 of the picker completes its configuration, and
        // no confirm button is pressed.
        val snapshot = widgets.place(CameraSnapshotWidget::class.java, R.layout.widget_camera_snapshot)
        configActivity(snapshot)
        picker().listView.performItemClick(null, 0, 0)
        val placed = listOf(
            LastEventWidget::class.java to R.layout.widget_last_event,
            RecentEventsWidget::class.java to R.layout.widget_recent_events,
            CameraShortcutsWidget::class.java to R.layout.widget_camera_shortcuts,
            CameraAlertsWidget::class.java to R.layout.widget_camera_shortcuts,
            ServerStatsWidget::class.java to R.layout.widget_server_stats,
        ).associate { (provider, layout) ->
            val id = widgets.place(provider, layout)
            // The shortcuts and alerts widgets share a layout and a multi-select picker. Every row
            // is ticked, then the positive button confirms the choice.
            if (provider == CameraShortcutsWidget::class.java || provider == CameraAlertsWidget::class.java) {
                configActivity(id)
                val picker = picker()
                (0 until picker.listView.count).forEach { picker.listView.performItemClick(null, it, it.toLong()) }
                picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            }
            // The map is keyed by class simple name, and the snapshot id is added the same way.
            // The print loop and the assertions can then look each widget up by name.
            provider.simpleName to id
        } + ("CameraSnapshotWidget" to snapshot)
        // refreshNow enqueues the work, and runWork forces each named unique work past its delay
        // and constraints. These names must match the ones the app enqueues.
        WidgetRefreshWorker.refreshNow(app)
        runWork(app, "widget_snapshot_now_all")
        runWork(app, "widget_recent_backfill")

        waitUntilListening()
        frigate.review("front_door")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Waiting for more than three stored events ensures the pushed review has reached
        // RecentEventsStore as well as the notification. The fourth row asserted below depends on
        // this.
        waitFor { notifications.allNotifications.isNotEmpty() && RecentEventsStore(app).events().size > 3 }
        // `single()` fails if the one review raised more than one notification.
        val shown = notifications.allNotifications.single()
        println("Notification: ${shown.extras.getString(Notification.EXTRA_TITLE)} · ${shown.extras.getString(Notification.EXTRA_TEXT)}")
        // The recent events widget shows its rows through an adapter service, so they are read
        // from that service rather than from the widget's own views.
        placed.forEach { (name, id) ->
            if (name == "RecentEventsWidget") recentRows().forEach { println("$name row: ${it.joinToString(" | ")}") }
            else println("$name: ${texts(widgets.getViewFor(id)).joinToString(" | ")}")
        }

        assertEquals("Alert: Front Door", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("13%", widgets.getViewFor(placed.getValue("ServerStatsWidget")).requireViewById<TextView>(R.id.widget_cpu).text)
        assertTrue(texts(widgets.getViewFor(snapshot)).contains("[image 640x360]"))
        assertEquals(4, recentRows().size)
        controller.destroy()
    }

    /** Signs in as the Home Assistant frontend does: its localStorage holds the tokens the app reads. */
    private fun signIn(webView: WebView, haUrl: String) {
        val web = shadowOf(webView)
        // onPageFinished is called by hand so the client evaluates its script. That script is the
        // one whose callback receives the frontend's stored tokens.
        web.webViewClient.onPageFinished(webView, web.lastLoadedUrl)
        waitFor { web.lastEvaluatedJavascriptCallback != null }
        val hassTokens = JSONObject().put("hassUrl", haUrl).put("clientId", "$haUrl/")
            .put("refresh_token", homeAssistant.getString("refresh_token"))
        // evaluateJavascript hands back a JSON string literal, so the token object is quoted once
        // more before it is passed in.
        web.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(hassTokens.toString()))
        // Sign-in counts as done when the app holds an ingress_session cookie for the ingress
        // path.
        waitFor { CookieManager.getInstance().getCookie("$haUrl/api/hassio_ingress/")?.contains("ingress_session") == true }
        // The main-frame request is intercepted to get the page the panel serves. Its
        // `replace("…")` target is printed with JSON-escaped slashes undone.
        val page = web.webViewClient.shouldInterceptRequest(webView, mainFrame(web.lastLoadedUrl))
        val redirect = page!!.data.readBytes().decodeToString()
        println("Home Assistant panel redirects to ${Regex("replace\\(\"([^\"]+)").find(redirect)!!.groupValues[1].replace("\\/", "/")}")
    }

    /**
     * This is the smallest WebResourceRequest the client needs: a main-frame GET with no redirect,
     * no gesture and no headers.
     */
    private fun mainFrame(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** The recent events widget's rows, as the launcher gets them from its adapter service. */
    private fun recentRows(): List<List<String>> {
        val rows = Robolectric.setupService(RecentEventsService::class.java).onGetViewFactory(Intent())
        // count and getViewAt read the data loaded here, so this call must come first, just as a
        // launcher calls it.
        rows.onDataSetChanged()
        // Each row's RemoteViews is applied inside a FrameLayout parent to get real views to read.
        return (0 until rows.count).map { texts(rows.getViewAt(it).apply(app, FrameLayout(app))) }
    }

    /** The texts and images a widget shows, in order. */
    private fun texts(view: View): List<String> = when {
        // A hidden view is skipped along with all its children.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        // An image is listed as "[image WxH]" only when it is backed by a BitmapDrawable. Any
        // other drawable adds nothing.
        view is ImageView -> listOfNotNull((view.drawable as? BitmapDrawable)?.bitmap?.let { "[image ${it.width}x${it.height}]" })
        // Children are walked depth-first, so texts come out in layout order.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
