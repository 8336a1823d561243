/*
 * Loads one enquiry, chosen by the "id" navigation argument, as soon as the view model is created.
 * The state starts as loading, then the repository result replaces it once with either the data or
 * an error.
 */
package com.solbenor.android.ui.customer

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solbenor.android.data.repository.CustomerRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LeadDetailViewModel @Inject constructor(
    private val repo: CustomerRepository, savedState: SavedStateHandle,
) : ViewModel() {
    /**
     * A missing argument becomes an empty id, which is still passed to the repository.
     */
    private val id: String = savedState["id"] ?: ""
    private val _state = MutableStateFlow(LeadState())
    val state: StateFlow<LeadState> = _state
    init {
        viewModelScope.launch {
            repo.lead(id)
                .onSuccess { _state.value = LeadState(loading = false, data = it) }
                .onFailure { _state.value = LeadState(loading = false, error = it.message ?: "Unable to load this enquiry.") }
        }
    }
}
