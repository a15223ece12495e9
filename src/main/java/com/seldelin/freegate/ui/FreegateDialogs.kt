package com.seldelin.freegate.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.seldelin.freegate.R

/** The app's dialogs, all in one dialog theme. */
object FreegateDialogs {
    fun builder(activity: Activity): AlertDialog.Builder =
        AlertDialog.Builder(activity, R.style.ThemeOverlay_Freegate_Dialog)
}
