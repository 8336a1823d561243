package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.bool
import com.solbenor.android.data.model.str
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

// Loads the field definitions of a category; a failed or non-array response yields an empty list.
private fun loadFields(scope: kotlinx.coroutines.CoroutineScope, vm: StaffDataViewModel,
    fieldsBy: SnapshotStateMap<String, List<JsonElement>>, showArchived: MutableState<Boolean>, cat: String) {
    scope.launch {
        // The archived endpoint takes no category parameter, so its result is filtered below.
        val r = if (showArchived.value) vm.repo.get("field-definitions/archived")
            else vm.repo.get("field-definitions", mapOf("categoryId" to cat))
        val arr = (r.getOrNull() as? JsonArray)?.toList() ?: emptyList()
        // For archived (all categories) re-scope to this category.
        fieldsBy[cat] = if (showArchived.value) arr.filter { str(it, "categoryId") == cat } else arr
    }
}

private fun openField(fieldCat: MutableState<String>, editingField: MutableState<JsonElement?>,
    formError: MutableState<String?>,
    fName: MutableState<String>, fKey: MutableState<String>, fType: MutableState<String>,
    fUnit: MutableState<String>, fOptions: MutableState<String>, vis: MutableState<Boolean>,
    filter: MutableState<Boolean>, compare: MutableState<Boolean>, req: MutableState<Boolean>,
    fieldSheet: MutableState<Boolean>, cat: String, f: JsonElement?) {
    fieldCat.value = cat; editingField.value = f; formError.value = null
    fName.value = str(f, "name") ?: ""
    fKey.value = str(f, "key") ?: ""
    fType.value = str(f, "dataType") ?: "TEXT"
    fUnit.value = str(f, "unit") ?: ""
    // Options may be objects with a label or bare primitives; they are joined into one editable
    // text, so [{"label":"A"},"B"] becomes "A, B". An object without a label contributes an empty
    // entry.
    fOptions.value = arr(f, "options").joinToString(", ") { str(it, "label") ?: (it as? kotlinx.serialization.json.JsonPrimitive)?.content ?: "" }
    // A new field (f is null) starts customer-visible, while filter, comparison and required start
    // off.
    vis.value = if (f != null) bool(f, "customerVisible") else true
    filter.value = if (f != null) bool(f, "filterEnabled") else false
    compare.value = if (f != null) bool(f, "comparisonEnabled") else false
    req.value = if (f != null) bool(f, "required") else false
    // The sheet opens only after every form value is set.
    fieldSheet.value = true
}
