package com.solbenor.android.ui.customer

import androidx.lifecycle.ViewModel
import com.solbenor.android.data.network.SessionKind
import com.solbenor.android.data.network.TokenManager
import com.solbenor.android.i18n.I18n
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * App-wide session state: the customer token and the customer's name. Exposes the [I18n] for
 * localised text.
 */
@HiltViewModel
class SessionViewModel @Inject constructor(
    private val tokens: TokenManager,
    val i18n: I18n,
    private val json: Json,
) : ViewModel() {
    val customerToken: StateFlow<String?> = tokens.customerToken

    /** The logged-in customer's display name from the stored session JSON, or empty if unknown. */
    fun customerName(): String = tokens.customerJson()?.let {
        // A malformed session, a non-object root or a missing or null name all yield empty rather
        // than throwing.
        runCatching { json.parseToJsonElement(it).jsonObject["name"]?.jsonPrimitive?.contentOrNull }.getOrNull()
    } ?: ""

    /**
     * Clears only the customer session kind.
     */
    fun logoutCustomer() = tokens.clearSession(SessionKind.CUSTOMER)
}
