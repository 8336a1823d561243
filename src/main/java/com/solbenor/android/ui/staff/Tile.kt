/*
 * Holds one tile's display data and optional flags.
 */
package com.solbenor.android.ui.staff

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Leaving out countKey gives null, and leaving out superAdminOnly gives false.
 */
internal data class Tile(
    val key: String,
    val label: String,
    val sub: String,
    val icon: ImageVector,
    val color: Color,
    val countKey: String? = null,
    val superAdminOnly: Boolean = false,
)
