/*
 * Renders one collapsible insurer card for a staff list: a header with the insurer's name, short
 * name, inactive flag and product count, and, when expanded, its products. It keeps no state of
 * its own. Expansion comes from the shared `expanded` holder, which holds a single id, so opening
 * this card closes any other card that reads the same holder. The edit actions only fill form
 * states owned by the caller and then set a sheet flag. The pencil fills the insurer form, while a
 * product row or "Add Product" fills the product form tagged with this insurer's id.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

// ─────────────────────────────────────────────────────────────────────────────
// Insurer card
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun InsurerCardContent(
    open: Boolean, id: String,
    expanded:         MutableState<String?>,
    ins:              JsonElement,
    products:         JsonArray,
    editingInsurer:   MutableState<JsonElement?>,
    iName:            MutableState<String>,
    iShort:           MutableState<String>,
    iNotes:           MutableState<String>,
    iStatus:          MutableState<String>,
    formError:        MutableState<String?>,
    insurerSheet:     MutableState<Boolean>,
    productInsurerId: MutableState<String?>,
    editingProduct:   MutableState<JsonElement?>,
    pName:            MutableState<String>,
    pCat:             MutableState<String>,
    pStatus:          MutableState<String>,
    productSheet:     MutableState<Boolean>,
) {
    Column {
        // Row header
        Row(
            modifier            = Modifier.fillMaxWidth()
                .clickable { expanded.value = if (open) null else id }
                .padding(12.dp),
            verticalAlignment   = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The weight gives the text column all the leftover width, so the pencil and chevron
            // keep their natural size at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(str(ins, "name") ?: "", fontSize = 14.sp,
                    fontWeight = FontWeight.Bold, color = StaffColors.ink)
                // Example: shortName "ABC", status "INACTIVE" and three products give "ABC ·
                // Inactive · 3 products". With exactly one product the trailing "s" is dropped.
                Text(
                    "${str(ins, "shortName") ?: ""}${if (str(ins, "status") == "INACTIVE") " · Inactive" else ""} · ${products.size} product${if (products.size==1) "" else "s"}",
                    fontSize = 11.5.sp, color = StaffColors.muted,
                    modifier = Modifier.padding(top = 1.dp),
                )
            }
            // The pencil has its own clickable, which takes the tap before the header's clickable
            // does.
            Text("✎", color = StaffColors.gold, fontSize = 18.sp,
                modifier = Modifier.clickable {
                    // Copies the insurer's JSON fields into the form, using "" for missing text
                    // and "ACTIVE" for a missing status. Clearing formError keeps an earlier error
                    // from appearing when the sheet opens.
                    editingInsurer.value = ins
                    iName.value   = str(ins, "name") ?: ""
                    iShort.value  = str(ins, "shortName") ?: ""
                    iNotes.value  = str(ins, "notes") ?: ""
                    iStatus.value = str(ins, "status") ?: "ACTIVE"
                    formError.value = null
                    insurerSheet.value = true
                }.padding(6.dp))
            Text(if (open) "▴" else "▾", color = Color(0xFFC4CDD9))
        }

        // Product rows and the add action are composed only while this card is the expanded one.
        if (open) {
            Column(modifier = Modifier.fillMaxWidth().background(StaffColors.bg)) {
                // A divider is drawn before each product, and one more follows the loop. With an
                // empty product array, only that single divider and the add action appear.
                products.forEach { p ->
                    Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
                    Row(
                        modifier            = Modifier.fillMaxWidth()
                            .clickable {
                                // Records which insurer owns the product and the product being
                                // edited. A missing category falls back to "MOTOR" and a missing
                                // status to "ACTIVE".
                                productInsurerId.value = id
                                editingProduct.value   = p
                                pName.value   = str(p, "name") ?: ""
                                pCat.value    = str(p, "category") ?: "MOTOR"
                                pStatus.value = str(p, "status") ?: "ACTIVE"
                                formError.value   = null
                                productSheet.value = true
                            }
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment     = Alignment.Top,
                    ) {
                        Text(str(p, "name") ?: "", fontSize = 12.5.sp,
                            fontWeight = FontWeight.SemiBold, color = StaffColors.ink)
                        // Example: category "MOTOR" with status "INACTIVE" shows "MOTOR ·
                        // Inactive".
                        Text("${str(p, "category") ?: ""}${if (str(p, "status") == "INACTIVE") " · Inactive" else ""}",
                            fontSize = 11.sp, color = StaffColors.muted)
                    }
                }
                Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
                Text(
                    "＋ Add Product",
                    color      = StaffColors.gold,
                    fontSize   = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier   = Modifier.fillMaxWidth()
                        .clickable {
                            // Sets editingProduct to null and resets the fields to the same
                            // defaults used as fallbacks when a product row is tapped, so the
                            // sheet opens blank for this insurer.
                            productInsurerId.value = id
                            editingProduct.value   = null
                            pName.value = ""; pCat.value = "MOTOR"; pStatus.value = "ACTIVE"
                            formError.value    = null
                            productSheet.value = true
                        }
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                )
            }
        }
    }
}
