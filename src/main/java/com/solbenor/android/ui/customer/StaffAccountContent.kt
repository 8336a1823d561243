/*
 * Renders the staff part of an account screen: a header row with a work icon, the staff name and a
 * colored role label, then a row that runs onStaffHome and a row flagged destructive that asks
 * AccountViewModel to log the staff user out. Both the role label and its color are looked up with
 * the same key, staff.mobileOrRole.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.Work
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.repository.StaffRoles
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.staff.ROLE_COLOR
import com.solbenor.android.ui.theme.CustomerColors

/** Staff card (name and role) followed by the staff-only rows. */
class StaffAccountContent(
    private val staff: SessionUser,
    private val viewModel: AccountViewModel,
    private val onStaffHome: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Fills the width and centers the icon vertically against the two-line name and role text,
        // keeping 14 dp between them.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Decorative icon, so contentDescription is null.
            Icon(
                Icons.Outlined.Work, contentDescription = null,
                tint = CustomerColors.muted, modifier = Modifier.size(22.dp),
            )
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(staff.name, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = CustomerColors.ink)
                // This one key indexes both StaffRoles.LABEL and ROLE_COLOR, so a role may have a
                // label but no color, or the reverse.
                val roleKey = staff.mobileOrRole
                // Fall back to the raw role key when no label is known
                val roleLabel = StaffRoles.LABEL[roleKey] ?: roleKey
                // A key missing from ROLE_COLOR is drawn in the theme blue; with the fallback
                // above, an unknown key appears as its raw text in blue.
                val color = ROLE_COLOR[roleKey] ?: CustomerColors.blue
                Text(roleLabel, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, color = color)
            }
        }
        // The callback is passed as is, so a tap invokes onStaffHome directly.
        RowItem(Icons.Outlined.Folder, t("My Leads"), subtitle = null, onClick = onStaffHome)
        // Marked destructive for RowItem; the click only delegates logout to the view model.
        RowItem(
            Icons.AutoMirrored.Outlined.Logout, t("Staff Log Out"), subtitle = null,
            destructive = true, onClick = { viewModel.logoutStaff() },
        )
    }
}
