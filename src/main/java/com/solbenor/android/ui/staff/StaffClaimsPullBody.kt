package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.serialization.json.JsonArray

private class StaffClaimsPullBody(
    private val rows: JsonArray,
    private val onOpen: (String) -> Unit,
) {
    @Composable
    fun BoxScope.Content() {
        // The content lambda is remembered on rows and onOpen, so it is rebuilt only when either
        // of them changes.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(14.dp, 14.dp, 14.dp, 90.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = remember<LazyListScope.() -> Unit>(rows, onOpen) {
                {
                    // With no rows, items(0) adds nothing, so this message is the list's only
                    // entry.
                    if (rows.isEmpty()) item { StaffClaimsEmptyMessage() }
                    items(rows.size) { i ->
                        StaffClaimRow(rows[i], onOpen)
                    }
                }
            },
        )
    }
}
