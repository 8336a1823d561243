/*
 * Titled group of entries, each held as a triple of three strings.
 */
package com.solbenor.android.ui.staff

internal data class RenewSection(val title: String, val fields: List<Triple<String, String, String>>)
