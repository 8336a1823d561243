/*
 * Enumerates quick selection options, each pairing a display label with an optional filled
 * Material icon vector.
 */
package com.solbenor.android.ui.customer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.ui.graphics.vector.ImageVector

enum class Quick(val label: String, val icon: ImageVector?) {
    /**
     * ALL is the only entry with no icon, so any code drawing the icon must handle null.
     */
    ALL("All", null),
    POPULAR("Popular", Icons.Filled.LocalFireDepartment),
    LATEST("Latest", Icons.Filled.AutoAwesome),
    UPCOMING("Upcoming", Icons.Filled.RocketLaunch),
    EV("EV", Icons.Filled.Bolt)
}
