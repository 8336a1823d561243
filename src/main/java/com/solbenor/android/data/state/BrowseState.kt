package com.solbenor.android.data.state

import com.solbenor.android.data.model.CompareItem
import com.solbenor.android.data.model.VehicleFilters
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * App-wide state that must survive navigating between the vehicle feed, a model's
 * detail page, and the compare sheet — compare selections, feed filters. A simple
 * in-memory singleton — not persisted to disk, so it clears on process death.
 */
@Singleton
class BrowseState @Inject constructor() {
    // Compare tray (max 3, one entry per model slug).
    private val _compare = MutableStateFlow<List<CompareItem>>(emptyList())
    val compare: StateFlow<List<CompareItem>> = _compare

    // The feed's selected filters.
    private val _filters = MutableStateFlow(VehicleFilters())
    val filters: StateFlow<VehicleFilters> = _filters

    /**
     * This reads a single snapshot, so it may lag a toggle made concurrently.
     */
    fun isSelected(modelSlug: String): Boolean = _compare.value.any { it.modelSlug == modelSlug }

    /**
     * update retries the lambda if another writer changed the list meanwhile, so concurrent
     * toggles are not lost. The lambda must stay free of side effects.
     */
    fun toggleCompare(item: CompareItem) = _compare.update { prev ->
        when {
            // Removal is checked before the cap, so a selected model can still be toggled off when
            // three are in the tray.
            prev.any { it.modelSlug == item.modelSlug } -> prev.filterNot { it.modelSlug == item.modelSlug }
            prev.size >= 3 -> prev    // capped at 3 — a 4th silently doesn't add
            else -> prev + item
        }
    }

    fun removeCompare(modelSlug: String) = _compare.update { list -> list.filterNot { it.modelSlug == modelSlug } }

    fun clearCompare() { _compare.value = emptyList() }

    fun setFilters(f: VehicleFilters) { _filters.value = f }

    fun clearFilters() { _filters.value = VehicleFilters() }
}
