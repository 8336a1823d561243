/*
 * Runs the sell-your-car form. On creation it empties the shared photo store and loads brands into
 * the SellCarUi state. On submit it checks the required fields, turns each stored photo file into
 * a data URI, builds a JSON body and posts it through CustomerRepository. The screen learns every
 * outcome only through state, via the submitting, error, done, brands and catalogueFailed fields.
 */
package com.solbenor.android.ui.customer

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solbenor.android.data.repository.CatalogueRepository
import com.solbenor.android.data.repository.CustomerRepository
import com.solbenor.android.data.state.SellCarPhotos
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Sell your car. Fetches brands for the model picker, takes the photos held by [photos],
 * and posts the listing.
 */
@HiltViewModel
class SellCarViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val catalogue: CatalogueRepository,
    private val customers: CustomerRepository,
    val photos: SellCarPhotos,
) : ViewModel() {

    /**
     * Every update reads the current value and writes a copy, so brand loading and submit flags
     * don't overwrite each other's fields.
     */
    private val _state = MutableStateFlow(SellCarUi())
    val state: StateFlow<SellCarUi> = _state

    init {
        photos.clear() // reset the photo slots for a fresh form
        viewModelScope.launch {
            // On failure brands keep their default value and only catalogueFailed is raised.
            runCatching { catalogue.freshBrands() }
                .onSuccess { _state.value = _state.value.copy(brands = it) }
                .onFailure { _state.value = _state.value.copy(catalogueFailed = true) }
        }
    }

    /** [form] holds the field values by key; [requiredMsg] is shown if a required field is blank. */
    fun submit(form: Map<String, String>, requiredMsg: String) {
        val required = listOf("sellerName", "sellerMobile", "city", "brand", "model", "year", "kmDriven", "price")
        // A missing key counts as blank, and so does a value of only spaces; the early return
        // sends nothing and leaves submitting unchanged.
        if (required.any { form[it].isNullOrBlank() }) {
            _state.value = _state.value.copy(error = requiredMsg); return
        }
        _state.value = _state.value.copy(submitting = true, error = null)
        viewModelScope.launch {
            val images = runCatching {
                // Map values are used as file paths; if any photo fails to convert, return@launch
                // stops before the network call.
                photos.photos.value.values.map { uriToDataUri(context, Uri.fromFile(File(it))) }
            }.getOrElse { _state.value = _state.value.copy(submitting = false, error = it.message ?: "Couldn't read a photo."); return@launch }
            val body = buildJsonObject {
                TEXT_KEYS.forEach { k -> form[k]?.takeIf { it.isNotBlank() }?.let { put(k, JsonPrimitive(it)) } }
                // Validation only checked non-blank, so a value like "12,000" fails toLongOrNull
                // and is sent as 0.
                put("year", JsonPrimitive(form["year"]?.toLongOrNull() ?: 0L))
                put("kmDriven", JsonPrimitive(form["kmDriven"]?.toLongOrNull() ?: 0L))
                put("price", JsonPrimitive(form["price"]?.toLongOrNull() ?: 0L))
                // ownerCount is optional and is left out entirely when it doesn't parse as a
                // number.
                form["ownerCount"]?.toLongOrNull()?.let { put("ownerCount", JsonPrimitive(it)) }
                put("images", JsonArray(images.map { JsonPrimitive(it) }))
            }
            // Photos are cleared only on success, so a failed post keeps them for another try.
            customers.submitUsedCar(body)
                .onSuccess { photos.clear(); _state.value = _state.value.copy(submitting = false, done = true) }
                .onFailure { _state.value = _state.value.copy(submitting = false, error = it.message ?: "Something went wrong.") }
        }
    }
}
