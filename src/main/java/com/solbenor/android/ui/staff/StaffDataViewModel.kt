package com.solbenor.android.ui.staff

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solbenor.android.data.repository.StaffRepository
import com.solbenor.android.data.repository.StaffSessionUser
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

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
    private var lastParams: Map<String, String> = emptyMap()

    val user: StaffSessionUser? get() = repo.currentUser()

    fun load(path: String, params: Map<String, String> = emptyMap(), refresh: Boolean = false) {
        lastPath = path; lastParams = params
        // Spinner only on a first load with nothing shown yet; a refresh keeps the current data
        // visible and clears any old error.
        _state.value = _state.value.copy(loading = !refresh && _state.value.data == null, refreshing = refresh, error = null)
        viewModelScope.launch {
            // Success replaces the whole state, which also resets refreshing and error; failure
            // keeps the last data.
            repo.get(path, params)
                .onSuccess { _state.value = StaffData(loading = false, data = it) }
                .onFailure { _state.value = _state.value.copy(loading = false, refreshing = false, error = it.message ?: "Something went wrong.") }
        }
    }

    /**
     * Does nothing until load() has run once.
     */
    fun reload() { if (lastPath.isNotEmpty()) load(lastPath, lastParams, refresh = true) }

    fun messageShown() { _message.value = null }
    fun toast(msg: String) { _message.value = msg }

    /**
     * Run a write action. [call] returns the server response; on success we
     * reload (unless [reload] is false) and pass the response to [onDone];
     * on failure the error message is surfaced.
     */
    fun act(reload: Boolean = true, onDone: (JsonElement) -> Unit = {}, call: suspend (StaffRepository) -> Result<JsonElement>) {
        _busy.value = true
        viewModelScope.launch {
            call(repo)
                .onSuccess {
                    // reload() launches its own coroutine, so onDone runs without waiting for the
                    // refreshed data.
                    if (reload) { reload() }
                    onDone(it)
                }
                .onFailure { _message.value = it.message ?: "Something went wrong." }
            // Cleared after either outcome of a returned Result.
            _busy.value = false
        }
    }
}
