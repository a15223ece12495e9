/*
 * The parser that reads the stats widget's figures out of Frigate's /api/stats answer.
 */
package com.seldelin.freegate.stats

import kotlin.math.roundToInt
import org.json.JSONObject

object FrigateStatsRepository {

    /**
     * Reads /api/stats: CPU and memory of the whole system, the first GPU, each detector's
     * inference speed, each camera's fps and the service uptime. Frigate sends the percentages as
     * strings such as "12.5" or "7%". Null when [json] has neither cameras nor a service section.
     */
    fun parse(json: JSONObject): FrigateStats? {
        if (!json.has("cameras") && !json.has("service")) return null
        val system = json.optJSONObject("cpu_usages")?.optJSONObject("frigate.full_system")
        val gpu = json.optJSONObject("gpu_usages")?.let { gpus ->
            gpus.keys().asSequence().firstOrNull()?.let { gpus.optJSONObject(it) }
        }
        return FrigateStats(
            cpuPercent = percent(system?.opt("cpu")),
            gpuPercent = percent(gpu?.opt("gpu")),
            memoryPercent = percent(system?.opt("mem")),
            detectors = entries(json.optJSONObject("detectors")) { name, it ->
                FrigateStats.Detector(name, number(it.opt("inference_speed")))
            },
            cameras = entries(json.optJSONObject("cameras")) { name, it ->
                FrigateStats.Camera(name, number(it.opt("camera_fps")))
            },
            uptimeSeconds = number(json.optJSONObject("service")?.opt("uptime"))?.toLong(),
            receivedAtMs = System.currentTimeMillis(),
        )
    }

    private fun <T> entries(obj: JSONObject?, map: (String, JSONObject) -> T): List<T> =
        obj?.keys()?.asSequence()?.mapNotNull { name -> obj.optJSONObject(name)?.let { map(name, it) } }?.toList()
            .orEmpty()

    private fun percent(value: Any?): Int? = number(value)?.roundToInt()

    /** A JSON number, or a string holding one with an optional trailing %; null otherwise. */
    private fun number(value: Any?): Double? = when (value) {
        is Number -> value.toDouble()
        is String -> value.trim().removeSuffix("%").toDoubleOrNull()
        else -> null
    }?.takeIf { !it.isNaN() }
}
