/*
 * Stores a local PIN as a salted SHA-256 digest in encrypted preferences, with the salt and hash
 * both Base64-encoded. setPin writes both in one edit, verify recomputes the hash from the stored
 * salt, and clear removes both. hasPin, verify and clear swallow exceptions.
 */
package com.solbenor.android.ui.applock

import android.content.Context
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import java.security.SecureRandom
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Local app-lock PIN, stored hashed (salted SHA-256) in [EncryptedSharedPreferences]
 * under the Android Keystore-backed master key.
 */
@Singleton
class AppLockStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Created lazily, so the master key and file are first touched on the first call rather than
     * at injection.
     */
    private val prefs by lazy {
        EncryptedSharedPreferences.create(
            context,
            "mk_app_lock",
            MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    fun hasPin(): Boolean = runCatching { prefs.getString(KEY_HASH, null) != null }.getOrDefault(false)

    fun setPin(pin: String) {
        // A fresh random 16-byte salt on each call means setting the same PIN twice stores
        // different hashes.
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        prefs.edit()
            .putString(KEY_SALT, Base64.encodeToString(salt, Base64.NO_WRAP))
            .putString(KEY_HASH, hash(pin, salt))
            .apply()
    }

    fun verify(pin: String): Boolean = runCatching {
        val saltB64 = prefs.getString(KEY_SALT, null) ?: return false
        val saved = prefs.getString(KEY_HASH, null) ?: return false
        // Compares the Base64 strings, and a missing salt or hash returns false straight from
        // verify.
        saved == hash(pin, Base64.decode(saltB64, Base64.NO_WRAP))
    }.getOrDefault(false)

    fun clear() {
        runCatching { prefs.edit().remove(KEY_HASH).remove(KEY_SALT).apply() }
    }

    private fun hash(pin: String, salt: ByteArray): String {
        // The digest covers the salt bytes followed by the PIN's UTF-8 bytes.
        val digest = MessageDigest.getInstance("SHA-256").digest(salt + pin.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(digest, Base64.NO_WRAP)
    }

    private companion object {
        const val KEY_HASH = "hash"
        const val KEY_SALT = "salt"
    }
}
