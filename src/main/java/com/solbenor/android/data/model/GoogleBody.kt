/*
 * Holds one token string, serialized by kotlinx.serialization as a request body.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable data class GoogleBody(val idToken: String)
