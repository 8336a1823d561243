/*
 * Two stateless composables draw centered fallback screens: a staff screen that confirms sign-in
 * and offers a logout button, and a notice for a route that has no native screen. The staff screen
 * wraps itself in StaffTheme and uses StaffColors. The route screen sets no theme and uses
 * CustomerColors, so its typography comes from whatever MaterialTheme encloses it.
 */
package com.solbenor.android.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solbenor.android.ui.theme.CustomerColors
import com.solbenor.android.ui.theme.StaffColors
import com.solbenor.android.ui.theme.StaffTheme

/**
 * Placeholder staff home shown after a staff sign-in, until the staff
 * dashboard (app/staff/index.tsx) is ported. Offers a logout button.
 */
@Composable
fun StaffHomePlaceholder(onLogout: () -> Unit) {
    // Staff screens use the staff theme and palette.
    StaffTheme {
        // Fills the screen with 24dp padding and centers the children on both axes;
        // ComingSoonScreen repeats this layout.
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Signed in", color = StaffColors.ink, style = MaterialTheme.typography.headlineMedium)
            Text(
                "Staff dashboard (app/staff/index.tsx) not ported yet — this is a placeholder " +
                    "proving login + session works end-to-end.",
                color = StaffColors.muted,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The click goes straight to onLogout, so clearing the session is up to the caller.
            Button(onClick = onLogout, modifier = Modifier.padding(top = 16.dp)) { Text("Log out") }
        }
    }
}

/**
 * The route string is only placed into the message text, shown as given without checks.
 */
@Composable
fun ComingSoonScreen(route: String) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Coming soon", color = CustomerColors.ink, style = MaterialTheme.typography.headlineSmall)
        Text(
            "This screen ($route) has not been ported to the native app yet.",
            color = CustomerColors.muted,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
