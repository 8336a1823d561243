/*
 * Builds the content lambda for a FlowRow of account shortcut cards. A fixed list of label, icon
 * and route triples is walked in order, and each becomes a GridCard whose label goes through t.
 * Each card's click passes its route string to the caller's onNavigate, so the caller decides how
 * routes are resolved.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.runtime.Composable

import com.solbenor.android.i18n.t

/**
 * The list order is the card order on screen; two cards share the DirectionsCar icon, so only
 * their labels tell them apart, and every route but the first sits under "my-enquiries/".
 */
@Composable
fun accountGridContent(onNavigate: (String) -> Unit): @Composable FlowRowScope.() -> Unit = {
    listOf(
        Triple("Enquirers", Icons.Outlined.Description, "my-enquiries"),
        Triple("Sell Vehicle", Icons.Outlined.DirectionsCar, "my-enquiries/used-car-listings"),
        Triple("Insurance Renewals", Icons.Outlined.VerifiedUser, "my-enquiries/insurance"),
        Triple("Insurance", Icons.Outlined.Shield, "my-enquiries/insurance-requests"),
        Triple("Vehicle", Icons.Outlined.DirectionsCar, "my-enquiries/vehicles"),
        Triple("Claim", Icons.Outlined.ErrorOutline, "my-enquiries/claims"),
        Triple("Documents", Icons.Outlined.Folder, "my-enquiries/documents"),
        Triple("Payments", Icons.Outlined.Receipt, "my-enquiries/payments"),
    ).forEach { (label, icon, route) ->
        GridCard(icon, t(label)) { onNavigate(route) }
    }
}
