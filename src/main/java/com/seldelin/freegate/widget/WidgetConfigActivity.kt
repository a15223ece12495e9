/*
 * Lets the user choose which cameras a newly placed or reconfigured home-screen widget shows, then
 * stores the choice and redraws that widget. onCreate checks the widget id and that the widget's
 * provider belongs to this app, then shows a loading dialog while a lifecycle coroutine fetches
 * camera names. The snapshot widget gets a single-choice list and the other widget types get a
 * multi-choice list capped at six. Both lists lead to save, which writes WidgetStore, renders the
 * widget by its provider class and returns RESULT_OK. Every other path finishes with the cancelled
 * result set at the start.
 */
package com.seldelin.freegate.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.seldelin.freegate.R
import com.seldelin.freegate.notifications.FrigateConfigFetcher
import com.seldelin.freegate.ui.FreegateDialogs
import com.seldelin.freegate.utils.NetworkUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Camera selection for the widgets: one camera for the snapshot widget,
 * several for the other widgets.
 */
class WidgetConfigActivity : AppCompatActivity() {

    /**
     * Set once in onCreate and read later by the pickers and save, which all run after onCreate
     * returns.
     */
    private var widgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Cancelling the picker must not place a widget.
        setResult(RESULT_CANCELED)

        // Without this extra there is no widget to configure, so the activity closes with the
        // cancelled result.
        widgetId = intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        )
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        val manager = AppWidgetManager.getInstance(this)
        val provider = manager.getAppWidgetInfo(widgetId)?.provider
        // A null widget info gives a null provider, which fails this comparison, so unknown or
        // foreign widgets also close the picker.
        if (provider?.packageName != packageName) {
            finish()
            return
        }
        // Only the snapshot provider gets the single-camera list; every other provider of this
        // package gets the multi-choice list.
        val single = provider.className == CameraSnapshotWidget::class.java.name

        // Backing out of the loading dialog finishes the activity, and the coroutine then returns
        // at the isFinishing check without opening a picker.
        val loading = FreegateDialogs.builder(this)
            .setMessage(R.string.widget_loading_cameras)
            .setOnCancelListener { finish() }
            .create()
        loading.show()

        lifecycleScope.launch {
            val cameras = loadCameras()
            loading.dismiss()
            // The fetch can outlive the activity, so no dialog is shown on a finishing or
            // destroyed one.
            if (isFinishing || isDestroyed) return@launch
            when {
                cameras.isEmpty() -> showNoCameras()
                single -> pickOne(cameras)
                else -> pickSeveral(cameras)
            }
        }
    }

    /** Fetches the configured camera names from any candidate endpoint. */
    private suspend fun loadCameras(): List<String> {
        // Candidates are tried in order and the first non-empty list wins. Failures are logged and
        // the next URL is tried, and an empty list results when none yields cameras.
        for (baseUrl in NetworkUtils.getInstance(this).candidateBaseUrls()) {
            try {
                val cameras = FrigateConfigFetcher(this).fetchCameraNames(baseUrl)
                if (cameras.isNotEmpty()) return cameras
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation is not swallowed by the generic catch
                // below.
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "Could not load the camera list: ${e.message}")
            }
        }
        return emptyList()
    }

    private fun pickSeveral(cameras: List<String>) {
        val store = WidgetStore(this)
        // Previously stored cameras start checked. A stored name missing from the fetched list
        // simply has no row, and it is lost on save because only checked indices are kept.
        val selected = store.cameras(widgetId).toSet()
        val checked = BooleanArray(cameras.size) { selected.contains(cameras[it]) }

        val dialog = FreegateDialogs.builder(this)
            .setTitle(R.string.widget_pick_cameras)
            .setMultiChoiceItems(labels(cameras), checked) { di, which, isChecked ->
                checked[which] = isChecked
                // With six already checked, ticking a seventh makes the count 7, so that row is
                // unticked in both the array and the list view, and a toast is shown.
                if (isChecked && checked.count { it } > CameraShortcutsWidget.MAX_CAMERAS) {
                    // Cap the selection at six cameras.
                    checked[which] = false
                    (di as AlertDialog).listView.setItemChecked(which, false)
                    Toast.makeText(this, R.string.widget_max_cameras, Toast.LENGTH_SHORT).show()
                }
                (di as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled =
                    checked.any { it }
            }
            .setPositiveButton(R.string.widget_add) { _, _ ->
                save(cameras.filterIndexed { index, _ -> checked[index] })
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .create()
        dialog.show()
        // The positive button exists only after show, so its initial state is set here; with
        // nothing preselected, Add starts disabled.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = checked.any { it }
    }

    private fun pickOne(cameras: List<String>) {
        val store = WidgetStore(this)
        // indexOf gives -1 when nothing is stored or the stored name is absent, which leaves no
        // row checked.
        val selected = store.cameras(widgetId).firstOrNull()
        FreegateDialogs.builder(this)
            .setTitle(R.string.widget_pick_camera)
            .setSingleChoiceItems(
                labels(cameras),
                cameras.indexOf(selected)
            ) { di, which ->
                di.dismiss()
                // A tap saves at once; this list has no confirm button.
                save(listOf(cameras[which]))
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .show()
    }

    private fun showNoCameras() {
        FreegateDialogs.builder(this)
            .setTitle(R.string.widget_no_cameras_title)
            .setMessage(R.string.widget_no_cameras)
            .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .show()
    }

    /**
     * An empty selection closes with the cancelled result, so no widget is placed.
     */
    private fun save(cameras: List<String>) {
        if (cameras.isEmpty()) {
            finish()
            return
        }
        val store = WidgetStore(this)
        store.setCameras(widgetId, cameras)

        val manager = AppWidgetManager.getInstance(this)
        // The provider is looked up again to choose the matching renderer.
        val className = manager.getAppWidgetInfo(widgetId)?.provider?.className
        when (className) {
            CameraSnapshotWidget::class.java.name -> {
                // Drop the snapshots of cameras no widget uses any more.
                store.pruneSnapshots(CameraSnapshotWidget.cameras(this))
                CameraSnapshotWidget.render(this, manager, widgetId)
                WidgetRefreshWorker.updateSchedule(this)
                // Pick up the new camera without waiting for the next cycle.
                WidgetRefreshWorker.refreshNow(this, cameras.first())
            }
            CameraAlertsWidget::class.java.name -> CameraAlertsWidget.render(this, manager, widgetId)
            else -> CameraShortcutsWidget.render(this, manager, widgetId)
        }

        // RESULT_OK with the widget id tells the host to keep the widget.
        setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        finish()
    }

    /**
     * Labels come from HomeWidgets.prettyCamera, while saving uses the raw names at the same
     * indices.
     */
    private fun labels(cameras: List<String>): Array<CharSequence> =
        Array(cameras.size) { HomeWidgets.prettyCamera(cameras[it]) }

    companion object {
        private const val TAG = "WidgetConfigActivity"
    }
}
