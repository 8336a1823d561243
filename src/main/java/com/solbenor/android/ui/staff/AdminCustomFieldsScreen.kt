package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import com.solbenor.android.data.model.str

private val CUSTOM_FIELD_TYPES = listOf("TEXT" to "Text", "NUMBER" to "Number", "DATE" to "Date", "BOOLEAN" to "Yes / No")

fun customFieldsConfig(): CrudConfig = CrudConfig(
    "Custom Fields", "No custom fields yet.", "custom-fields", "custom-fields", { "custom-fields/$it" }, { "custom-fields/$it" },
    listOf(
        CrudField("name", "Name", placeholder = "e.g. Referral source"),
        CrudField("fieldType", "Type", FieldKind.CHOICE, options = CUSTOM_FIELD_TYPES, default = "TEXT"),
    ),
    "Custom Field", { it.str("name") ?: "" }, { f -> CUSTOM_FIELD_TYPES.toMap()[f.str("fieldType")] ?: f.str("fieldType").orEmpty() },
    "Field name is required.",
)

@Composable
fun AdminCustomFieldsScreen(onBack: () -> Unit) = AdminCrudScreen(customFieldsConfig(), onBack)
