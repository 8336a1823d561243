package com.solbenor.android.ui.customer

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** A grid cell: key, label, tinted-square colours and an icon. */
data class MenuItem(
    val key: String, val label: String, val bg: Color, val tint: Color, val icon: ImageVector,
)
