/*
 * Provides one process-wide IO coroutine scope whose supervisor job keeps one failing child from
 * cancelling the others.
 */
package com.seldelin.freegate.download

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** Process scoped I/O scope for download related background work. */
object DownloadScope {
    val io: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
