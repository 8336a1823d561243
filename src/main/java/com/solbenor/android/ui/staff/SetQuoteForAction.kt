/*
 * Builds a click handler that marks a task as the target of a quote, together with its customer's
 * name.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState

import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str

import kotlinx.serialization.json.JsonElement

/**
 * Nothing is set until the returned lambda runs; a missing customer name is stored as an empty
 * string.
 */
internal fun SetQuoteForAction(id: String, taskData: JsonElement, quoteFor: MutableState<Pair<String, String>?>) = {
    val customer = obj(taskData, "customer")
    val name = str(customer, "name") ?: ""
    quoteFor.value = id to name
}
