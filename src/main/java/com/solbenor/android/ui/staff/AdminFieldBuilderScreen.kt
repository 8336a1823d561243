package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/** Spec fields per category: an accordion of categories, each listing its fields, and the field sheet. */
@Composable
fun AdminFieldBuilderScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    val busy = vm.busy.collectAsState()
    val scope = rememberCoroutineScope()
    val showArchived = remember { mutableStateOf(false) }
    val expanded = remember { mutableStateOf<String?>(null) }
    val fieldsBy = remember { mutableStateMapOf<String, List<JsonElement>>() }
    val fieldCat = remember { mutableStateOf<String?>(null) }
    val editingField = remember { mutableStateOf<JsonElement?>(null) }
    val formError = remember { mutableStateOf<String?>(null) }
    val fName = remember { mutableStateOf("") }
    val fKey = remember { mutableStateOf("") }
    val fType = remember { mutableStateOf("TEXT") }
    val fUnit = remember { mutableStateOf("") }
    val fOptions = remember { mutableStateOf("") }
    val vis = remember { mutableStateOf(true) }
    val filter = remember { mutableStateOf(false) }
    val compare = remember { mutableStateOf(false) }
    val req = remember { mutableStateOf(false) }
    val fieldSheet = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { vm.load("field-categories") }
    val cats = state.data as? JsonArray ?: JsonArray(emptyList())

    StaffScaffold("Field Builder", onBack) {
        MessageToaster(vm)
        if (state.loading) StaffLoading() else Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            // Flipping the toggle reloads the open category from the live or archived list.
            ArchivedToggle(showArchived.value) { showArchived.value = it; expanded.value?.let { id -> loadFields(scope, vm, fieldsBy, showArchived, id) } }
            state.error?.let { StaffMessage(it, true) }
            if (cats.isEmpty()) StaffEmpty("No field categories yet.")
            else StaffCard(Modifier.padding(14.dp), padding = 0) {
                cats.forEachIndexed { i, cat ->
                    val id = str(cat, "id") ?: return@forEachIndexed
                    if (i > 0) HorizontalDivider(color = StaffColors.line)
                    AdminFieldBuilderContent(expanded.value == id, id, scope, showArchived, vm, expanded, fieldsBy, cat, fieldsBy[id].orEmpty(),
                        fieldCat, editingField, formError, fName, fKey, fType, fUnit, fOptions, vis, filter, compare, req, fieldSheet)
                }
            }
        }
        if (fieldSheet.value) FormSheet(if (editingField.value != null) "Edit Field" else "Add Field", onDismiss = { fieldSheet.value = false }) {
            AdminFieldBuilderScreenLambda5(formError, fName, editingField, fKey, fType, fUnit, fOptions, vis, filter, compare, req, vm, scope,
                showArchived, fieldSheet, busy, fieldCat, fieldsBy, confirmDelete)()
        }
    }
}
