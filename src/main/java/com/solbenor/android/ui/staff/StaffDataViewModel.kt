/*
 * Backs staff screens with a JSON read state, a busy flag and one-shot toast messages, all exposed
 * as StateFlows over StaffRepository. load fetches a path into state and remembers the path and
 * params so reload can repeat it as a refresh. Write calls go through act, which sets busy,
 * unwraps a Result, reloads the last path if asked and passes the response on or reports the error
 * message. The suspend helpers call the repository directly and either throw or hand failures to a
 * callback instead of touching state.
 */
package com.solbenor.android.ui.staff

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solbenor.android.data.repository.StaffRepository
import com.solbenor.android.data.repository.StaffSessionUser
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.jsonOf
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class StaffDataViewModel @Inject constructor(
    val repo: StaffRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(StaffData())
    val state: StateFlow<StaffData> = _state

    private val _busy = MutableStateFlow(false)
    /** True while an action is running. */
    val busy: StateFlow<Boolean> = _busy

    private val _message = MutableStateFlow<String?>(null)
    /** One-shot human message (toast); cleared via [messageShown]. */
    val message: StateFlow<String?> = _message

    private var lastPath = ""
    private var lastParams: Map<String, String?> = emptyMap()
    private var loadJob: Job? = null

    val user: StaffSessionUser? get() = repo.currentUser()
    @JvmName("userNow") fun getUser() = user
    val api get() = repo
    val store get() = repo.staffToken

    fun load(path: String, params: Map<String, String?> = emptyMap(), refresh: Boolean = false) {
        lastPath = path; lastParams = params
        // The loading flag is set only for a first, non-refresh fetch with no data yet; for
        // example, refresh=true with data already shown gives loading=false and refreshing=true,
        // so the old data stays visible.
        _state.value = _state.value.copy(loading = !refresh && _state.value.data == null, refreshing = refresh, error = null)
        // Cancelling the previous job keeps a slower earlier request from overwriting the result
        // of this one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // ensureActive throws if this job was cancelled while get was suspended, so a
            // superseded load never writes state; success replaces the whole state, which also
            // clears refreshing and error.
            repo.get(path, params).also { ensureActive() }
                .onSuccess { _state.value = StaffData(loading = false, data = it) }
                .onFailure { _state.value = _state.value.copy(loading = false, refreshing = false, error = it.message ?: "Something went wrong.") }
        }
    }

    /**
     * Does nothing until some load has set lastPath.
     */
    fun reload() { if (lastPath.isNotEmpty()) load(lastPath, lastParams, refresh = true) }
    fun refresh() = reload()

    fun messageShown() { _message.value = null }
    fun toast(msg: String) { _message.value = msg }

    /**
     * Run a write action. The request comes as [call]/[block]/[request] or the trailing [action]
     * (a Result, a JsonElement or nothing); on success we reload (unless [reload] is false) and
     * pass the response to [onDone] (also named onSuccess/success); on failure the error message
     * goes to [onError], by default the toast.
     */
    fun act(
        reload: Boolean = true, onDone: (JsonElement) -> Unit = {}, call: (suspend StaffRepository.() -> Any?)? = null,
        onSuccess: (JsonElement) -> Unit = onDone, success: (JsonElement) -> Unit = onSuccess, onError: (String) -> Unit = ::toast,
        block: (suspend StaffRepository.() -> Any?)? = call, request: (suspend StaffRepository.() -> Any?)? = block,
        action: suspend StaffRepository.(StaffRepository) -> Any? = { request!!(it) },
    ) {
        // Busy is raised before the coroutine starts, so the UI sees it at once.
        _busy.value = true
        viewModelScope.launch {
            // The request lambdas fall through call, block and request into action; a returned
            // Result is unwrapped with getOrThrow so its failure reaches onFailure like a thrown
            // error.
            runCatching { action(repo, repo).let { if (it is Result<*>) it.getOrThrow() else it } }
                .onSuccess {
                    // This repeats the last load as a refresh, so the current data stays shown
                    // while it runs.
                    if (reload) { reload() }
                    // Results that are not JSON, such as Unit, are passed on as JsonNull.
                    success(it as? JsonElement ?: JsonNull)
                }
                .onFailure { onError(it.message ?: "Something went wrong.") }
            // Cleared after either outcome.
            _busy.value = false
        }
    }

    /** [method] PUT/DELETE/POST on [endpoint]; [onDone] runs on success. */
    fun mutate(method: String, endpoint: String, body: JsonElement = JsonObject(emptyMap()), onDone: () -> Unit = {}) =
        act(false, { onDone() }) { when (method) { "PUT" -> put(endpoint, body); "DELETE" -> delete(endpoint); else -> post(endpoint, body) } }

    /** POSTs [body] to [path]; shows [toast] and reloads when [refresh] on success. */
    fun mutate(path: String, body: Map<String, Any?>, toast: String? = null, refresh: Boolean = false) =
        act(refresh, { toast?.let { m -> this.toast(m) } }) { post(path, jsonOf(*body.toList().toTypedArray())) }

    /**
     * Does not reload; failures still go to the default toast.
     */
    fun save(path: String, body: Map<String, Any?>) = act(false) { post(path, jsonOf(*body.toList().toTypedArray())) }

    /**
     * A successful response that is not a JSON array is reported as an empty list with no error.
     */
    suspend fun searchCustomers(q: String, done: (List<JsonElement>, String?) -> Unit) {
        repo.get("customer-crm/customers", mapOf("search" to q))
            .onSuccess { done(it as? JsonArray ?: emptyList(), null) }.onFailure { done(emptyList(), it.message) }
    }

    /** Reads a policy copy: the extracted fields as text, plus its otherDetails label/value pairs. */
    suspend fun readPolicyFile(dataUri: String): Pair<Map<String, String>, List<Pair<String, String>>> {
        // getOrThrow propagates a request failure to the caller instead of setting a message.
        val o = repo.post("insurance-policies/extract-from-copy", jsonOf("policyCopyUrl" to dataUri)).getOrThrow()
        // Keeps only non-null primitive fields as their text; for example {"a":1,"b":null,"c":{}}
        // becomes {"a":"1"}.
        val values = (o as? JsonObject ?: JsonObject(emptyMap())).mapNotNull { (k, v) -> (v as? JsonPrimitive)?.takeIf { v !is JsonNull }?.let { k to it.content } }.toMap()
        return values to parseExtra(o.arr("otherDetails").toString())
    }

    /**
     * Throws on failure and changes no state here, so the caller must handle errors and refresh.
     */
    suspend fun setPermissionOverride(role: String, code: String, allowed: Boolean) {
        repo.post("permissions/toggle", jsonOf("role" to role, "permissionCode" to code, "allowed" to allowed)).getOrThrow()
    }

    /**
     * Uses act's defaults, so on success the last loaded path is reloaded and errors are toasted.
     */
    fun markUsedCarPaid(id: String, paid: Boolean) = act { put("used-cars/$id/fee", jsonOf("paid" to paid)) }

    fun reviewUsedCar(id: String, approve: Boolean, notes: String?) =
        act { put("used-cars/$id/review", jsonOf("status" to if (approve) "APPROVED" else "REJECTED", "reviewNotes" to notes)) }

    /**
     * Sends the PUT with no body, then reloads like the other used-car actions.
     */
    fun markUsedCarSold(id: String) = act { put("used-cars/$id/sold") }
}
