/*
 * Holds the TLS client certificate that the HTTP clients present, chosen from the Android key
 * chain by its alias in the connection settings. With no alias set no certificate is presented.
 */
package com.seldelin.freegate.utils

import android.content.Context
import android.security.KeyChain
import androidx.preference.PreferenceManager
import java.net.Socket
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate
import javax.net.ssl.KeyManager
import javax.net.ssl.X509KeyManager

class ClientCertManager private constructor(context: Context) {

    /** The application context, which the HTTP clients built with this manager also use. */
    internal val appContext: Context = context.applicationContext

    /** Key managers presenting the configured certificate, or null when none is configured. */
    fun keyManagers(): Array<KeyManager>? {
        val alias = PreferenceManager.getDefaultSharedPreferences(appContext)
            .getString(PREF_CLIENT_CERT_ALIAS, null)?.ifEmpty { null } ?: return null
        return arrayOf(KeyChainKeyManager(appContext, alias))
    }

    /** Answers every client-certificate request with the one key chain entry [alias]. */
    private class KeyChainKeyManager(private val context: Context, private val alias: String) : X509KeyManager {
        override fun chooseClientAlias(keyType: Array<String>?, issuers: Array<Principal>?, socket: Socket?) = alias
        override fun getCertificateChain(alias: String?): Array<X509Certificate>? =
            KeyChain.getCertificateChain(context, this.alias)
        override fun getPrivateKey(alias: String?): PrivateKey? = KeyChain.getPrivateKey(context, this.alias)
        override fun getClientAliases(keyType: String?, issuers: Array<Principal>?) = arrayOf(alias)
        override fun getServerAliases(keyType: String?, issuers: Array<Principal>?): Array<String>? = null
        override fun chooseServerAlias(keyType: String?, issuers: Array<Principal>?, socket: Socket?): String? = null
    }

    companion object {
        const val PREF_CLIENT_CERT_ALIAS = "client_cert_alias"

        /** Holds no state of its own: the alias is read from [context]'s settings on each use. */
        fun getInstance(context: Context): ClientCertManager = ClientCertManager(context)
    }
}
