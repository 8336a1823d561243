/*
 * Builds the scrolling body of the leads list from an already filtered list of lead JSON elements,
 * handing each row the open callback, the delete permission and the shared pending-delete state.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonElement

/** Pull-to-refresh body: a lazy list of the filtered leads, with an empty-state item when there are none. */
@Composable
fun BoxScope.StaffLeadsListContent(
    filtered: List<JsonElement>,
    onOpen: (String) -> Unit,
    canDelete: Boolean,
    deleteId: MutableState<String?>,
) {
    // The content lambda is rebuilt only when filtered, onOpen or canDelete changes; deleteId is
    // passed as the state object itself, so a change to its value alone does not rebuild it.
    val content: LazyListScope.() -> Unit = remember(filtered, onOpen, canDelete) {
        {
            // With no leads, items(0) adds nothing, so the empty-state item is the only entry.
            if (filtered.isEmpty()) {
                item { LeadsEmptyItem() }
            }
            items(filtered.size) { idx ->
                LeadItem(filtered, onOpen, canDelete, deleteId, idx)
            }
        }
    }
    // The 40dp bottom padding leaves extra space below the last card.
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(14.dp, 14.dp, 14.dp, 40.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = content,
    )
}
