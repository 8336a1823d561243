/*
 * Renders one collapsible category in a staff field builder, with its list of fields. It also
 * prepares the shared form state used to add or edit a field. Tapping the header toggles the
 * category. The shared expanded state holds a single category id, so opening one category closes
 * any other. Tapping a field row or the Add Field link calls openField, which fills every form
 * MutableState from that field, or with defaults, and then raises fieldSheet.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.bool
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonElement

// ── Field Builder ──
@Composable internal fun AdminFieldBuilderContent(
    isOpen: Boolean,
    id: String,
    scope: CoroutineScope,
    showArchived: MutableState<Boolean>,
    vm: StaffDataViewModel,
    expanded: MutableState<String?>,
    fieldsBy: SnapshotStateMap<String, List<JsonElement>>,
    cat: JsonElement,
    fields: List<JsonElement>,
    fieldCat: MutableState<String?>,
    editingField: MutableState<JsonElement?>,
    formError: MutableState<String?>,
    fName: MutableState<String>,
    fKey: MutableState<String>,
    fType: MutableState<String>,
    fUnit: MutableState<String>,
    fOptions: MutableState<String>,
    vis: MutableState<Boolean>,
    filter: MutableState<Boolean>,
    compare: MutableState<Boolean>,
    req: MutableState<Boolean>,
    fieldSheet: MutableState<Boolean>,
) {
    Column {
        Row(
            Modifier.fillMaxWidth()
                .clickable {
                    // isOpen is decided by the caller. Setting expanded to null collapses this
                    // category and leaves no category open.
                    if (isOpen) {
                        expanded.value = null
                    } else {
                        expanded.value = id
                        // Fields are reloaded through loadFields each time the category opens,
                        // passing showArchived along. Nothing is loaded on collapse.
                        loadFields(scope, vm, fieldsBy, showArchived, id)
                    }
                }
                .padding(14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(str(cat, "name") ?: "", color = StaffColors.Ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(if (isOpen) "▴" else "▾", color = Color(0xFFC4CDD9))
        }
        if (isOpen) {
            Column(Modifier.fillMaxWidth().background(StaffColors.Bg)) {
                // A 1dp divider is drawn before every row, including the first, so the list is
                // separated from the header.
                for (f in fields) {
                    Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.Line))
                    Row(
                        Modifier.fillMaxWidth()
                            .clickable { openField(fieldCat, editingField, formError, fName, fKey, fType, fUnit, fOptions, vis, filter, compare, req, fieldSheet, id, f) }
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            // A required field named Weight is shown as "Weight *".
                            val req2 = if (bool(f, "required")) " *" else ""
                            Text((str(f, "name") ?: "") + req2, color = StaffColors.Ink, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
                            val unit = str(f, "unit")
                            // A null or blank unit is dropped. For example, dataType "number",
                            // unit "kg" and key "weight" give "number (kg) · weight". Missing
                            // dataType or key become empty strings, so the " · " separator always
                            // appears.
                            val unitPart = if (!unit.isNullOrBlank()) " ($unit)" else ""
                            Text("${str(f, "dataType") ?: ""}$unitPart · ${str(f, "key") ?: ""}", color = StaffColors.Muted, fontSize = 11.sp, modifier = Modifier.padding(top = 1.dp))
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Each flag gets its own pill, so a field can show both, either or
                            // neither.
                            if (bool(f, "filterEnabled")) Pill("Filter", StaffColors.Gold)
                            if (bool(f, "comparisonEnabled")) Pill("Compare", StaffColors.Gold)
                        }
                    }
                }
                // The empty message replaces the list, but the divider and the Add Field link
                // below still render.
                if (fields.isEmpty()) {
                    Text("No fields in this category.", color = StaffColors.Muted, fontSize = 13.5.sp, modifier = Modifier.padding(14.dp))
                }
                Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.Line))
                Text(
                    "＋ Add Field", color = StaffColors.Gold, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.fillMaxWidth().clickable { openField(fieldCat, editingField, formError, fName, fKey, fType, fUnit, fOptions, vis, filter, compare, req, fieldSheet, id, null) }
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                )
            }
        }
    }
}
