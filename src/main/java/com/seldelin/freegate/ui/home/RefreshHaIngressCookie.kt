/*
 * Runs the cookie refresh on the IO dispatcher; the caller resumes when it finishes.
 */
package com.seldelin.freegate.ui.home

import android.content.Context
import com.seldelin.freegate.ha.HaWebViewSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Refresh the Home Assistant ingress session cookie for [url], off the main
 * thread.
 */
suspend fun refreshHaIngressCookie(context: Context?, url: String) {
    withContext(Dispatchers.IO) {
        // Context must be non-null here, or this throws.
        HaWebViewSupport.refreshCookie(context!!, url)
    }
}
