/*
 * Holds the catalogue screen state in one StateFlow, filled first from the repository cache and
 * then from a network load started in init. refresh and retry each set their own flag, then run
 * the same private load, which rebuilds rows, sorted brand names and ordered categories or records
 * an error. imageOf reads the current rows, and compare toggles go to the shared BrowseState.
 */
package com.solbenor.android.ui.customer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solbenor.android.data.model.CATEGORY_ORDER
import com.solbenor.android.data.model.VehicleRow
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.flattenCatalogue
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.CatalogueRepository
import com.solbenor.android.data.state.BrowseState
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class CatalogueViewModel @Inject constructor(
    private val repo: CatalogueRepository,
    private val json: Json,
    val browse: BrowseState,
) : ViewModel() {

    private val _state = MutableStateFlow(CatalogueUiState())
    val state: StateFlow<CatalogueUiState> = _state

    init {
        viewModelScope.launch {
            // Serve the cache instantly (stale-while-revalidate)…
            repo.cachedRows()?.let { cached ->
                _state.update { it.copy(loading = false, rows = cached) }
            }
            // …then refresh from the network in the background.
            load(manual = false)
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // load clears refreshing on both success and failure, so the flag cannot stay set
            // after this call.
            _state.update { it.copy(refreshing = true) }
            load(manual = true)
        }
    }

    fun retry() {
        viewModelScope.launch {
            // Returns the screen to its initial loading state with no error before loading again.
            _state.update { it.copy(loading = true, error = null) }
            load(manual = true)
        }
    }

    /**
     * Null until rows exist or when no row matches both slugs; the first match wins.
     */
    fun imageOf(brandSlug: String, modelSlug: String): String? =
        _state.value.rows.firstOrNull { it.brandSlug == brandSlug && it.modelSlug == modelSlug }?.image

    // The catalogue carries no brand-level freshness, so only a row's own isLatest badges it.
    fun freshnessOf(brandSlug: String): Boolean = false

    fun toggleCompare(row: VehicleRow) = browse.toggleCompare(row.toCompareItem())

    private suspend fun load(manual: Boolean) {
        try {
            val brands = repo.freshBrands()
            val rows = flattenCatalogue(brands, json)
            // Brands without a name are dropped and duplicates merged before sorting.
            val brandNames = brands.mapNotNull { it.str("name") }.distinct().sorted()
            val present = brands.flatMap { b -> b.arr("models").mapNotNull { it.str("category") } }.toSet()
            // With CATEGORY_ORDER [A, B, C] and present {C, X, A}, this gives [A, C, X]: known
            // categories in fixed order, then unknown ones in first-seen order.
            val cats = CATEGORY_ORDER.filter { it in present } + present.filter { it !in CATEGORY_ORDER }
            _state.update {
                it.copy(loading = false, refreshing = false, rows = rows, brandNames = brandNames, categories = cats, error = null)
            }
        } catch (e: Exception) {
            // Only surface the error when nothing is cached to show or the load was user-triggered.
            _state.update {
                // After a cache hit, the automatic load has manual = false and non-empty rows, so
                // msg is null and the cached rows stay visible.
                val msg = if (it.rows.isEmpty() || manual) {
                    e.message ?: "Could not load vehicles. Check that the API is reachable."
                } else null
                it.copy(loading = false, refreshing = false, error = msg)
            }
        }
    }
}
