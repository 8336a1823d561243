/*
 * Holds the arguments for a single Field call and acts as a composable lambda, so it can be passed
 * wherever content of type @Composable () -> Unit is expected.
 */
package com.solbenor.android.ui.customer

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType

// Re-invokes Field with the captured arguments when its scope recomposes.
internal class FieldContent(
  private val label: String,
  private val value: String,
  private val onValueChange: (String) -> Unit,
  private val placeholder: String,
  private val keyboardType: KeyboardType,
  private val singleLine: Boolean,
  private val supportingText: String?,
  private val enabled: Boolean
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // Every argument is passed by name, so none of Field's own defaults apply here, and a null
    // supportingText reaches Field as null.
    Field(
      label = label,
      value = value,
      onValueChange = onValueChange,
      placeholder = placeholder,
      keyboardType = keyboardType,
      singleLine = singleLine,
      supportingText = supportingText,
      enabled = enabled
    )
  }
}
