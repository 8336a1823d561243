package com.solbenor.android.data.state

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Transient state for the sell-car photo checklist. Holds the picked photos as a map of
 * checklist-item id → the image's local path, in memory for the Sell Car session.
 */
@Singleton
class SellCarPhotos @Inject constructor() {
    private val _photos = MutableStateFlow<Map<String, String>>(emptyMap())
    val photos: StateFlow<Map<String, String>> = _photos.asStateFlow()

    /** Record a captured photo, replacing any earlier one for the same shot. */
    fun setPhoto(id: String, path: String) {
        // Map plus builds a new map, so collectors get a fresh value. An existing id is replaced:
        // retaking "front" still leaves a single entry.
        _photos.value = _photos.value + (id to path)
    }

    /** Reset the session photos. */
    fun clear() {
        _photos.value = emptyMap()
    }
}
