package com.solbenor.android.ui.staff

/**
 * One create/edit form field. [options] are label/value pairs for [FieldKind.CHOICE].
 */
data class CrudField(
    val key: String,
    val label: String,
    val kind: FieldKind = FieldKind.TEXT,
    val placeholder: String = "",
    val optional: Boolean = false,
    val options: List<Pair<String, String>> = emptyList(),
    val editOnly: Boolean = false,
    val createOnly: Boolean = false,
    val default: String = "",
    val skipBody: Boolean = false,
)
