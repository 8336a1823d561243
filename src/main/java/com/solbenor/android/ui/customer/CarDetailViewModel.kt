/*
 * Fetches one brand and model from CatalogueRepository as soon as the view model is created.
 * Loading, data and error are published through a single ModelDetailState flow, and each step
 * replaces the whole state.
 */
package com.solbenor.android.ui.customer

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solbenor.android.data.repository.CatalogueRepository
import com.solbenor.android.data.state.BrowseState
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CarDetailViewModel @Inject constructor(
    private val repo: CatalogueRepository,
    val browse: BrowseState,
    savedState: SavedStateHandle,
) : ViewModel() {

    /**
     * A missing navigation argument becomes an empty string and is still passed to the repository.
     */
    val brand: String = savedState.get<String>("brand").orEmpty()
    val model: String = savedState.get<String>("model").orEmpty()

    private val _state = MutableStateFlow(ModelDetailState())
    val state: StateFlow<ModelDetailState> = _state

    /**
     * This must stay below _state, because initializers run in declaration order and load() writes
     * to _state.
     */
    init { load() }

    fun load() {
        viewModelScope.launch {
            _state.value = ModelDetailState(loading = true)
            try {
                val variants = repo.modelDetail(brand, model)
                _state.value = ModelDetailState(loading = false, data = variants)
            } catch (e: Exception) {
                _state.value = ModelDetailState(
                    loading = false,
                    error = e.message ?: "Could not load this vehicle.",
                )
            }
        }
    }
}
