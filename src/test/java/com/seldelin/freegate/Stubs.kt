/*
 * Test helper: runs the stand-in servers in stubs/ on free ports of this machine and points the
 * app's connection settings at them.
 */
package com.seldelin.freegate

import android.Manifest
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.seldelin.freegate.notifications.FrigateEventListener
import com.seldelin.freegate.widget.WidgetConfigActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import androidx.preference.PreferenceManager
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import org.robolectric.Shadows.shadowOf
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class StubServer(script: String, vararg args: String) : AutoCloseable {
    private val process = ProcessBuilder(listOf("python3", "stubs/$script", "--port", "0") + args)
        .redirectError(ProcessBuilder.Redirect.DISCARD)
        .start()
    val url: String = process.inputStream.bufferedReader().readLine()!!.removePrefix("listening on ")

    /** POSTs [json] to [path] and returns the answer's body. */
    fun post(path: String, json: String): String {
        val connection = URL(url + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(json.toByteArray()) }
        return connection.inputStream.bufferedReader().readText()
    }

    /** Adds a review on [camera] to the stand-in, which pushes it to `/ws` listeners. */
    fun review(camera: String, severity: String = "alert") =
        post("/stub/reviews", """{"camera": "$camera", "severity": "$severity", "zones": ["porch"]}""")

    override fun close() {
        process.destroy()
        process.waitFor()
    }

    companion object {
        /** A copy of stubs/data.json with Frigate's login switched on. */
        fun authData(): String {
            val data = File("stubs/data.json").readText().replace("\"required\": false", "\"required\": true")
            return File.createTempFile("data", ".json").apply { writeText(data); deleteOnExit() }.path
        }
    }
}

/** Points internal_url at [url] and sets up WorkManager to run work on the calling thread. */
fun configure(context: Context, url: String?) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("internal_url", url).commit()
    WorkManagerTestInitHelper.initializeTestWorkManager(
        context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
    )
}

/** Runs the unique work [name] as if its network constraint were met, and waits for it to end. */
fun runWork(context: Context, name: String) {
    val manager = WorkManager.getInstance(context)
    val id = manager.getWorkInfosForUniqueWork(name).get().first { !it.state.isFinished }.id
    WorkManagerTestInitHelper.getTestDriver(context)!!.apply { setInitialDelayMet(id); setAllConstraintsMet(id) }
    waitFor { manager.getWorkInfoById(id).get()?.state?.isFinished == true }
}

/** Waits up to 20 s for [done], running the main looper's tasks meanwhile. */
fun waitFor(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Runs the app's push listener while [block] posts to the server. */
fun listening(block: () -> Unit) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    val listener = FrigateEventListener(app).apply { start() }
    try {
        waitUntilListening()
        block()
    } finally {
        listener.stop()
    }
}

/** Waits until the push listener has its `/ws` connection open. */
fun waitUntilListening() =
    waitFor { ShadowLog.getLogsForTag("FrigateEventListener").any { it.msg == "Listening for reviews" } }

/**
 * Places a widget of [provider] as the launcher does: bound with its provider info, which
 * Robolectric's createWidget leaves out, then sent the update broadcast.
 */
fun ShadowAppWidgetManager.place(provider: Class<out AppWidgetProvider>, layout: Int): Int {
    val app = RuntimeEnvironment.getApplication()
    val id = createWidget(provider, layout)
    addBoundWidget(id, AppWidgetProviderInfo().apply { this.provider = ComponentName(app, provider) })
    provider.getDeclaredConstructor().newInstance().onReceive(
        app, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
    )
    return id
}

/** Opens the widget's configuration screen as the launcher does after placing [widgetId]. */
fun configActivity(widgetId: Int): WidgetConfigActivity =
    Robolectric.buildActivity(
        WidgetConfigActivity::class.java,
        Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId),
    ).setup().get()

/** The camera picker that follows the loading dialog, once the cameras are fetched. */
fun picker(): AlertDialog {
    val loading = RuntimeEnvironment.getApplication().getString(R.string.widget_loading_cameras)
    val latest = { ShadowDialog.getLatestDialog() as AlertDialog }
    waitFor { latest().findViewById<TextView>(android.R.id.message)?.text?.toString() != loading }
    return latest()
}
