/*
 * The server figures that the stats widget shows.
 */
package com.seldelin.freegate.stats

data class FrigateStats(
    val cpuPercent: Int?,
    val gpuPercent: Int?,
    val memoryPercent: Int?,
    val detectors: List<Detector>,
    val cameras: List<Camera>,
    val uptimeSeconds: Long?,
    /** Epoch ms at which the sample was parsed. */
    val receivedAtMs: Long,
) {
    data class Detector(val name: String, val inferenceMs: Double?)
    data class Camera(val name: String, val cameraFps: Double?)
}
