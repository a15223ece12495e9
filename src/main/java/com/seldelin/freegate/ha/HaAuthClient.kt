/*
 * Trades a stored refresh token for a new access token with a blocking form POST to the Home
 * Assistant /auth/token endpoint, then folds the outcome into one of three results. A success body
 * is parsed for the token and its lifetime. A 400 whose error field is invalid_grant means the
 * refresh token itself was refused. Every other status, a parse error or an IOException becomes
 * Failed with a short reason string.
 */
package com.seldelin.freegate.ha

import java.io.IOException

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONException
import org.json.JSONObject

/**
 * Synchronous access token refresh for the Home Assistant ingress session: a form post to /auth/token.
 *
 * The request is tagged with [HaInternalRequest] to mark it as an internal Home Assistant call.
 */
class HaAuthClient(private val client: OkHttpClient) {

    /**
     * Lets callers tell a refused refresh token (InvalidGrant) apart from other failures, so only
     * that case needs a new sign in.
     */
    sealed interface Result {
        data class Success(val accessToken: String, val expiresInSeconds: Long) : Result {
            // Keeps the access token out of logs.
            override fun toString(): String = "Success(expiresInSeconds=$expiresInSeconds)"
        }

        /** HA rejected the refresh token (HTTP 400 with invalid_grant). */
        data object InvalidGrant : Result
        data class Failed(val reason: String) : Result
    }

    /**
     * Runs on the calling thread through execute(), so it must not be called from the main thread;
     * client_id is sent only when the stored tokens carry one.
     */
    fun refresh(tokens: HaTokens): Result {
        val form = FormBody.Builder()
            .add("grant_type", "refresh_token")
            .add("refresh_token", tokens.refreshToken)
            .apply { tokens.clientId?.let { add("client_id", it) } }
            .build()
        val request = Request.Builder()
            .url("${tokens.hassUrl}/auth/token")
            .post(form)
            .header("User-Agent", USER_AGENT)
            .tag(HaInternalRequest::class.java, HaInternalRequest)
            .build()
        return try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                when {
                    response.isSuccessful -> parseSuccess(body)
                    // A 400 with any other error falls through to Failed; for example a 503 with
                    // error "x" gives "HTTP 503 x", and with no error field the trailing space is
                    // trimmed, giving "HTTP 503".
                    response.code == HTTP_BAD_REQUEST && errorOf(body) == "invalid_grant" -> Result.InvalidGrant
                    else -> Result.Failed("HTTP ${response.code} ${errorOf(body).orEmpty()}".trim())
                }
            }
        } catch (e: IOException) {
            // Falls back to the exception's class name when it has no message.
            Result.Failed(e.message ?: e.javaClass.simpleName)
        }
    }

    private fun parseSuccess(body: String): Result = try {
        val json = JSONObject(body)
        // Rejects a missing, empty or explicit null access_token, so Success never carries an
        // unusable token.
        val token = json.optString("access_token").takeIf { it.isNotEmpty() && !json.isNull("access_token") }
        if (token == null) {
            Result.Failed("No access_token in response")
        } else {
            // A response without expires_in is treated as lasting 1800 seconds.
            Result.Success(token, json.optLong("expires_in", DEFAULT_EXPIRES_IN_SECONDS))
        }
    } catch (e: JSONException) {
        Result.Failed("Malformed token response")
    }

    /**
     * Returns null for a body that is not JSON or has a missing or empty error field.
     */
    private fun errorOf(body: String): String? = try {
        JSONObject(body).optString("error").takeIf { it.isNotEmpty() }
    } catch (e: JSONException) {
        null
    }

    companion object {
        private const val HTTP_BAD_REQUEST = 400

        private const val USER_AGENT = "Phylax/1.0 HomeAssistant"

        // Fallback when HA omits expires_in.
        private const val DEFAULT_EXPIRES_IN_SECONDS = 1800L
    }
}
