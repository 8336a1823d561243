/*
 * Shows staff claims from a JSON array as a scrolling list of tappable cards, or a single
 * empty-state card when the array is empty. The class holds the rows and a callback, and its
 * Content draws the list inside a box. Each row reads its fields by key, and a tap passes the
 * claim id to the callback; a row without an id ignores taps.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.groupIndian
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.prettyLabel
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

internal class StaffClaimsPullBody(
    private val rows: JsonArray,
    private val onOpen: (String) -> Unit,
) {
    @Composable
    fun BoxScope.Content() {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(14.dp, 14.dp, 14.dp, 90.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = remember<LazyListScope.() -> Unit>(rows, onOpen) {
                {
                    // On an empty array this adds the one message item and items(0) adds nothing,
                    // so the message and rows never appear together.
                    if (rows.isEmpty()) item { StaffClaimsEmptyMessage() }
                    items(rows.size) { i ->
                        StaffClaimRow(rows[i], onOpen)
                    }
                }
            },
        )
    }
}

@Composable
private fun StaffClaimsEmptyMessage() = StaffCard(padding = 28) { StaffEmpty("No claims yet.") }

/** One claim: number and type, customer, status pill and amount; a tap opens it. */
@Composable
private fun StaffClaimRow(row: JsonElement, onOpen: (String) -> Unit) = StaffCard(onClick = { str(row, "id")?.let(onOpen) }) {
    // A missing status becomes an empty string before prettyLabel formats it for the pill.
    val st = str(row, "status").orEmpty()
    // The title falls back to the formatted claimType when there is no claimNumber.
    Text(str(row, "claimNumber") ?: prettyLabel(str(row, "claimType")), color = StaffColors.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
    Text(str(obj(row, "customer"), "name").orEmpty(), color = StaffColors.muted, fontSize = 11.5.sp)
    Pill(prettyLabel(st), StaffColors.gold, Modifier.padding(top = 4.dp))
    // With no claimAmount the amount line is left out; otherwise the amount is formatted by
    // groupIndian after the rupee sign.
    num(row, "claimAmount")?.let { Text("\u20b9" + groupIndian(it), color = StaffColors.ink, fontSize = 12.sp) }
}
