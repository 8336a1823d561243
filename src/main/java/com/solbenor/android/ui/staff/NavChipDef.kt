package com.solbenor.android.ui.staff

import androidx.compose.ui.graphics.vector.ImageVector

/** A navigation chip; [show] decides visibility for a given string. */
internal data class NavChipDef(val label: String, val icon: ImageVector, val route: String, val show: (String) -> Boolean)
