/*
 * Fetches the cases for a language and splits the response into active and history lists, held in
 * one state flow. The injected browse state is exposed unchanged for the screen. Each load call
 * starts a separate fetch, and the state is replaced by whichever request finishes last.
 */
package com.solbenor.android.ui.customer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.repository.CustomerRepository
import com.solbenor.android.data.state.BrowseState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Backs the cases list. Exposes [browse] alongside the active and history case lists.
 */
@HiltViewModel
class CasesViewModel @Inject constructor(
    private val repo: CustomerRepository,
    val browse: BrowseState,
) : ViewModel() {

    private val _state = MutableStateFlow(CasesState())
    val state: StateFlow<CasesState> = _state

    fun load(lang: String) {
        // Copying keeps the current lists visible while the loading flag is set.
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            repo.cases(lang).onSuccess {
                // The lists are read from the response's active and history keys, while any
                // failure replaces the whole state and drops the lists.
                _state.value = CasesState(
                    false,
                    null,
                    it.arr("active"),
                    it.arr("history"),
                )
            }.onFailure { _state.value = CasesState(false, it.message ?: "Unable to load your enquiries.") }
        }
    }
}
