/*
 * Wraps FormField so nullable strings, such as values read straight from JSON, can be bound
 * directly, with null shown as an empty field. The unlabelled overload passes a null label to the
 * labelled one.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType

/** Labelled boxed input (FormField); a null value shows empty. */
@Composable
fun StaffField(label: String?, value: String?, onChange: (String) -> Unit, keyboardType: KeyboardType = KeyboardType.Text) =
    FormField(label, value.orEmpty(), onChange, keyboardType = keyboardType)

/**
 * Delegates to the labelled overload, so both share the same null-to-empty handling and keyboard
 * type.
 */
@Composable
fun StaffField(value: String?, onChange: (String) -> Unit, keyboardType: KeyboardType = KeyboardType.Text) =
    StaffField(null, value, onChange, keyboardType)
