/*
 * Stores the customer and staff sessions, each a bearer token plus user JSON, in encrypted
 * preferences. Each token is also mirrored in a StateFlow so observers see logins and logouts.
 * Both flows are seeded from disk when the singleton is built, which restores saved sessions.
 * Setters and clearSession write preferences first, then update the flow. The user JSON has no
 * flow and is read from disk on demand.
 */
package com.solbenor.android.data.network

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Two independent sessions - customer and staff - each stored in its own
 * slot under EncryptedSharedPreferences (AES-256-GCM master key).
 * The two slots can be logged in, logged out and restored independently.
 */
@Singleton
class TokenManager @Inject constructor(@ApplicationContext context: Context) {

    private val prefs: SharedPreferences = run {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            "mk_finance_secure_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /**
     * Read only once, at construction; edits made to these preferences from anywhere other than
     * this class's methods never reach the flow.
     */
    private val _customerToken = MutableStateFlow(prefs.getString(KEY_CUSTOMER_TOKEN, null))
    val customerToken: StateFlow<String?> = _customerToken

    private val _staffToken = MutableStateFlow(prefs.getString(KEY_STAFF_TOKEN, null))
    val staffToken: StateFlow<String?> = _staffToken

    /**
     * Answers from the in-memory flows, not disk, so it matches what collectors last received.
     */
    fun tokenFor(kind: SessionKind): String? = when (kind) {
        SessionKind.CUSTOMER -> _customerToken.value
        SessionKind.STAFF -> _staffToken.value
    }

    fun setCustomerSession(token: String, customerJson: String) {
        prefs.edit()
            .putString(KEY_CUSTOMER_TOKEN, token)
            .putString(KEY_CUSTOMER_USER, customerJson)
            .apply()
        // apply() persists asynchronously, but the flow changes immediately, so tokenFor returns
        // the new token at once.
        _customerToken.value = token
    }

    fun setStaffSession(token: String, userJson: String) {
        prefs.edit()
            .putString(KEY_STAFF_TOKEN, token)
            .putString(KEY_STAFF_USER, userJson)
            .apply()
        _staffToken.value = token
    }

    /**
     * Changes only the stored JSON; the token and its flow stay as they are, so collectors are not
     * notified.
     */
    fun updateCustomerJson(customerJson: String) {
        prefs.edit().putString(KEY_CUSTOMER_USER, customerJson).apply()
    }

    fun customerJson(): String? = prefs.getString(KEY_CUSTOMER_USER, null)

    fun staffJson(): String? = prefs.getString(KEY_STAFF_USER, null)

    fun clearSession(kind: SessionKind) {
        when (kind) {
            SessionKind.CUSTOMER -> {
                // Removes token and JSON in one edit so they are committed together; the staff
                // slot is untouched.
                prefs.edit().remove(KEY_CUSTOMER_TOKEN).remove(KEY_CUSTOMER_USER).apply()
                _customerToken.value = null
            }
            SessionKind.STAFF -> {
                prefs.edit().remove(KEY_STAFF_TOKEN).remove(KEY_STAFF_USER).apply()
                _staffToken.value = null
            }
        }
    }

    companion object {
        private const val KEY_CUSTOMER_TOKEN = "customer_token"
        private const val KEY_STAFF_TOKEN = "staff_token"
        private const val KEY_CUSTOMER_USER = "customer_user_json"
        private const val KEY_STAFF_USER = "staff_user_json"
    }
}
