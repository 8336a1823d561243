/*
 * Immutable value pairing a document key and label with two boolean flags.
 */
package com.solbenor.android.ui.staff

internal data class QuoteDoc(
    val key: String,
    val label: String,
    val available: Boolean,
    val restricted: Boolean,
)
