/*
 * Renders a JSON array of records as a lazily laid-out vertical list inside a box, adding a single
 * empty-state item when the array has no elements. Every row receives the same form map, editing,
 * error and sheet-open state holders plus the view model, so any row can write into state the
 * enclosing screen also reads.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/**
 * CRUD list body, with an empty hint when there are no rows.
 */
@Composable
internal fun BoxScope.AdminCrudRowsContent(
    rows: JsonArray,
    config: CrudConfig,
    vm: StaffDataViewModel,
    form: SnapshotStateMap<String, String>,
    editing: MutableState<JsonElement?>,
    formError: MutableState<String?>,
    sheetOpen: MutableState<Boolean>,
) {
    // Bottom padding is 90dp against 14dp on the other sides, so the last row sits well above the
    // list's lower edge; items are 8dp apart.
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 14.dp, end = 14.dp, top = 14.dp, bottom = 90.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // With an empty array the hint is the only item, since items(rows) then adds nothing.
        if (rows.isEmpty()) {
            item { AdminCrudEmptyRow(config) }
        }
        // All rows share one set of state holders, so opening any row for editing writes into the
        // same form and sheet flag.
        items(rows) { row -> AdminCrudRowItem(row, config, form, editing, formError, sheetOpen, vm) }
    }
}
