/*
 * Immutable record of one staff member's id, name, role and mobile, all strings.
 */
package com.solbenor.android.ui.staff

internal data class QuoteStaff(
    val id: String,
    val name: String,
    val role: String,
    val mobile: String,
)
