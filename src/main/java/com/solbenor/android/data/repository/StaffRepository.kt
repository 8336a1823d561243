/*
 * Wraps the staff API in untyped request helpers that strip leading slashes from paths, run each
 * call through backendCall and return the body parsed as a JsonElement. Session state lives in
 * TokenManager: the token is read through, logout clears the staff session, and currentUser
 * rebuilds the user from stored JSON.
 */
package com.solbenor.android.data.repository

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.network.ApiService
import com.solbenor.android.data.network.StaffApi
import com.solbenor.android.data.network.SessionKind
import com.solbenor.android.data.network.TokenManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.ResponseBody

/**
 * Generic staff-portal data layer: a single generic GET/POST/PUT/DELETE (parsed to
 * JsonElement) instead of a bespoke method per endpoint.
 */
@Singleton
class StaffRepository @Inject constructor(
    @StaffApi private val api: ApiService,
    private val tokens: TokenManager,
    private val json: Json,
) {
    val staffToken get() = tokens.staffToken

    fun logout() = tokens.clearSession(SessionKind.STAFF)

    fun currentUser(): StaffSessionUser? {
        val raw = tokens.staffJson() ?: return null
        // Stored text that fails to parse or is not a JSON object gives null; a missing id also
        // gives null, while a missing name or role becomes an empty string.
        val o = runCatching { json.parseToJsonElement(raw).jsonObject }.getOrNull() ?: return null
        return StaffSessionUser(
            o["id"]?.jsonPrimitive?.contentOrNull ?: return null,
            o["name"]?.jsonPrimitive?.contentOrNull.orEmpty(),
            o["role"]?.jsonPrimitive?.contentOrNull.orEmpty(),
        )
    }

    /**
     * The body is closed after reading. Blank text and invalid JSON both become JsonNull instead
     * of failing, so callers see the same result for either.
     */
    private fun parse(body: ResponseBody): JsonElement {
        val text = body.use { it.string() }
        return if (text.isBlank()) JsonNull
        else runCatching { json.parseToJsonElement(text) }.getOrDefault(JsonNull)
    }

    /**
     * Query entries with null or empty values are dropped, so id=7 and q="" sends only id=7; the
     * later !! therefore only sees non-null values.
     */
    suspend fun get(path: String, params: Map<String, String?> = emptyMap()): Result<JsonElement> =
        backendCall(json) { api.rawGet(path.trimStart('/'), params.filterValues { !it.isNullOrEmpty() }
            .mapValues { it.value!! })
            .let { parse(it) } }

    suspend fun post(path: String, body: JsonElement = JsonObject(emptyMap())): Result<JsonElement> =
        backendCall(json) { parse(api.rawPost(path.trimStart('/'), body)) }

    suspend fun put(path: String, body: JsonElement = JsonObject(emptyMap())): Result<JsonElement> =
        backendCall(json) { parse(api.rawPut(path.trimStart('/'), body)) }

    /**
     * The map is spread into jsonOf as key-value pairs to build the request body.
     */
    suspend fun patch(path: String, body: Map<String, Any?>): Result<JsonElement> =
        backendCall(json) { parse(api.rawPatch(path.trimStart('/'), jsonOf(*body.toList().toTypedArray()))) }

    /** PUT [collection]/[id]. */
    suspend fun update(collection: String, id: String, body: JsonElement) = put("$collection/$id", body)

    suspend fun delete(path: String): Result<JsonElement> =
        backendCall(json) { parse(api.rawDelete(path.trimStart('/'))) }

    suspend fun download(path: String): Result<Pair<ByteArray, String?>> = backendCall(json) {
        val body = api.rawGet(path.trimStart('/'), emptyMap())
        // The media type is rebuilt as type/subtype, which drops parameters such as charset; it is
        // null when the response declares no content type.
        body.use { it.bytes() to it.contentType()?.let { ct -> "${ct.type}/${ct.subtype}" } }
    }
}
