/*
 * Runs a customer search for the trimmed query and writes the results into state the caller owns.
 * A failed call or a reply that isn't an array becomes an empty list, and the searching flag is
 * cleared after that.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

private class StaffNewClaimSearch(
    private val vm: StaffDataViewModel,
    private val q: String,
    private val results: MutableState<List<JsonElement>>,
    private val searching: MutableState<Boolean>,
) {
    suspend fun run() {
        results.value = ((vm.repo.get("customer-crm/customers", mapOf("search" to q.trim())).getOrNull() as? JsonArray)
            ?: emptyList())
        searching.value = false
    }
}
