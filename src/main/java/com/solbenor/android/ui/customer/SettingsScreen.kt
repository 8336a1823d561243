/*
 * Draws a scrollable settings page with four labelled sections: language, notifications, data and
 * about. The current language is collected from the view model's i18n state, and tapping a
 * language button passes that entry to setLanguage. The notification row changes no setting; it
 * only shows a toast, picked by whether a customer token is present. The data row clears the view
 * model's cache and then confirms with a toast. Toast texts are looked up with t while composing,
 * so the click handlers only pass finished strings to Toast.
 */
package com.solbenor.android.ui.customer

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.BuildConfig
import com.solbenor.android.i18n.AppLanguage
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors

@Composable
fun SettingsScreen(viewModel: SettingsViewModel = hiltViewModel()) {
    // Collecting the language as state recomposes the screen when setLanguage changes it, which
    // moves the blue highlight to the newly chosen button.
    val language by viewModel.i18n.language.collectAsState()
    val context = LocalContext.current

    val msgLoginFirst = t("Login under Track My Enquiry to enable notifications.")
    val msgNoPush = t("Push notifications are not configured in this build yet.")
    val msgCacheCleared = t("Cached data cleared. The vehicle list will refresh next time you open it.")

    // Vertical scrolling keeps the lower sections reachable on screens too short to show every
    // group at once.
    androidx.compose.foundation.layout.Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SectionLabel(t("LANGUAGE"))
        Row(
            modifier = Modifier.padding(horizontal = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each button gets weight 1f, so all entries share the row width equally; with two
            // entries, each takes half of the row after the 8dp gap.
            AppLanguage.entries.forEach { l ->
                val active = language == l
                Surface(
                    onClick = { viewModel.i18n.setLanguage(l) },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp),
                    color = if (active) CustomerColors.blue else CustomerColors.card,
                    border = androidx.compose.foundation.BorderStroke(
                        1.dp,
                        if (active) CustomerColors.blue else CustomerColors.line,
                    ),
                ) {
                    Text(
                        text = l.label,
                        modifier = Modifier.padding(vertical = 10.dp),
                        color = if (active) Color.White else CustomerColors.ink,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
        SectionLabel(t("NOTIFICATIONS"))
        Group {
            // The token is read through .value inside the click handler rather than collected, so
            // the message reflects the token at the moment of the tap. A null token shows the
            // login prompt; any other value shows the message that push is not configured.
            RowItem(
                icon = Icons.Outlined.Notifications,
                title = t("Enable Notifications"),
                subtitle = t("Get updates on your enquiries, loan, insurance and vehicle listings"),
                onClick = {
                    val msg = if (viewModel.tokens.customerToken.value == null) msgLoginFirst else msgNoPush
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                },
            )
        }
        SectionLabel(t("DATA"))
        Group {
            // clearCache runs before the toast, and its outcome is not checked, so the
            // confirmation appears after every tap.
            RowItem(
                icon = Icons.Outlined.Delete,
                title = t("Clear Cached Data"),
                subtitle = t("Frees up space and forces a fresh vehicle list on next load"),
                onClick = {
                    viewModel.clearCache()
                    Toast.makeText(context, msgCacheCleared, Toast.LENGTH_LONG).show()
                },
            )
        }
        SectionLabel(t("ABOUT"))
        Group {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // VERSION_NAME is a constant in BuildConfig, which the Android build generates, so
                // this text changes only with a new build.
                Text(BuildConfig.VERSION_NAME, color = CustomerColors.ink, fontWeight = FontWeight.SemiBold)
                Text("© Example Motors – Example City", color = CustomerColors.muted, fontSize = 12.sp)
            }
        }
    }
}
