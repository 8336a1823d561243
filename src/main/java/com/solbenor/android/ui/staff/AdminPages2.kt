package com.solbenor.android.ui.staff

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private val AMBER = Color(0xFFB4872E)
private val TEAL = Color(0xFF0F766E)
private val BLUE = Color(0xFF0369A1)

/** Staff-permission role codes, in display order. */
private val PERM_ROLES = listOf(
    "SUPER_ADMIN", "SALES_ADMIN", "FINANCE_ADMIN", "DEALER_MANAGER",
    "DEALER_EXECUTIVE", "FINANCE_EXECUTIVE", "INSURANCE_EXECUTIVE", "CUSTOMER",
)

private val PERM_ROLE_LABEL = mapOf(
    "SUPER_ADMIN" to "Super Admin",
    "SALES_ADMIN" to "Sales Admin",
    "FINANCE_ADMIN" to "Finance Admin",
    "DEALER_MANAGER" to "Dealer Manager",
    "DEALER_EXECUTIVE" to "Dealer Executive",
    "FINANCE_EXECUTIVE" to "Finance Executive",
    "INSURANCE_EXECUTIVE" to "Insurance Executive",
    "CUSTOMER" to "Customer",
)

private val PROMO_STATUSES = listOf("DRAFT", "APPROVED", "ACTIVE", "PAUSED", "COMPLETED", "CANCELLED")

private val PROMO_COLOR = mapOf(
    "DRAFT" to StaffColors.muted,
    "APPROVED" to BLUE,
    "ACTIVE" to TEAL,
    "PAUSED" to AMBER,
    "COMPLETED" to StaffColors.ink,
    "CANCELLED" to StaffColors.red,
)

private val FIELD_TYPES = listOf(
    "TEXT", "LONG_TEXT", "INTEGER", "NUMBER", "DECIMAL", "BOOLEAN", "SELECT", "MULTI_SELECT",
    "CURRENCY", "PERCENTAGE", "DATE", "VALUE_UNIT", "IMAGE", "URL",
)

/** Plain text of a JSON value; null and JSON null give an empty string. */
private fun stringify(v: JsonElement?): String =
    if (v != null && v != JsonNull) {
        // Primitives give their raw content, so a string prints without quotes; arrays and objects
        // print as JSON text.
        if (v is JsonPrimitive) v.content else v.toString()
    } else {
        ""
    }

@Composable
fun AdminSiteContentScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val s by vm.state.collectAsState()
    val busy by vm.busy.collectAsState()
    // Row being edited; the sheet below shows only while this is non-null.
    val editing = remember { mutableStateOf<JsonElement?>(null) }
    // Draft text, copied from the row on tap, so typing changes nothing until Save.
    val value = remember { mutableStateOf("") }
    // Keyed on Unit, so the list loads once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.load("site-settings/admin/list") }

    // Data that is missing or not a JSON array shows as an empty list.
    val rows = (s.data as? JsonArray) ?: JsonArray(emptyList())
    // groupBy keeps groups in first-seen order and rows in server order; rows without a group go
    // under "General".
    val groups = rows.groupBy { str(it, "group") ?: "General" }
    StaffScaffold("Site Content", onBack = onBack) {
        MessageToaster(vm)
        when {
            // The spinner is only for the first load; a refresh keeps the list under the pull
            // indicator.
            s.loading -> StaffLoading()
            else -> PullToRefreshBox(
                isRefreshing = s.refreshing, onRefresh = { vm.reload() },
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    groups.forEach { (group, items) ->
                        item(key = group) { Text(group, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 6.dp, bottom = 2.dp)) }
                        // Lazy keys must be unique across the whole list, group headers included;
                        // a row with neither _id nor key gets an empty key.
                        items(items, key = { str(it, "_id") ?: (str(it, "key") ?: "") }) { item ->
                            Row(
                                Modifier.fillMaxWidth().clickable { editing.value = item; value.value = str(item, "value") ?: "" }.padding(vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Column(Modifier.weight(1f)) {
                                    // Falls back to the key when a row has no label.
                                    Text(str(item, "label") ?: str(item, "key") ?: "", maxLines = 2, overflow = TextOverflow.Ellipsis)
                                    Text(str(item, "key") ?: "", style = MaterialTheme.typography.labelSmall, color = StaffColors.muted, maxLines = 1)
                                }
                            }
                        }
                    }
                }
            }
        }

        editing.value?.let { e ->
            val key = str(e, "key") ?: ""
            FormSheet(title = str(e, "label") ?: key, onClose = { editing.value = null }) {
                Text("Key: $key", style = MaterialTheme.typography.labelSmall, color = StaffColors.muted)
                Field("Value", value.value) { value.value = it }
                // Disabled while busy so a second tap cannot send another PUT; the callback given
                // to mutate closes the sheet and reloads.
                Button(
                    enabled = !busy,
                    onClick = {
                        vm.mutate("PUT", endpoint = "site-settings/admin/$key", body = buildJsonObject { put("value", value.value) }) { editing.value = null; vm.reload() }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Save") }
            }
        }
    }
}
