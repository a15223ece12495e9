/*
 * Keeps one Home Assistant Ingress session per origin and creates new ones through the WebSocket
 * client, using an access token from the token source or one refreshed through the auth client.
 * sessionFor first tries a reuse without locking. It then checks again under a per-origin lock,
 * respects a failure cooldown, and establishes a session. replaceAfterRejection drops a rejected
 * session and establishes another under the same lock, limited by a freshness window and a renewal
 * window. All maps are keyed by origin. When a cached token is rejected, establishing retries once
 * with a forced refresh.
 */
package com.seldelin.freegate.ha

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

/**
 * Maintains the per-origin Home Assistant Ingress sessions used by the panel.
 *
 * Each origin keeps one session, bound to the slug it was established for; a panel with
 * another slug gets a newly established session that replaces it.
 */
internal class HaIngressSessions(
    private val tokens: TokenSource,
    private val authClientFor: (String) -> HaAuthClient,
    private val webSocketClientFor: (String) -> HaWebSocketClient,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    /** The slice of the token store this class needs. */
    internal interface TokenSource {
        fun tokens(origin: String): HaTokens?
        fun save(tokens: HaTokens)
        fun dropTokens(origin: String)
    }

    /** An Ingress path together with the session id that authorizes it. */
    internal data class IngressSession(val ingressPath: String, val session: String) {
        /**
         * Hides both fields so logging an IngressSession never prints the path or the session id.
         */
        override fun toString(): String = "IngressSession(<hidden>)"
    }

    private data class State(
        val slug: String,
        val session: IngressSession,
        val createdAtMs: Long,
        val lastUsedMs: Long,
    )

    /**
     * Current session per origin, with the slug it was created for; lastUsedMs moves forward on
     * each successful reuse.
     */
    private val states = ConcurrentHashMap<String, State>()
    /**
     * Time of the last failed establishment per origin; remember clears it on success, and
     * sessionFor checks it against FAILURE_COOLDOWN_MS.
     */
    private val lastFailureMs = ConcurrentHashMap<String, Long>()
    /**
     * Only replaceAfterRejection reads or writes this, to space rejection-driven renewals per
     * origin.
     */
    private val lastRejectionRenewalMs = ConcurrentHashMap<String, Long>()
    /**
     * One monitor per origin, created on first use, so concurrent callers for one origin do not
     * each open a session.
     */
    private val locks = ConcurrentHashMap<String, Any>()

    fun hasCredentials(origin: String): Boolean = tokens.tokens(origin) != null

    /** A cached session for this slug, or a freshly established one — never another slug's. */
    fun sessionFor(panel: HaPanelUrl): IngressSession? {
        // Fast path without the lock; a hit only bumps lastUsedMs inside computeIfPresent.
        reuse(panel)?.let { return it }

        synchronized(locks.getOrPut(panel.origin) { Any() }) {
            // Checks again after taking the lock, because another thread may have established a
            // session while this one waited.
            reuse(panel)?.let { return it }

            val lastFailure = lastFailureMs[panel.origin]
            // Example: a failure at t=100000 and a call at t=120000 gives 20000 < 30000, so it
            // returns null without contacting Home Assistant; at t=130000 it proceeds.
            if (lastFailure != null && clock() - lastFailure < FAILURE_COOLDOWN_MS) return null

            return establish(panel).also { established ->
                if (established == null) lastFailureMs[panel.origin] = clock()
            }
        }
    }

    /**
     * Replaces a session Core just rejected, at most once per origin per renewal window.
     *
     * If another caller already replaced the failed session, the current one is reused.
     * Returns null while the stored session is still fresh or the renewal window has not passed.
     */
    fun replaceAfterRejection(panel: HaPanelUrl, failed: IngressSession): IngressSession? {
        synchronized(locks.getOrPut(panel.origin) { Any() }) {
            val now = clock()
            // A stored session that differs from the failed one means another caller already
            // replaced it; reuse still checks the slug and the idle age, so this can return null.
            states[panel.origin]?.let { state ->
                if (state.session != failed) return reuse(panel)
            }

            // A session established moments ago is not replaced again.
            val established = states[panel.origin]
            // Example: a session created at t=0 and rejected at t=20000 gives 20000 < 30000, so
            // null is returned and the session stays stored.
            if (established != null && now - established.createdAtMs < FRESH_SESSION_MS) return null

            val lastRenewal = lastRejectionRenewalMs[panel.origin]
            // Example: a renewal at t=0 and another rejection at t=90000 gives 90000 < 120000, so
            // null is returned.
            if (lastRenewal != null && now - lastRenewal < REJECTION_RENEWAL_MS) return null

            // Stamped before establishing, so a failed renewal still counts toward the window.
            lastRejectionRenewalMs[panel.origin] = now
            // Removed first, so if establishing fails the origin has no session, and sessionFor
            // then hits the failure cooldown.
            states.remove(panel.origin)
            return establish(panel).also { fresh ->
                if (fresh == null) lastFailureMs[panel.origin] = now
            }
        }
    }

    private fun reuse(panel: HaPanelUrl): IngressSession? {
        val now = clock()
        var reused: IngressSession? = null

        // computeIfPresent makes the check and the bump atomic for the key; returning the state
        // unchanged leaves a stale or other-slug entry for remember to overwrite.
        states.computeIfPresent(panel.origin) { _, state ->
            if (state.slug != panel.slug || now - state.lastUsedMs >= SESSION_REUSE_MS) {
                state
            } else {
                reused = state.session
                state.copy(lastUsedMs = now)
            }
        }

        return reused
    }

    private fun establish(panel: HaPanelUrl): IngressSession? {
        val outcome = attempt(panel, forceRefresh = false)
        // Only RetryWithFreshToken leads to a second attempt; a Done outcome, with or without a
        // session, is returned as it is.
        if (outcome !is Attempt.RetryWithFreshToken) {
            return (outcome as? Attempt.Done)?.session
        }
        return (attempt(panel, forceRefresh = true) as? Attempt.Done)?.session
    }

    /**
     * `forceRefresh` is false only for the first attempt, so a rejection from a cached
     * token is retried exactly once with a fresh one, never in a loop.
     */
    private fun attempt(panel: HaPanelUrl, forceRefresh: Boolean): Attempt {
        // Missing tokens or a failed refresh end the attempt with no session and no retry.
        val access = accessToken(panel.origin, forceRefresh) ?: return Attempt.Done(null)
        val result = webSocketClientFor(panel.origin).createSession(panel.origin, access.value, panel.slug, needIngressPath = true)
        return when (result) {
            is HaWebSocketClient.Result.Success -> Attempt.Done(remember(panel, result))
            HaWebSocketClient.Result.AuthInvalid -> {
                // A token that was just refreshed, or any token on the forced attempt, ends with
                // null instead of a retry.
                if (access.cached && !forceRefresh) {
                    Attempt.RetryWithFreshToken
                } else {
                    Log.w(TAG, "Home Assistant rejected the access token for ${panel.origin}")
                    Attempt.Done(null)
                }
            }
            is HaWebSocketClient.Result.Failed -> {
                Log.w(TAG, "Ingress session for ${panel.origin} failed: ${result.reason}")
                Attempt.Done(null)
            }
        }
    }

    private sealed interface Attempt {
        data class Done(val session: IngressSession?) : Attempt
        data object RetryWithFreshToken : Attempt
    }

    private fun remember(panel: HaPanelUrl, result: HaWebSocketClient.Result.Success): IngressSession? {
        // A success without an ingress path stores nothing; it becomes Done(null), so establish
        // does not retry.
        val ingressPath = result.ingressPath ?: return null
        val session = IngressSession(ingressPath, result.session)
        val now = clock()
        // Overwrites any earlier state for the origin, including one made for another slug.
        states[panel.origin] = State(panel.slug, session, createdAtMs = now, lastUsedMs = now)
        lastFailureMs.remove(panel.origin)
        Log.d(TAG, "Ingress session ready for ${panel.origin}/${panel.slug}")
        return session
    }

    private data class AccessToken(val value: String, val cached: Boolean)

    /**
     * `cached` records whether the token came from the store rather than a refresh; only
     * a cached token is retried with a fresh one after a rejection.
     */
    private fun accessToken(origin: String, forceRefresh: Boolean): AccessToken? {
        val current = tokens.tokens(origin) ?: return null
        val cached = current.accessToken

        // Example: with an expiry at 1000000 and now=950000, 50000 is not above 60000, so the
        // token is refreshed first.
        val fresh =
            !forceRefresh && cached != null &&
                current.accessTokenExpiresAtMs - clock() > EXPIRY_MARGIN_MS
        if (fresh) return AccessToken(cached, cached = true)

        // The refresh is given the whole stored HaTokens record.
        return when (val refreshed = authClientFor(origin).refresh(current)) {
            is HaAuthClient.Result.Success -> {
                // The access token and its expiry are saved together.
                tokens.save(
                    current.copy(
                        accessToken = refreshed.accessToken,
                        accessTokenExpiresAtMs =
                            clock() + refreshed.expiresInSeconds * MILLIS_PER_SECOND,
                    ),
                )
                // The saved expiry is measured from now: expiresInSeconds=1800 stores now +
                // 1800000.
                AccessToken(refreshed.accessToken, cached = false)
            }
            HaAuthClient.Result.InvalidGrant -> {
                // The refresh token is no longer accepted, so the stored copy is deleted.
                Log.w(
                    TAG,
                    "Home Assistant revoked the refresh token for $origin; deleting the copy",
                )
                // After this, hasCredentials is false for the origin and every attempt returns
                // null until tokens are saved again.
                tokens.dropTokens(origin)
                null
            }
            is HaAuthClient.Result.Failed -> {
                Log.w(TAG, "Access token refresh for $origin failed: ${refreshed.reason}")
                null
            }
        }
    }

    companion object {
        private const val TAG = "HaIngressSessions"
        private const val MILLIS_PER_SECOND = 1_000L

        // A stored access token expiring within this margin is refreshed first.
        private const val EXPIRY_MARGIN_MS = 60_000L

        // How long an idle session id for the same panel is reused before a new one is established.
        const val SESSION_REUSE_MS = 12L * 60_000L

        /** Floor between renewals after a rejected session. */
        const val REJECTION_RENEWAL_MS = 2L * 60_000L

        /** A session younger than this is not replaced after a rejection. */
        const val FRESH_SESSION_MS = 30_000L

        /** Back-off after a failed attempt to establish a session. */
        const val FAILURE_COOLDOWN_MS = 30_000L
    }
}
