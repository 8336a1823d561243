package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

/** Error body of a failed call; "message" is preferred over "error". */
@Serializable
data class ApiErrorBody(val message: String? = null, val error: String? = null)
