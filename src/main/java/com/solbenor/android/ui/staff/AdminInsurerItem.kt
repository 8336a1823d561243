/*
 * Renders one insurer from the JSON rows as a card with its name, short code, notes, a toggle that
 * shows its products, and an actions row with its status and an Edit button. The composables keep
 * no state of their own. Expansion, the insurer form fields and the product form fields all live
 * in MutableState holders owned by the caller, and the buttons only write into them. Each button
 * fills the matching form fields before it sets insurerSheet or productSheet to true, so the sheet
 * opens on a form that is already loaded.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.str
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

@Composable
internal fun InsurerItem(
    scope: LazyItemScope,
    i: Int,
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
    // Callers pass an index from items(rows.size), so i always lies inside rows.
    val ins = rows[i]
    val id = ins.str("id") ?: ""
    val products = ins.arr("products")
    // expanded holds a single insurer id, so opening one card closes any other, and setting it to
    // "" collapses them all.
    val open = expanded.value == id
    StaffCard {
        Text(ins.str("name") ?: "—", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface)
        val code = ins.str("shortName")
        if (!code.isNullOrEmpty()) StaffSub(code)
        val notes = ins.str("notes")
        if (!notes.isNullOrEmpty()) Text(notes, style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant)

        // Expand toggle
        TextButton(onClick = { expanded.value = if (open) "" else id }, modifier = Modifier.padding(top = 2.dp)) {
            // With three products, a collapsed card reads "▶ 3 product(s)" and an open one reads
            // "▼ 3 product(s)".
            Text(
                (if (open) "▼" else "▶") + " " + products.size + " product(s)",
                style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.primary,
            )
        }
        if (open) {
            products.forEach { p ->
                HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
                ProductRow(
                    product = p, insurerId = id,
                    editingProduct = editingProduct, pName = pName, pCat = pCat, pStatus = pStatus,
                    productInsurerId = productInsurerId, productSheet = productSheet,
                )
            }
            // An empty product list shows this note instead of rows, and the Add product button
            // below still appears.
            if (products.isEmpty()) {
                Text("No products under this insurer yet.", style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant) }

            // Add-product button
            Button(
                onClick = {
                    editingProduct.value = null; pName.value = ""; pCat.value = ""; pStatus.value = "ACTIVE"
                    productInsurerId.value = id; formError.value = null; productSheet.value = true
                },
                modifier = Modifier.padding(top = 4.dp), shape = RoundedCornerShape(Radii.md),
            ) { Text("Add product", fontWeight = FontWeight.Bold) }
        }

        // Actions row
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A missing status only hides the pill; Edit still works and fills in "ACTIVE" as the
            // status.
            val st = ins.str("status")
            if (st != null) {
                StatusPill(text = st,
                    background = MaterialTheme.colorScheme.surfaceContainerHighest,
                    foreground = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Spacer(Modifier.width(8.dp))
            // Storing the insurer element in editingInsurer marks the form as an edit of this
            // insurer, while InsurersFab stores null for a new one. Missing name, short name or
            // notes load as "", and any old formError is cleared before the sheet opens.
            TextButton(onClick = {
                editingInsurer.value = ins
                iName.value = ins.str("name") ?: ""
                iShort.value = ins.str("shortName") ?: ""
                iNotes.value = ins.str("notes") ?: ""
                iStatus.value = ins.str("status") ?: "ACTIVE"
                formError.value = null
                insurerSheet.value = true
            }) { Text("Edit", fontWeight = FontWeight.Bold) }
        }
    }
}

/**
 * Corner radius for the Add product button.
 */
private object Radii { val md = 10.dp }

/**
 * Secondary text line, used here for the insurer short code and the product category.
 */
@Composable
private fun StaffSub(text: String) = Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)

/** One product line; tapping it loads the product into the product form. */
@Composable
private fun ProductRow(
    product: JsonElement, insurerId: String, editingProduct: MutableState<JsonElement?>, pName: MutableState<String>,
    pCat: MutableState<String>, pStatus: MutableState<String>, productInsurerId: MutableState<String?>, productSheet: MutableState<Boolean>,
) {
    // Tapping the row works like Add product, except that editingProduct holds this product and
    // the fields come from its JSON.
    Row(Modifier.fillMaxWidth().clickable {
        editingProduct.value = product; pName.value = product.str("name") ?: ""; pCat.value = product.str("category") ?: ""
        // productInsurerId records which insurer the product sheet belongs to, taken from the card
        // the row sits in.
        pStatus.value = product.str("status") ?: "ACTIVE"; productInsurerId.value = insurerId; productSheet.value = true
    }.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The weight gives the name column all the width left over, which pushes the status pill
        // to the right edge.
        Column(Modifier.weight(1f)) {
            Text(product.str("name") ?: "—", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
            product.str("category")?.let { StaffSub(it) }
        }
        product.str("status")?.let { StatusPill(it) }
    }
}
