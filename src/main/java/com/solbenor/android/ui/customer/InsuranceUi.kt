package com.solbenor.android.ui.customer

/** docs maps key -> uri string; emptyMap() = none yet. */
data class InsuranceUi(
    val docs: Map<String, String> = emptyMap(),
    val submitting: Boolean = false,
    val error: String? = null,
    val done: Boolean = false,
    /** The two-step request's fields as last saved (key -> value). */
    val request: Map<String, String> = emptyMap(),
)
