/*
 * Builds a scrollable admin reports screen from three JSON payloads for sales, finance and dealer
 * figures. The main composable unpacks the payloads, derives the stage and bank maps and their
 * largest counts, and passes them to breakdown composables that draw one HBar per entry against
 * that shared scale. The sales and finance stat grids always render through StaffFmt lookups,
 * while the bank, dealer and executive cards appear only when their data is non-empty. Error text
 * in the shared state shows above the sections without hiding them.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.groupIndian
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import java.util.Locale

import kotlin.math.max
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

@Composable
internal fun BoxScope.AdminReportsSectionsContent(
    triple: Triple<JsonElement?, JsonElement?, JsonElement?>?,
    errorState: MutableState<String?>,
) {
    // A null triple is treated as three missing payloads, so every section still renders through
    // the same lookups with absent values.
    val (sales, finance, dealer) = triple ?: Triple(null, null, null)
    val byStage = sales.obj("byStage") ?: JsonObject(emptyMap())
    // Stage values are plain numeric primitives; anything unparsable counts as 0.
    val stageMax = max(1, byStage.values.map { (it as? JsonPrimitive)?.content?.toIntOrNull() ?: 0 }.maxOrNull() ?: 0)
    val byBank = finance.obj("byBank") ?: JsonObject(emptyMap())
    // Each bank entry is an object whose numeric "count" is truncated to Int, so 4.8 counts as 4;
    // the same floor of 1 applies as for stages.
    val bankMax = max(1, byBank.values.map { it.num("count")?.toInt() ?: 0 }.maxOrNull() ?: 0)
    val dealers = dealer.arr("byDealer")
    val execs = dealer.arr("byExecutive")

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(14.dp)
            .padding(bottom = 40.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The banner is placed above the sections rather than replacing them, so loaded figures
        // stay visible alongside the error.
        errorState.value?.let { StaffMessage(it, error = true) }

        Column {
            SectionHead("SALES OVERVIEW")
            FlowRow(
                modifier = Modifier.padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                maxItemsInEachRow = 4,
            ) {
                SalesItems(sales)
            }
        }

        // Unlike the bank card, the stage card has no emptiness guard, so its heading and summary
        // show even when byStage is empty.
        StaffCard(padding = 14) { StageBreakdown(sales, byStage, stageMax) }

        Column {
            SectionHead("FINANCE OVERVIEW")
            FlowRow(
                modifier = Modifier.padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                maxItemsInEachRow = 4,
            ) {
                FinanceItems(finance)
            }
        }

        if (byBank.isNotEmpty()) {
            StaffCard(padding = 14) { BankBreakdown(byBank, bankMax) }
        }
        if (dealers.isNotEmpty()) {
            StaffCard(padding = 14) { DealerBreakdown(dealers) }
        }
        if (execs.isNotEmpty()) {
            StaffCard(padding = 14) { ExecutiveBreakdown(execs) }
        }
    }
}

@Composable
private fun SalesItems(sales: JsonElement?) {
    statLine("New Inquiries", StaffFmt.num(sales, "totalInquiries"))
    statLine("Hot Leads", StaffFmt.num(sales, "hotLeads"))
    statLine("Bookings", StaffFmt.num(sales, "bookingsCount"))
    statLine("Delivered (Month)", StaffFmt.num(sales, "deliveredThisMonth"))
    statLine("AUM — Booked", StaffFmt.compactRupee(sales, "aumBooked"))
    statLine("Avg Booking Size", StaffFmt.compactRupee(sales, "avgBookingValue"))
    statLine("Booking Conversion", StaffFmt.percent(sales, "bookingConversionPct"))
    statLine("Delivery Rate", StaffFmt.percent(sales, "deliveryRatePct"))
}

@Composable
private fun FinanceItems(finance: JsonElement?) {
    statLine("In Finance", StaffFmt.num(finance, "activeFinanceCount"))
    statLine("Loan Outstanding", StaffFmt.compactRupee(finance, "totalLoanOutstanding"))
    statLine("Disbursed This FY", StaffFmt.countAndRupee(finance, "totalDisbursementCountThisFy", "totalDisbursementAmountThisFy"))
    statLine("Pending Result", StaffFmt.num(finance, "pendingResultCount"))
    statLine("Approval Rate", StaffFmt.percent(finance, "approvalRatePct"))
    statLine("Approved", StaffFmt.num(finance, "approvedCount"))
    statLine("Rejected", StaffFmt.num(finance, "rejectedCount"))
}

@Composable
private fun StageBreakdown(sales: JsonElement?, byStage: Map<String, JsonElement>, stageMax: Int) {
    SectionHead("PIPELINE BY STAGE")
    JsonLabel(StaffFmt.str(sales, "pipelineValueSummary"), muted = true, modifier = Modifier.padding(top = 6.dp, bottom = 8.dp))
    // Entries are ordered largest first by the same parse used for stageMax; the sort is stable,
    // so equal counts keep the map's order.
    byStage.entries.sortedByDescending { (it.value as? JsonPrimitive)?.content?.toIntOrNull() ?: 0 }.forEach { (stage, v) ->
        val c = (v as? JsonPrimitive)?.content?.toIntOrNull() ?: 0
        HBar(stage, c, stageMax)
    }
}

@Composable
private fun BankBreakdown(byBank: Map<String, JsonElement>, bankMax: Int) {
    SectionHead("BY BANK / FINANCER")
    // Ordering uses the raw Double count while the bar gets the truncated Int, so 2.9 sorts ahead
    // of 2.5 though both draw as 2.
    byBank.entries.sortedByDescending { it.value.num("count") ?: 0.0 }.forEach { (bank, v) ->
        val c = v.num("count")?.toInt() ?: 0
        HBar(bank, c, bankMax)
    }
}

@Composable
private fun DealerBreakdown(dealers: List<JsonElement>) {
    SectionHead("BOOKINGS BY DEALER")
    // One row per dealer object in list order, with no sorting: name, bookings through
    // StaffFmt.dash, revenue through StaffFmt.rupee.
    dealers.forEach {
        line(StaffFmt.str(it, "dealer"), StaffFmt.dash(it.num("bookings")), StaffFmt.rupee(it.num("revenue")))
    }
}

@Composable
private fun ExecutiveBreakdown(execs: List<JsonElement>) {
    SectionHead("BOOKINGS BY EXECUTIVE")
    // Same row layout as the dealer card, keyed by "executive" instead of "dealer".
    execs.forEach {
        line(StaffFmt.str(it, "executive"), StaffFmt.dash(it.num("bookings")), StaffFmt.rupee(it.num("revenue")))
    }
}

@Composable
private fun SectionHead(text: String) = Text(text, color = StaffColors.muted, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.6.sp)

/** One stat: the figure over its label. */
@Composable
private fun statLine(label: String, value: String) = StatTile(value, label, StaffColors.ink)

