/*
 * Holds at most one pending notification target that one caller can later take and clear in a
 * single call.
 */
package com.seldelin.freegate.notifications

/**
 * Stash for the most recent notification deep-link target. [consumePending]
 * hands it out once and clears it; `@Volatile` makes the last write visible
 * to the reader.
 */
object DeepLinkRouter {

    sealed interface Target {
        data class Event(val eventId: String) : Target
        data class Review(val reviewId: String) : Target
        data class Camera(val camera: String) : Target
        data class MotionRecording(val camera: String, val timestampSec: Long) : Target
    }

    @Volatile private var pending: Target? = null

    /**
     * Overwrites any target not yet consumed, so only the latest one is kept.
     */
    @Synchronized
    fun setPending(target: Target) {
        pending = target
    }

    /**
     * The lock makes the read and clear one step, so two concurrent consumers cannot both receive
     * the same target.
     */
    @Synchronized
    fun consumePending(): Target? = pending.also { pending = null }
}
