/*
 * Lays out every insurer as a lazily built, vertically scrolling list, passing each row index
 * together with the shared expansion and form state down to InsurerItem.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

@Composable
internal fun BoxScope.InsurersList(
    rows: JsonArray,
    expanded: MutableState<String>,
    editingInsurer: MutableState<JsonElement?>,
    iName: MutableState<String>,
    iShort: MutableState<String>,
    iNotes: MutableState<String>,
    iStatus: MutableState<String>,
    formError: MutableState<String?>,
    insurerSheet: MutableState<Boolean>,
    productInsurerId: MutableState<String?>,
    editingProduct: MutableState<JsonElement?>,
    pName: MutableState<String>,
    pCat: MutableState<String>,
    pStatus: MutableState<String>,
    productSheet: MutableState<Boolean>,
) {
    // The bottom padding of 90dp lets the last card scroll up past the bottom edge of the list.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(14.dp, 14.dp, 14.dp, 90.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // With no rows, the list shows only this placeholder, because items(0) adds nothing after
        // it.
        if (rows.isEmpty()) item { StaffEmpty("No insurers yet.") }
        // InsurerItem gets the whole array and an index and reads rows[i] itself. The expansion
        // and form state objects are shared by every item.
        items(rows.size) { InsurerItem(
            scope = this, i = it,
            rows = rows, expanded = expanded, editingInsurer = editingInsurer,
            iName = iName, iShort = iShort, iNotes = iNotes, iStatus = iStatus,
            formError = formError, insurerSheet = insurerSheet,
            productInsurerId = productInsurerId, editingProduct = editingProduct,
            pName = pName, pCat = pCat, pStatus = pStatus, productSheet = productSheet,
        ) }
    }
}
