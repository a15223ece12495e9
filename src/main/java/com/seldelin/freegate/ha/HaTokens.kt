package com.seldelin.freegate.ha

import org.json.JSONException
import org.json.JSONObject

/**
 * Login credentials the Home Assistant frontend itself keeps in
 * `localStorage["hassTokens"]` after a sign-in: a refresh token and an
 * access token. Captured from the panel WebView once the user has signed in
 * and persisted encrypted per origin.
 *
 * The class does NOT hold the panel origin: the `hassUrl` inside the JSON
 * alone defines where a [refreshToken] may go. Anything missing that
 * JSON-embedded origin is not parsed.
 */
data class HaTokens(
    /** The HA backend this token belongs to (from `hassUrl`). */
    val hassUrl: String,
    val clientId: String?,
    val refreshToken: String,
    /** Null when not known. */
    val accessToken: String?,
    /** 0 when not stored. */
    val accessTokenExpiresAtMs: Long,
) {
    /** Serialization for the encrypted store. Never logged. */
    fun toJson(): String = JSONObject()
        .put(KEY_HASS_URL, hassUrl)
        .put(KEY_CLIENT_ID, clientId ?: JSONObject.NULL)
        .put(KEY_REFRESH_TOKEN, refreshToken)
        .put(KEY_ACCESS_TOKEN, accessToken ?: JSONObject.NULL)
        .put(KEY_EXPIRES, accessTokenExpiresAtMs)
        .toString()

    // The generated toString would print the tokens. Present only origin +
    // client id, so a stray log of this object cannot leak credentials.
    override fun toString(): String = "HaTokens(hassUrl=$hassUrl, clientId=$clientId)"

    companion object {
        private const val KEY_HASS_URL = "hassUrl"
        private const val KEY_CLIENT_ID = "clientId"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_EXPIRES = "expires"

        /**
         * Parse the raw `hassTokens` localStorage value (already JSON-decoded).
         * Fails closed (null) unless a `hassUrl` and a `refresh_token` are both
         * present - a token without a home is a token that cannot be sent.
         */
        fun parse(raw: String?): HaTokens? {
            if (raw.isNullOrBlank()) return null
            val obj = try {
                JSONObject(raw)
            } catch (e: JSONException) {
                return null
            }
            val origin = obj.optNullableString(KEY_HASS_URL)
                ?.trimEnd(*charArrayOf())?.ifEmpty { null }
                ?: return null
            val refresh = obj.optNullableString(KEY_REFRESH_TOKEN) ?: return null
            return HaTokens(
                hassUrl = origin,
                clientId = obj.optNullableString(KEY_CLIENT_ID),
                refreshToken = refresh,
                accessToken = obj.optNullableString(KEY_ACCESS_TOKEN),
                accessTokenExpiresAtMs = obj.optLong(KEY_EXPIRES, 0L),
            )
        }

        /** `optString` with the JSON-null-is-a-value gotcha handled: absent, null or empty = null. */
        private fun JSONObject.optNullableString(key: String): String? {
            if (isNull(key)) return null
            return optString(key).takeIf { it.isNotEmpty() }
        }
    }
}
