/*
 * Loads a repository list of the chosen kind into an observable state and uploads documents,
 * reloading the documents list after a successful upload. Each call updates its flows at once,
 * then runs the repository call in viewModelScope and writes the result back. Upload progress and
 * one-off messages have their own flows.
 */
package com.solbenor.android.ui.customer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solbenor.android.data.repository.CustomerRepository
import com.solbenor.android.data.repository.PortalList
import com.solbenor.android.data.state.BrowseState
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PortalListViewModel @Inject constructor(
    private val repo: CustomerRepository,
    val browse: BrowseState,
) : ViewModel() {

    private val _state = MutableStateFlow(PortalListState())
    val state: StateFlow<PortalListState> = _state

    // ── Document upload ─────────────
    private val _uploadingType = MutableStateFlow<String?>(null)
    /**
     * Type of the document being uploaded, or null when idle.
     */
    val uploadingType: StateFlow<String?> = _uploadingType

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message
    /**
     * The UI calls this once it has shown a message, so the same text is not shown again.
     */
    fun messageShown() { _message.value = null }

    /** Upload one document; refresh the list on success. */
    fun uploadDocument(documentType: String, dataUri: String) {
        _uploadingType.value = documentType
        viewModelScope.launch {
            repo.uploadDocument(documentType, dataUri).fold(
                onSuccess = {
                    load(PortalList.DOCUMENTS, refresh = true)
                },
                onFailure = { _message.value = it.message ?: "Something went wrong." },
            )
            // Runs after either outcome; a successful reload is only launched here, so this clears
            // before the new list arrives.
            _uploadingType.value = null
        }
    }

    fun load(kind: PortalList, refresh: Boolean = false) {
        // With refresh set, the current items stay visible and only the refreshing flag is raised;
        // either way, the old error is cleared.
        _state.value = _state.value.copy(
            loading = !refresh, refreshing = refresh, error = null,
        )
        viewModelScope.launch {
            // Success replaces the whole state and drops any error; failure keeps the previous
            // items and stores the exception message, which may be null.
            repo.list(kind).fold(
                onSuccess = { items ->
                    _state.value = PortalListState(
                        loading = false, refreshing = false, items = items,
                    )
                },
                onFailure = { e ->
                    _state.value = _state.value.copy(
                        loading = false, refreshing = false, error = e.message,
                    )
                },
            )
        }
    }
}
