/*
 * Loads one case by id into a state flow and runs action replies and document uploads through a
 * shared send helper. The helper raises a busy flag, reloads the case on success and posts the
 * failure message to a toast flow. The screen is expected to call toastShown after displaying a
 * toast, which clears it.
 */
package com.solbenor.android.ui.customer

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solbenor.android.data.repository.CustomerRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonObject

/** Backs the case detail screen. The case id comes from the `id` saved-state argument. */
@HiltViewModel
class CaseDetailViewModel @Inject constructor(
    private val repo: CustomerRepository,
    savedState: SavedStateHandle,
) : ViewModel() {

    /**
     * When the argument is absent, the id is empty and is still passed to every repository call.
     */
    private val id: String = savedState["id"] ?: ""

    private val _state = MutableStateFlow(CaseDetailState())
    val state: StateFlow<CaseDetailState> = _state
    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy

    fun load(lang: String) {
        viewModelScope.launch {
            repo.case(id, lang).onSuccess { _state.value = CaseDetailState(false, data = it) }
                .onFailure {
                    // A failed reload keeps the case already on screen, and the error replaces
                    // state only when nothing has loaded yet.
                    if (_state.value.data == null) {
                        _state.value = CaseDetailState(false, it.message ?: "Unable to load this enquiry.")
                    }
                }
        }
    }

    fun respond(actionId: String, text: String, lang: String) {
        send(lang) { repo.respondToAction(actionId, text) }
    }

    fun upload(actionId: String, dataUri: String, lang: String) {
        send(lang) { repo.uploadActionDocument(actionId, dataUri) }
    }

    /** Runs an action call, reloading the case on success and showing a toast on failure. */
    private fun send(lang: String, call: suspend () -> Result<JsonObject>) {
        _busy.value = true
        viewModelScope.launch {
            call().onSuccess { load(lang) }
                .onFailure { _toast.value = it.message ?: "Please try again." }
            // Cleared after either outcome, but load starts its own coroutine, so busy can turn
            // false before the refreshed case arrives.
            _busy.value = false
        }
    }

    /**
     * Resetting to null lets an identical later message emit again, since a StateFlow ignores a
     * value equal to its current one.
     */
    fun toastShown() { _toast.value = null }
}
