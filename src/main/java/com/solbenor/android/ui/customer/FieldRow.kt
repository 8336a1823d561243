/*
 * Pairs a display name with a key, holding plain data only.
 */
package com.solbenor.android.ui.customer

data class FieldRow(val name: String, val key: String)
