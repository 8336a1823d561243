package com.solbenor.android.ui.staff

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray

private val AMBER = Color(0xFFB4872E)
internal val TEAL = Color(0xFF0F766E)

/**
 * The Boolean marks a date field, which formFrom converts from ISO for display.
 */
internal val EXTRA_FIELDS = listOf(
    Triple("chassisNumber", "Chassis No", false),
    Triple("engineNumber", "Engine No", false),
    Triple("manufactureYear", "Manufacture Year", false),
    Triple("registrationDate", "Registration Date", true),
    Triple("hypothecation", "Hypothecation (Financier)", false),
    Triple("ncbPercent", "NCB %", false),
    Triple("ownDamagePremium", "Own Damage Premium", false),
    Triple("thirdPartyPremium", "Third Party Premium", false),
    Triple("gstAmount", "GST Amount", false),
    Triple("addOns", "Add-ons", false),
    Triple("nomineeName", "Nominee Name", false),
    Triple("nomineeRelation", "Nominee Relation", false),
    Triple("insuredAddress", "Insured Address", false),
)

internal val EXTRA_NUMBERS = listOf("ncbPercent", "ownDamagePremium", "thirdPartyPremium", "gstAmount")

private val NUMERIC_FIELDS = listOf("sumInsured", "grossPremium", "netPremium", "commissionablePremium",
    "payoutPercent", "payoutAmount", "commissionDiscount", "netCommissionEarned") + EXTRA_NUMBERS
private val DATE_FIELDS = listOf("policyStartDate", "policyIssueDate", "registrationDate")
private val AUTO_KEYS = listOf("netPremium", "commissionablePremium", "payoutPercent", "payoutAmount", "commissionDiscount")

internal val PAYMENT_MODES = listOf("CASH", "UPI", "BANK_TRANSFER", "CARD", "CHEQUE", "ONLINE_LINK")

private val STATUS_COLOR = mapOf(
    "ACTIVE" to TEAL,
    "LAPSED" to AMBER,
    "CANCELLED" to Color(0xFFEF3030),
)

private val json = Json { ignoreUnknownKeys = true }

/**
 * A null raw value is read as an empty array. Malformed JSON or a non-array root yields an empty
 * list rather than throwing. Entries whose label or value is missing or blank are dropped.
 */
internal fun parseExtra(raw: String?): List<Pair<String, String>> = runCatching {
    json.parseToJsonElement(raw ?: "[]").jsonArray.mapNotNull { e ->
        val l = com.solbenor.android.data.model.str(e, "label") ?: return@mapNotNull null
        val v = com.solbenor.android.data.model.str(e, "value") ?: return@mapNotNull null
        if (l.isBlank() || v.isBlank()) null else l to v
    }
}.getOrDefault(emptyList())

/**
 * Whole numbers lose the trailing ".0", so 1500.0 becomes "1500" while 12.5 stays "12.5". Null
 * becomes an empty string, so the form shows a blank field.
 */
internal fun numStr(d: Double?): String = d?.let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }.orEmpty()

/**
 * Every listed key is always put into the map, with "" when the source lacks it, so form lookups
 * never miss a key.
 */
private fun formFrom(p: kotlinx.serialization.json.JsonElement): Map<String, String> = buildMap {
    listOf("customerName", "customerMobile", "vehicleNumber", "vehicleMake", "vehicleModel",
        "vehicleVersion", "fuelType", "gvwOrCc", "insurerName", "product", "policyNumber",
        "policyType", "dpName", "managerName", "paymentMode", "paymentDoneBy", "notes", "policyExtraJson")
        .forEach { put(it, str(p, it).orEmpty()) }
    listOf("sumInsured", "grossPremium", "netPremium", "commissionablePremium",
        "payoutPercent", "payoutAmount", "commissionDiscount", "netCommissionEarned")
        .forEach { put(it, numStr(num(p, it))) }
    // Dates are converted from ISO to display form here; the other text fields are copied as they
    // stand.
    listOf("policyStartDate", "policyExpiryDate", "policyIssueDate").forEach {
        put(it, isoToDisplay(str(p, it)))
    }
    // The extra fields are all read as strings; only those flagged as dates go through display
    // conversion.
    EXTRA_FIELDS.forEach { (key, _, isDate) ->
        put(key, if (isDate) isoToDisplay(str(p, key)) else str(p, key).orEmpty())
    }
}

