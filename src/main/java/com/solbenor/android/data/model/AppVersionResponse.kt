/*
 * Decodes a version response with kotlinx.serialization; absent JSON keys take these defaults, so
 * an empty object gives available false and all nullable fields null.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AppVersionResponse(
    val available: Boolean = false,
    val versionCode: Int? = null,
    val versionName: String? = null,
    val apkUrl: String? = null,
    val mandatory: Boolean = false,
    val notes: String? = null
)