@Composable
private fun JsonLabel(text: String, muted: Boolean = false, modifier: Modifier = Modifier) =
    Text(text, modifier, color = if (muted) StaffColors.muted else StaffColors.ink, fontSize = 12.sp)

/** Label and count over a bar scaled to [max]. */
@Composable
private fun HBar(label: String, count: Int, max: Int) {
    Column(Modifier.padding(vertical = 4.dp)) {
        Row { Text(label.replace('_', ' '), Modifier.weight(1f), color = StaffColors.ink, fontSize = 12.sp); Text("$count", color = StaffColors.ink, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
        Box(Modifier.fillMaxWidth().height(6.dp).background(StaffColors.line, RoundedCornerShape(3.dp))) {
            Box(Modifier.fillMaxWidth(count.toFloat() / max).height(6.dp).background(StaffColors.gold, RoundedCornerShape(3.dp)))
        }
    }
}

/** Name, bookings and revenue on one row. */
@Composable
private fun line(a: String, b: String, c: String) = Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
    Text(a, Modifier.weight(1f), color = StaffColors.ink, fontSize = 12.5.sp)
    Text(b, Modifier.padding(horizontal = 10.dp), color = StaffColors.muted, fontSize = 12.sp)
    Text(c, color = StaffColors.ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
}

/** Report figures as text; a missing value shows "—". */
private object StaffFmt {
    fun dash(v: Double?) = v?.let { groupIndian(it) } ?: "—"
    fun rupee(v: Double?) = v?.let { "₹" + groupIndian(it) } ?: "—"
    fun num(e: JsonElement?, k: String) = dash(e.num(k))
    fun compactRupee(e: JsonElement?, k: String) = e.num(k)?.let { lakhShort(it) } ?: "—"
    fun percent(e: JsonElement?, k: String) = e.num(k)?.let { String.format(Locale.US, "%.1f%%", it) } ?: "—"
    fun countAndRupee(e: JsonElement?, c: String, a: String) = num(e, c) + " · " + compactRupee(e, a)
    fun str(e: JsonElement?, k: String) = e.str(k) ?: "—"
}
