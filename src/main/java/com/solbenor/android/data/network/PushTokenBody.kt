/*
 * Request body for both push-token endpoints, serialized as a single-field JSON object.
 */
package com.solbenor.android.data.network

import kotlinx.serialization.Serializable

@Serializable
data class PushTokenBody(val token: String)
