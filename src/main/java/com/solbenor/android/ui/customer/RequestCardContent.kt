/*
 * Renders one insurance request as an IconRowCard, deriving its title, subtitle, hint and badge
 * from the request JSON's status, vehicle, policy and date fields.
 */
package com.solbenor.android.ui.customer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.runtime.Composable

import com.solbenor.android.data.model.bool
import com.solbenor.android.data.model.formatDate
import com.solbenor.android.data.model.str
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors

import kotlinx.serialization.json.JsonElement

/** Insurance request card. */
object RequestCardContent {
    @Composable operator fun invoke(request: JsonElement) {
        val status = request.str("status") ?: ""
        val col = REQ_COLOR[status] ?: CustomerColors.muted
        // Joins the make and model with a space, skipping missing or blank parts. If both are
        // empty, the title falls back to vehicleNumber, then to the translated "Insurance
        // Request".
        val vehicle = listOfNotNull(request.str("vehicleMake"), request.str("vehicleModel"))
            .filter { it.isNotBlank() }.joinToString(" ")
            .ifBlank { request.str("vehicleNumber") ?: t("Insurance Request") }
        IconRowCard(
            icon = Icons.Outlined.VerifiedUser,
            title = vehicle,
            sub = (if (request.bool("hasExistingPolicy")) t("Renewal") else t("New Policy")) +
                " · " + formatDate(request.str("createdAt")),
            hint = if (status == "REJECTED" && !request.str("reviewNotes").isNullOrBlank())
                request.str("reviewNotes")!! else t(REQ_HINT[status] ?: ""),
            badge = t(REQ_LABEL[status] ?: status.replace('_', ' ')),
            badgeColor = col,
        )
    }
}
