/*
 * Renders the form inside a sheet that creates a new category field or edits an existing one. All
 * form values live in MutableState holders supplied by the caller, and this code only reads and
 * writes them. A null editingField means create mode, which shows key and type inputs. Otherwise
 * the form edits the selected field and adds archive/restore and delete actions. Save, archive and
 * delete each call vm.act with a block that posts a request and a callback that closes the sheet
 * and reloads the category's fields into fieldsBy via loadFields.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonElement

/**
 * The class holds no state of its own, so it can be rebuilt on each recomposition without losing
 * what the user typed.
 */
internal class AdminFieldBuilderScreenLambda5(
    private val formError: MutableState<String?>,
    private val fName: MutableState<String>,
    private val editingField: MutableState<JsonElement?>,
    private val fKey: MutableState<String>,
    private val fType: MutableState<String>,
    private val fUnit: MutableState<String>,
    private val fOptions: MutableState<String>,
    private val vis: MutableState<Boolean>,
    private val filter: MutableState<Boolean>,
    private val compare: MutableState<Boolean>,
    private val req: MutableState<Boolean>,
    private val vm: StaffDataViewModel,
    private val scope: CoroutineScope,
    private val showArchived: MutableState<Boolean>,
    private val fieldSheet: MutableState<Boolean>,
    private val busy: State<Boolean>,
    private val fieldCat: MutableState<String?>,
    private val fieldsBy: SnapshotStateMap<String, List<JsonElement>>,
    private val confirmDelete: MutableState<Boolean>
) {
  @Composable
  operator fun invoke() {
    // formError is set only by the save checks below and is shown above the form. Nothing in this
    // class clears it.
    formError.value?.let { StaffMessage(text = it, isError = true) }
    FormField(label = "Name", value = fName.value, onValueChange = remember { { it: String -> fName.value = it } }, placeholder = "e.g. Ground Clearance")
    // Key and type can only be chosen when a new field is created
    if (editingField.value == null) {
      FormField(label = "Key (unique, no spaces)", value = fKey.value, onValueChange = remember { { it: String -> fKey.value = it } }, placeholder = "e.g. ground_clearance")
      Label0("Data Type")
      // Each entry of FIELD_TYPES serves as both the shown label and the stored value.
      InkChoice(options = FIELD_TYPES.map { Pair(it, it) }, value = fType.value, onValueChange = remember { { it: String -> fType.value = it } })
    }
    FormField(label = "Unit (optional, e.g. mm, kg)", value = fUnit.value, onValueChange = remember { { it: String -> fUnit.value = it } })
    // The options input appears only for the two select types. Text typed here is kept in fOptions
    // if the type changes, but save ignores it for other types.
    if (fType.value == "SELECT" || fType.value == "MULTI_SELECT") FormField(label = "Options (comma-separated)", value = fOptions.value, onValueChange = remember { { it: String -> fOptions.value = it } })
    // The list always has four entries in a fixed order, so the remember calls inside it run in
    // the same order on every recomposition. Each setter writes to a stable MutableState, so no
    // remember keys are needed.
    for ((label, checked, onChecked) in listOf(Triple("Customer Visible", vis.value, remember { { it: Boolean -> vis.value = it } }), Triple("Filterable", filter.value, remember { { it: Boolean -> filter.value = it } }), Triple("Comparable", compare.value, remember { { it: Boolean -> compare.value = it } }), Triple("Required", req.value, remember { { it: Boolean -> req.value = it } }))) {
      Row(modifier = Modifier.fillMaxWidth().padding(top = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = StaffColors.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Switch(checked = checked, onCheckedChange = onChecked)
      }
    }
    Row(modifier = Modifier.fillMaxWidth().padding(top = 18.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
      GhostButton("Cancel", modifier = Modifier.weight(1f), onClick = remember { {
            fieldSheet.value = false
          } })
      // The lambda reads the state values when clicked, not when remembered, so it always sees the
      // latest input. The checks run in order: name, then key (create mode only), then options for
      // select types. The first failure sets formError and stops.
      GoldButton(if (editingField.value != null) "Save Changes" else "Add Field", busy = busy.value, modifier = Modifier.weight(1f), onClick = remember(vm, scope, showArchived) { save@{
            if (fName.value.isBlank()) {
              formError.value = "Name is required."
              return@save
            }
            if (editingField.value == null && fKey.value.isBlank()) {
              formError.value = "Key is required."
              return@save
            }
            if ((fType.value == "SELECT" || fType.value == "MULTI_SELECT") && fOptions.value.isBlank()) {
              formError.value = "Options are required for Select fields (comma-separated)."
              return@save
            }
            // Example: "Red, Blue,, " splits into "Red", " Blue", "", " ". After trimming and
            // dropping empties, two maps remain, each with the same label and value.
            val opts = if (fType.value == "SELECT" || fType.value == "MULTI_SELECT") fOptions.value.split(',').map { it.trim() }.filter { it.isNotEmpty() }.map { mapOf("label" to it, "value" to it) } else null
            // If no category is selected, save returns without setting an error or sending
            // anything.
            val cat = fieldCat.value ?: return@save
            // The edited field is captured before the request is queued, so the post uses the
            // field that was open at click time.
            val ef = editingField.value
            vm.act(false, {
              fieldSheet.value = false
              loadFields(scope, vm, fieldsBy, showArchived, cat)
            }) {
              if (ef != null) {
                val id = str(ef, "id")
                // The update sends only name, unit and the four flags. Key, type and options are
                // not sent, matching the inputs that are hidden in edit mode.
                post("/staff/fine-admin/settings/categories/$id/fields/update/", jsonOf("name" to fName.value, "unit" to fUnit.value, "isCustomerVisible" to vis.value, "isFilterable" to filter.value, "isComparable" to compare.value, "isRequired" to req.value))
              } else post("/staff/fine-admin/settings/fields/create/", jsonOf("categoryId" to cat, "name" to fName.value, "key" to fKey.value, "type" to fType.value, "unit" to fUnit.value, "options" to opts, "isCustomerVisible" to vis.value, "isFilterable" to filter.value, "isComparable" to compare.value, "isRequired" to req.value))
            }
          } })
    }
    editingField.value?.let { ef ->
      Row(modifier = Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.Top) {
        val cat = fieldCat.value
        // showArchived picks the action. In the archived view the click restores the field by
        // sending archive=false; otherwise it archives it. The click does nothing when no category
        // is selected.
        Text(text = if (showArchived.value) "Restore Field" else "Archive Field", color = StaffColors.gold, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, modifier = Modifier.clickable(onClick = remember(cat, vm, scope, showArchived, ef) { {
              if (cat != null) {
                vm.act(false, {
                  fieldSheet.value = false
                  loadFields(scope, vm, fieldsBy, showArchived, cat)
                }) {
                  val id = str(ef, "id")
                  post("/staff/fine-admin/settings/fields/$id/archive/", jsonOf("archive" to !showArchived.value))
                }
              }
            } }).padding(vertical = 10.dp))
        // This click only raises the confirm flag. The delete request is sent from the dialog
        // below.
        Text("Delete Field", color = StaffColors.red, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, modifier = Modifier.clickable(onClick = remember { {
              confirmDelete.value = true
            } }).padding(vertical = 10.dp))
      }
      if (confirmDelete.value) {
        // The dialog is closed before the request is queued. The category is read at confirm time;
        // if it is null, nothing is sent.
        ConfirmDialog(title = "Delete Field", message = "Remove \"${fName.value}\"? This cannot be undone.", confirmLabel = "Delete", destructive = true, onConfirm = remember(vm, scope, showArchived, ef) { {
              confirmDelete.value = false
              val cat = fieldCat.value
              if (cat != null) {
                vm.act(false, {
                  fieldSheet.value = false
                  loadFields(scope, vm, fieldsBy, showArchived, cat)
                }) {
                  val id = str(ef, "id")
                  post("/staff/fine-admin/settings/fields/$id/delete/", jsonOf("action" to "delete"))
                }
              }
            } }, onDismiss = remember { {
              // Dismissing hides the dialog and leaves the form and the sheet open.
              confirmDelete.value = false
            } })
      }
    }
  }
}
