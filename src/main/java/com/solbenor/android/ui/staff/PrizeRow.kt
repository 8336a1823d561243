package com.solbenor.android.ui.staff

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** An editable row; each field is Compose state so edits trigger recomposition. */
internal class PrizeRow(
    label: String = "",
    value: String = "",
    probability: String = "",
) {
    var label by mutableStateOf(label)
    var value by mutableStateOf(value)
    /**
     * All three values stay raw text, so probability is never checked as a number here.
     */
    var probability by mutableStateOf(probability)
}