private val RENEW_SECTIONS = listOf(
    RenewSection("Dates", listOf(
        Triple("policyIssueDate", "Policy issue date", "date"),
        Triple("policyStartDate", "Start date", "date"),
        Triple("policyExpiryDate", "End (expiry) date *", "date"),
    )),
    RenewSection("Vehicle", listOf(
        Triple("vehicleNumber", "Reg. no", "text"),
        Triple("product", "Product", "text"),
        Triple("vehicleMake", "Make", "text"),
        Triple("vehicleModel", "Model", "text"),
        Triple("vehicleVersion", "Version", "text"),
        Triple("fuelType", "Fuel", "text"),
        Triple("gvwOrCc", "CC / GVW", "text"),
        Triple("sumInsured", "IDV / Sum insured", "number"),
    )),
    RenewSection("Policy", listOf(
        Triple("policyNumber", "Policy no", "text"),
        Triple("policyType", "Policy type", "text"),
        Triple("insurerName", "Company name", "text"),
        Triple("dpName", "DP Name", "text"),
        Triple("managerName", "Agency name", "text"),
    )),
    RenewSection("Premium and commission", listOf(
        Triple("grossPremium", "Gross premium", "number"),
        Triple("netPremium", "Net premium", "number"),
        Triple("commissionablePremium", "Commissionable premium", "number"),
        Triple("payoutPercent", "Payout % (enter for this policy)", "number"),
        Triple("payoutAmount", "Payout amount", "number"),
        Triple("commissionDiscount", "Commission discount", "number"),
        Triple("netCommissionEarned", "Net commission earned", "number"),
    )),
    RenewSection("More details from the policy", listOf(
        Triple("chassisNumber", "Chassis no", "text"),
        Triple("engineNumber", "Engine no", "text"),
        Triple("manufactureYear", "Manufacture year", "text"),
        Triple("registrationDate", "Registration date", "date"),
        Triple("hypothecation", "Hypothecation (financier)", "text"),
        Triple("ncbPercent", "NCB %", "number"),
        Triple("ownDamagePremium", "Own damage premium", "number"),
        Triple("thirdPartyPremium", "Third party premium", "number"),
        Triple("gstAmount", "GST amount", "number"),
        Triple("addOns", "Add-ons", "text"),
        Triple("nomineeName", "Nominee name", "text"),
        Triple("nomineeRelation", "Nominee relation", "text"),
        Triple("insuredAddress", "Insured address", "text"),
    )),
)

internal val RENEW_ALL = RENEW_SECTIONS.flatMap { it.fields }
/**
 * Strips the required marker and the input hint so the label reads cleanly elsewhere. For example,
 * "End (expiry) date *" becomes "End (expiry) date" and "Payout % (enter for this policy)" becomes
 * "Payout %".
 */
internal val RENEW_LABEL: Map<String, String> = RENEW_ALL.associate { (k, l, _) ->
    k to l.replace(" *", "").replace(" (enter for this policy)", "")
}

/**
 * This list omits all dates, payoutPercent, payoutAmount, netCommissionEarned and the extra policy
 * details.
 */
private val RENEW_CARRY = listOf(
    "vehicleNumber", "product", "vehicleMake", "vehicleModel", "vehicleVersion", "fuelType",
    "gvwOrCc", "sumInsured", "policyNumber", "policyType", "insurerName", "dpName",
    "managerName", "grossPremium", "netPremium", "commissionablePremium", "commissionDiscount",
)

private data class RenewSection(
    val title: String,
    val fields: List<Triple<String, String, String>>, // field, label, kind (text|number|date)
)

@Composable

internal fun SelectField(label: String, value: String, options: List<String>, onSelect: (String) -> Unit) {
    // The open state lives in this composition, so each field tracks its own menu independently.
    var open by remember { mutableStateOf(false) }
    // The required marker is dropped from the shown label, so callers may pass the same labels
    // used in RENEW_SECTIONS.
    val shownLabel = label.replace(" *", "")
    // The Box anchors the DropdownMenu to the field's position.
    Box {
        BSurface(modifier = Modifier.clickable { open = true }, borderRadius = 10.dp,
            fillColor = MaterialTheme.colorScheme.surface, borderColor = MaterialTheme.colorScheme.outline) {
            Row(Modifier.padding(horizontal = 12.dp, vertical = 12.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    ResponsiveText(shownLabel, style = MaterialTheme.typography.labelSmall)
                    // A blank value shows "-" so the row keeps its height and reads as unset.
                    ResponsiveText(if (value.isBlank()) "-" else value, style = MaterialTheme.typography.bodyMedium)
                }
                Icon(Icons.Default.KeyboardArrowDown, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEach { opt ->
                DropdownMenuItem(text = { ResponsiveText(opt) }, onClick = { onSelect(opt); open = false })
            }
        }
    }
}
