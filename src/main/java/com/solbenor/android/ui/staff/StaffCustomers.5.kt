package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.formatDate
import com.solbenor.android.data.model.parseDateMillis
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

@Composable
private fun RenewalBook(policies: JsonArray, onOpenPolicy: (String) -> Unit) {
    // Holds normalized vehicle keys whose earlier years are expanded. The set is replaced, not
    // mutated, on each toggle so Compose sees the change.
    var open by remember { mutableStateOf(setOf<String>()) }
    // Vehicle numbers that differ only in case, spaces or punctuation fall in one group. Policies
    // with no usable vehicle number all share the "—" key, so they merge into one row.
    val groups = policies.groupBy { normalizeKey(str(it, "vehicleNumber")) }
    val rows = groups.values.map { list ->
        val sorted = list.sortedByDescending { parseDateMillis(str(it, "policyExpiryDate")) ?: 0L }
        sorted.first() to sorted.drop(1)
    }.sortedBy { parseDateMillis(str(it.first, "policyExpiryDate")) ?: 0L }   // due-first
    Column(
        Modifier.padding(horizontal = 14.dp)
            .padding(top = 12.dp)
            .fillMaxWidth().background(StaffColors.card, RoundedCornerShape(12.dp))
            .border(1.dp, StaffColors.line, RoundedCornerShape(12.dp)).padding(start = 14.dp, top = 4.dp, end = 14.dp, bottom = 14.dp)
    ) {
        Text("INSURANCE RENEWAL BOOK", fontSize = 10.5.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.6.sp, color = StaffColors.muted, modifier = Modifier.padding(top = 14.dp, bottom = 6.dp))
        rows.forEach { (p, earlier) ->
            val key = normalizeKey(str(p, "vehicleNumber"))
            val expiry = parseDateMillis(str(p, "policyExpiryDate"))
            // A missing date is treated as never expiring, so no badge shows. A policy with status
            // "RENEWED" never shows the badge, even when past its expiry.
            val expired = (expiry ?: Long.MAX_VALUE) < System.currentTimeMillis() && str(p, "status") != "RENEWED"
            Column(Modifier.padding(bottom = 4.dp)) {
                // Policies without an id render but ignore taps.
                Row(Modifier.fillMaxWidth().clickable { str(p, "id")?.let(onOpenPolicy) }.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    Column(Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(str(p, "vehicleNumber") ?: "—", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = StaffColors.ink, maxLines = 1)
                            Text(policyYear(p), fontSize = 10.5.sp, fontWeight = FontWeight.Bold, color = StaffColors.muted, modifier = Modifier.background(StaffColors.bg, RoundedCornerShape(4.dp)).padding(horizontal = 5.dp))
                        }
                        Text("${str(p, "customerName") ?: ""} · ${str(p, "insurerName") ?: ""} · ${str(p, "policyNumber") ?: ""}", fontSize = 11.sp, color = StaffColors.muted, maxLines = 1, modifier = Modifier.padding(top = 2.dp))
                    }
                    Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        if (expired) Text("Expired", fontSize = 10.sp, fontWeight = FontWeight.ExtraBold, color = Color(0xFFB42318), modifier = Modifier.background(Color(0xFFFEF3F2), RoundedCornerShape(4.dp)).padding(6.dp, 1.dp))
                        Text(formatDate(str(p, "policyExpiryDate")), fontSize = 11.sp, color = StaffColors.muted)
                    }
                }
                if (earlier.isNotEmpty()) Column(Modifier.padding(start = 8.dp, top = 2.dp)) {
                    val isOpen = key in open
                    Text((if (isOpen) "▾" else "▸") + " Earlier years (${earlier.size})", fontSize = 11.sp, fontWeight = FontWeight.SemiBold, color = StaffColors.muted, modifier = Modifier.clickable { open = if (key in open) open - key else open + key })
                    if (key in open) Column(Modifier.padding(start = 10.dp, top = 4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        earlier.forEach { e ->
                            Row(Modifier.fillMaxWidth().clickable { str(e, "id")?.let(onOpenPolicy) }.padding(vertical = 3.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text("${policyYear(e)} · ${str(e, "insurerName") ?: ""} · ${str(e, "policyNumber") ?: ""}", fontSize = 11.sp, color = StaffColors.muted, maxLines = 1, modifier = Modifier.weight(1f))
                                Text(formatDate(str(e, "policyExpiryDate")), fontSize = 11.sp, color = StaffColors.muted)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Grouping key: the vehicle number reduced to uppercase A–Z/0–9, or a dash when nothing is left. */
private fun normalizeKey(v: String?): String {
    // For example, "mh-12 ab 1234" becomes "MH12AB1234".
    val k = (v ?: "").replace(Regex("[^A-Za-z0-9]"), "").uppercase()
    return k.ifEmpty { "—" }
}
