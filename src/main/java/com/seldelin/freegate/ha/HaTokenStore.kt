package com.seldelin.freegate.ha

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Persists [HaTokens] per Home Assistant origin in an [EncryptedSharedPreferences]
 * file separate from the main prefs, so the refresh token is encrypted at rest
 * (Keystore-backed AES-256-SIV keys / AES-256-GCM values) and is never logged.
 *
 * Reads are cached in memory, misses included.
 *
 * A store that cannot be opened degrades to "no tokens" instead of failing.
 */
class HaTokenStore private constructor(context: Context) {

    private val prefs: SharedPreferences? = openPrefs(context.applicationContext)
    private val cache = ConcurrentHashMap<String, Any>()

    /** Tokens stored for [origin], or null. */
    fun get(origin: String): HaTokens? {
        cache[origin]?.let {
            return if (it is HaTokens) it else null
        }
        val parsed = HaTokens.parse(prefs?.getString(key(origin), null))
        cache[origin] = parsed ?: NONE
        return parsed
    }

    /**
     * Store [tokens] under their own origin. Returns true only when the stored
     * record changed; storing an equal record writes nothing and returns false.
     */
    fun put(tokens: HaTokens): Boolean {
        val prefs = this.prefs ?: return false
        val origin = HaPanelUrl.originOf(tokens.hassUrl) ?: return false
        if (get(origin) == tokens) return false
        prefs.edit().putString(key(origin), tokens.toJson()).apply()
        cache[origin] = tokens
        return true
    }

    /** Drop any tokens stored for [origin]. */
    fun remove(origin: String) {
        prefs?.edit()?.remove(key(origin))?.apply()
        cache[origin] = NONE
    }

    /**
     * Remove the stored tokens of every origin not in [keepOrigins]; entries
     * that are not tokens stay. Returns the number of removed entries.
     */
    private fun retainOnly(keepOrigins: Set<String>): Int {
        val prefs = this.prefs ?: return 0

        val stale = staleKeys(prefs.all.keys, keepOrigins)
        if (stale.isEmpty()) return 0
        prefs.edit().also { editor -> stale.forEach(editor::remove) }.apply()
        stale.forEach { cache[it.removePrefix(KEY_PREFIX)] = NONE }
        Log.d(TAG, "Removed Home Assistant tokens of ${stale.size} origin(s) no server uses")
        return stale.size
    }

    /** This store as a [HaIngressSessions.TokenSource]. */
    internal fun asTokenSource(): HaIngressSessions.TokenSource = object : HaIngressSessions.TokenSource {
        override fun tokens(origin: String) = get(origin)
        override fun save(tokens: HaTokens) { put(tokens) }
        override fun dropTokens(origin: String) = remove(origin)
    }

    private fun key(origin: String) = KEY_PREFIX + origin

    companion object {
        private const val TAG = "HaTokenStore"
        private const val PREFS_FILE = "ha_tokens"
        private const val KEY_PREFIX = "tokens:"

        @Volatile private var instance: HaTokenStore? = null

        /** Sentinel cached for "stored value is absent or unparseable". */
        private val NONE = Any()

        fun getInstance(context: Context): HaTokenStore =
            instance ?: synchronized(this) {
                instance ?: HaTokenStore(context).also { instance = it }
            }

        /**
         * Drop stored Home Assistant tokens for every origin that none of
         * [serverUrls] uses.
         *
         * Does nothing when the store file does not exist, so no store is
         * created just to prune it.
         */
        fun prune(context: Context, serverUrls: Collection<String>) {
            if (!exists(context)) return
            val keep = serverUrls
                .mapNotNull { HaPanelUrl.parse(it)?.origin }
                .toSet()
            getInstance(context).retainOnly(keep)
        }

        /** Stored keys restricted to token entries whose origin is not in [keepOrigins]. */
        internal fun staleKeys(keys: Collection<String>, keepOrigins: Set<String>): List<String> =
            keys.filter { it.startsWith(KEY_PREFIX) && it.removePrefix(KEY_PREFIX) !in keepOrigins }

        /** True if the encrypted store file exists on disk (never touches the Keystore). */
        fun exists(context: Context): Boolean =
            File(context.applicationInfo.dataDir, "shared_prefs/$PREFS_FILE.xml").exists()

        private fun openPrefs(context: Context): SharedPreferences? = try {
            EncryptedSharedPreferences.create(
                context,
                PREFS_FILE,
                MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        } catch (e: Exception) {
            // Log the message only, not the exception.
            Log.e(TAG, "Encrypted prefs unavailable, Home Assistant tokens will not be stored: ${e.message}")
            null
        }
    }
}
