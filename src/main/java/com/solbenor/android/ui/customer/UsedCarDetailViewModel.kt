/*
 * Loads one used car, using the id from saved navigation state, and exposes the outcome as a state
 * flow; construction starts the first load, and calling load again retries.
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

class UsedCarDetailViewModel @Inject constructor(
    private val repo: CustomerRepository,
    savedState: SavedStateHandle,
) : ViewModel() {

    /**
     * A missing id becomes an empty string and is still sent to the repository.
     */
    private val id: String = savedState["id"] ?: ""

    private val _state = MutableStateFlow(UsedCarDetailState())
    val state: StateFlow<UsedCarDetailState> = _state

    init { load() }

    fun load() {
        // Resets to loading first, so any earlier error or data is cleared before the new request.
        _state.value = UsedCarDetailState(loading = true)
        viewModelScope.launch {
            repo.usedCar(id)
                .onSuccess { data -> _state.value = UsedCarDetailState(loading = false, data = data) }
                .onFailure { e -> _state.value = UsedCarDetailState(loading = false, error = e.message) }
        }
    }
}
