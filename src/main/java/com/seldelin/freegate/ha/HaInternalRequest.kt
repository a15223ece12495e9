package com.seldelin.freegate.ha

/**
 * Marks a request the app makes on its own behalf.
 */
internal object HaInternalRequest
