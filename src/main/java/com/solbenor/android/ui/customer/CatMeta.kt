package com.solbenor.android.ui.customer

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Groups a category's display label, foreground and background colours, and icon.
 */
internal data class CatMeta(
    val label: String,
    val fg: Color,
    val bg: Color,
    val icon: ImageVector,
)
