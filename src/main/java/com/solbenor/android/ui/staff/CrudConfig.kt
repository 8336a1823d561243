package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/**
 * Configuration for one generic Staff CRUD list+form screen: title, endpoints, form fields and
 * the lambdas that render rows, validate input and add extra request fields.
 */
data class CrudConfig(
    val title: String,
    val emptyText: String,
    val listPath: String,
    val createPath: String,
    val updatePath: ((String) -> String)?,
    val deletePath: (String) -> String,
    val fields: List<CrudField>,
    val itemName: String,
    val itemTitle: (JsonElement) -> String,
    val itemMeta: (JsonElement) -> String,
    val requiredMessage: String,
    val deleteText: (String) -> String = { "Remove \"$it\"? This cannot be undone." },
    val nameKey: String = "name",
    val allowEdit: Boolean = true,
    val listParams: Map<String, String?> = emptyMap(),
    val rowLeading: (@Composable (JsonElement) -> Unit)? = null,
    val rowExtra: (@Composable (JsonElement, StaffDataViewModel) -> Unit)? = null,
    val dimmed: ((JsonElement) -> Boolean)? = null,
    val prefill: ((JsonElement) -> Map<String, String>)? = null,
    val showAdd: Boolean = true,
    val rowContent: (@Composable (JsonElement) -> Unit)? = null,   // custom card body
    val validate: ((answers: Map<String, String>, editing: Boolean) -> String?)? = null, // extra validation rules
    val extraBody: ((answers: Map<String, String>, editing: Boolean) -> Map<String, Any?>)? = null, // extra POST fields
    val formExtra: (@Composable (answers: Map<String, String>, editing: Boolean) -> Unit)? = null,  // extra dynamic fields
    val listTop: (@Composable (vm: StaffDataViewModel) -> Unit)? = null,   // optional block above the list
    val headerExtra: (@Composable () -> Unit)? = null,
    val unwrapRows: (JsonElement) -> JsonArray? = { it as? JsonArray ?: JsonArray(emptyList()) },
)
