/*
 * Loads model details for a list of compared items and publishes them through one state flow. load
 * fetches every item's detail concurrently in the view model scope, then replaces the state with a
 * map keyed by modelSlug. A failed fetch is turned into null and left out of that map, so the
 * screen only sees models that loaded.
 */
package com.solbenor.android.ui.customer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solbenor.android.data.model.CompareItem
import com.solbenor.android.data.repository.CatalogueRepository
import com.solbenor.android.data.state.BrowseState
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CompareViewModel @Inject constructor(
    private val repo: CatalogueRepository,
    val browse: BrowseState,
) : ViewModel() {
    private val _state = MutableStateFlow(CompareUiState())
    val state: StateFlow<CompareUiState> = _state

    fun load(items: List<CompareItem>) {
        if (items.isEmpty()) {
            _state.value = CompareUiState(loading = false)
            return
        }
        viewModelScope.launch {
            // copy keeps any earlier details in place while the new fetches run.
            _state.value = _state.value.copy(loading = true)
            // Fire the per-item detail fetches in parallel, then index results by modelSlug.
            val results = items.map { item ->
                async { item.modelSlug to runCatching { repo.modelDetail(item.brandSlug, item.modelSlug) }.getOrNull() }
            }.awaitAll()
            // toMap keeps the last pair for a repeated slug, so two items with modelSlug "x" yield
            // one entry.
            _state.value = CompareUiState(loading = false, details = results.mapNotNull { (k, v) -> v?.let { k to it } }.toMap())
        }
    }
}
