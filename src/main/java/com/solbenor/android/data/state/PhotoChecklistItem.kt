package com.solbenor.android.data.state

/** One required photo in the sell-car checklist. */
data class PhotoChecklistItem(
    val id: String,
    val label: String,
    /** The instruction shown to the user. */
    val instruction: String,
    val kind: ShotKind,
)
