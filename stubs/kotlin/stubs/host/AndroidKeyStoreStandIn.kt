// Stands in for the device keystore ("AndroidKeyStore", absent under Robolectric) that MasterKey / EncryptedSharedPreferences use.
package stubs.host

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object AndroidKeyStoreStandIn {
    /**
     * Keys live only in this map for as long as the process runs, unlike the device keystore,
     * which keeps them across app restarts.
     */
    private val keys = ConcurrentHashMap<String, SecretKey>()

    /** Adds the provider once; later calls do nothing. */
    @Synchronized
    fun install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(KeystoreProvider())
    }

    class KeystoreProvider : Provider("AndroidKeyStore", "1.0", "In-memory stand-in for the Android keystore") {
        init {
            putService(object : Service(this, "KeyStore", "AndroidKeyStore", MemoryKeyStore::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = MemoryKeyStore()
            })
            putService(object : Service(this, "KeyGenerator", "AES", AesKeyGenerator::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = AesKeyGenerator()
            })
        }
    }

    /** Keys by alias, in memory; no certificates. */
    class MemoryKeyStore : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * Gives the current time on every call, whereas the Android keystore returns the time the
         * key was created.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (keys.containsKey(alias)) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as? SecretKey ?: throw java.security.KeyStoreException("Only secret keys are kept")
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) { keys[alias] = SecretKeySpec(key, "AES") }
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw java.security.KeyStoreException("Certificates are not kept")
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    /** AES key generator taking a KeyGenParameterSpec: the key is stored under the spec's alias. */
    class AesKeyGenerator : KeyGeneratorSpi() {
        private var alias: String? = null
        private var bits = 256
        private var random = SecureRandom()

        override fun engineInit(random: SecureRandom?) { random?.let { this.random = it } }
        override fun engineInit(keysize: Int, random: SecureRandom?) { bits = keysize; engineInit(random) }
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            val spec = params as? KeyGenParameterSpec ?: throw java.security.InvalidAlgorithmParameterException("KeyGenParameterSpec required")
            alias = spec.keystoreAlias
            if (spec.keySize > 0) bits = spec.keySize
            engineInit(random)
        }
        override fun engineGenerateKey(): SecretKey {
            // Unlike keys made by the Android keystore, these key bytes can be read through
            // getEncoded, and the spec's purposes, block modes and padding are not enforced.
            val key = SecretKeySpec(ByteArray(bits / 8).also(random::nextBytes), "AES")
            alias?.let { keys[it] = key }
            return key
        }
    }
}
