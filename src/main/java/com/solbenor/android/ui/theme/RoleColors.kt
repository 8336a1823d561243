/*
 * Fixed role accent colors; plain vals, so light/dark switching never changes them.
 */
package com.solbenor.android.ui.theme

import androidx.compose.ui.graphics.Color

/** Rol bazlı vurgu renkleri. */
object RoleColors {
    val SalesDealer = Color(0xFFB4872E)

    val Finance = Color(0xFF0369A1)

    val Insurance = Color(0xFF0F766E)

    val SuperAdmin = Color(0xFF6D28D9)
}
