/*
 * Renders one payout row of a staff list as a tappable card and, on tap, loads that row into
 * editor form state. The caller supplies the JSON rows and the MutableState holders. invoke picks
 * a row by index, RowItem draws it, and openEditor copies its payout fields into those states,
 * overwriting whatever they held.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.groupIndian
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

internal class PayoutItemContent(
    private val rows: JsonArray,
    private val editing: MutableState<JsonElement?>,
    private val status: MutableState<String>,
    private val amount: MutableState<String>,
    private val date: MutableState<String>,
    private val remarks: MutableState<String>,
    private val formError: MutableState<String?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within rows, or the lookup throws.
        val row = rows[index]
        RowItem(row)
    }

    @Composable
    private fun RowItem(r: JsonElement) {
        // A row with no payoutStatus is treated as EXPECTED, both for the pill and for the status
        // handed to the editor.
        val st = str(r, "payoutStatus") ?: "EXPECTED"
        // Keyed on row and status, so the tap lambda is rebuilt only when either changes.
        val onOpen = remember(r, st) { { openEditor(r, st) } }
        StaffCard(onTap = onOpen) {
            Row(
                Modifier, Arrangement.spacedBy(10.dp),
                Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        str(r, "customerName").orEmpty(),
                        color = StaffColors.ink,
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                    val pn = str(r, "policyNumber").orEmpty()
                    val ins = str(r, "insurerName").orEmpty()
                    Text(
                        "${pn} · ${ins}",
                        color = StaffColors.muted,
                        fontSize = 11.sp,
                        modifier = Modifier.padding(top = 1.dp),
                        maxLines = 1,
                    )
                    // A missing commission shows as zero, formatted by groupIndian.
                    Text(
                        "₹${groupIndian(num(r, "netCommissionEarned") ?: 0.0)}",
                        color = TEAL,
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
                // Statuses missing from PAYOUT_COLOR fall back to the muted colour.
                Pill(st, PAYOUT_COLOR[st] ?: StaffColors.muted)
            }
        }
    }

    private fun openEditor(r: JsonElement, st: String) {
        editing.value = r
        status.value = st
        val a = num(r, "payoutReceivedAmount")
        // Whole amounts drop the decimal part: 1500.0 becomes "1500", 1500.5 stays "1500.5", and
        // no amount gives an empty field.
        amount.value = a?.let { if (it % 1.0 == 0.0) "${it.toLong()}" else "$it" }.orEmpty()
        date.value = isoToDisplay(str(r, "payoutReceivedDate"))
        remarks.value = str(r, "payoutRemarks").orEmpty()
        // Clears any error left by an earlier edit so it does not appear on the newly opened row.
        formError.value = null
    }
}

/**
 * Keys match the payoutStatus strings used in RowItem.
 */
internal val PAYOUT_COLOR: Map<String, Color> = mapOf("EXPECTED" to Color(0xFFB4872E), "PARTIAL" to Color(0xFF0369A1), "RECEIVED" to TEAL)
