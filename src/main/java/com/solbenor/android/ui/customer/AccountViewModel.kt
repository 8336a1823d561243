/*
 * Reads the signed-in customer and staff sessions held by TokenManager. The two token flows pass
 * straight through, while the stored profile JSON is parsed again on every call into a SessionUser
 * or a staff id. Logout clears one session kind at a time.
 */
package com.solbenor.android.ui.customer

import androidx.lifecycle.ViewModel
import com.solbenor.android.data.network.SessionKind
import com.solbenor.android.data.network.TokenManager
import com.solbenor.android.data.state.BrowseState
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class AccountViewModel @Inject constructor(
    private val tokens: TokenManager,
    private val json: Json,
    val browse: BrowseState,
) : ViewModel() {

    val customerToken: StateFlow<String?> = tokens.customerToken
    val staffToken: StateFlow<String?> = tokens.staffToken

    /**
     * Returns null when nothing is stored, when the text is not valid JSON, or when it is not a
     * JSON object; runCatching swallows the parse error.
     */
    private fun parse(raw: String?): JsonObject? =
        raw?.let { runCatching { json.parseToJsonElement(it).jsonObject }.getOrNull() }

    /** Customer profile stored with the signed-in session. */
    fun customer(): SessionUser? = parse(tokens.customerJson())?.let {
        SessionUser(
            it["name"]?.jsonPrimitive?.contentOrNull.orEmpty(),
            it["mobile"]?.jsonPrimitive?.contentOrNull.orEmpty(),
        )
    }

    /** Staff profile stored with the signed-in session. */
    fun staff(): SessionUser? = parse(tokens.staffJson())?.let {
        SessionUser(
            it["name"]?.jsonPrimitive?.contentOrNull.orEmpty(),
            it["role"]?.jsonPrimitive?.contentOrNull.orEmpty(),
        )
    }

    /**
     * Returns an empty string, not null, when there is no staff profile or the profile has no id.
     */
    fun staffId(): String = parse(tokens.staffJson())?.get("id")?.jsonPrimitive?.contentOrNull.orEmpty()

    fun logoutCustomer() = tokens.clearSession(SessionKind.CUSTOMER)
    fun logoutStaff() = tokens.clearSession(SessionKind.STAFF)
}
