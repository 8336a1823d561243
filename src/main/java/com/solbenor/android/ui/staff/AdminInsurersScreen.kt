/*
 * Manages insurers and their products, loaded once from the "insurers" endpoint. Every piece of
 * form state for both sheets is hoisted here and passed to the FAB, the list and the two sheet
 * composables. Whichever of them opens a sheet therefore writes the same states that the sheet
 * reads and saves. Each sheet's title switches between "Add" and "Edit" on whether its editing
 * slot holds JSON. Closing a sheet only flips its visibility flag.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/** Insurers with their products: expandable cards, an insurer sheet and a product sheet. */
@Composable
fun AdminInsurersScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    val busy = vm.busy.collectAsState()
    val expanded = remember { mutableStateOf("") }
    val editingInsurer = remember { mutableStateOf<JsonElement?>(null) }
    val iName = remember { mutableStateOf("") }
    val iShort = remember { mutableStateOf("") }
    val iNotes = remember { mutableStateOf("") }
    // New insurers and products default to ACTIVE status.
    val iStatus = remember { mutableStateOf("ACTIVE") }
    // One error slot is shared by the insurer sheet and the product sheet.
    val formError = remember { mutableStateOf<String?>(null) }
    val insurerSheet = remember { mutableStateOf(false) }
    // This identifies the insurer that a product form belongs to. The list writes it, and the
    // product form reads it.
    val productInsurerId = remember { mutableStateOf<String?>(null) }
    val editingProduct = remember { mutableStateOf<JsonElement?>(null) }
    val pName = remember { mutableStateOf("") }
    val pCat = remember { mutableStateOf("") }
    val pStatus = remember { mutableStateOf("ACTIVE") }
    val productSheet = remember { mutableStateOf(false) }
    // The Unit key makes this load run once per entry into the screen. Later refreshes go through
    // vm.reload.
    LaunchedEffect(Unit) { vm.load("insurers") }
    val rows = state.data as? JsonArray ?: JsonArray(emptyList())

    // The FAB gets only the insurer states and flag, so it can open the insurer sheet and not the
    // product one.
    StaffScaffold("Insurers", onBack, fab = { InsurersFab(editingInsurer, iName, iShort, iNotes, iStatus, formError, insurerSheet) }) {
        MessageToaster(vm)
        if (state.loading) StaffLoading() else Column(Modifier.fillMaxSize()) {
            // A load error is shown above the list rather than replacing it.
            state.error?.let { StaffMessage(it, true) }
            // weight(1f) lets the refresh box take the height left under the error message.
            PullToRefreshBox(state.refreshing, { vm.reload() }, Modifier.weight(1f)) {
                InsurersList(rows, expanded, editingInsurer, iName, iShort, iNotes, iStatus, formError, insurerSheet,
                    productInsurerId, editingProduct, pName, pCat, pStatus, productSheet)
            }
        }
        if (insurerSheet.value) FormSheet(if (editingInsurer.value != null) "Edit Insurer" else "Add Insurer", onDismiss = { insurerSheet.value = false }) {
            // The sheet content is an object whose Content() composable renders the insurer form.
            AdminInsurersSheetContent(formError, iName, iShort, iNotes, editingInsurer, iStatus, vm, insurerSheet, busy).Content()
        }
        if (productSheet.value) FormSheet(if (editingProduct.value != null) "Edit Product" else "Add Product", onDismiss = { productSheet.value = false }) {
            // The product form also gets productInsurerId, so it knows which insurer the product
            // is saved under.
            AdminInsurersProductForm(formError, pName, pCat, editingProduct, pStatus, vm, productSheet, busy, productInsurerId)()
        }
    }
}
