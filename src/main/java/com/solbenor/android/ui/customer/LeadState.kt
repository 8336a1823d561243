/*
 * Enquiry load state: loading until the result arrives, then an error or JSON data.
 */
package com.solbenor.android.ui.customer

import kotlinx.serialization.json.JsonObject

data class LeadState(val loading: Boolean = true, val error: String? = null, val data: JsonObject? = null)
