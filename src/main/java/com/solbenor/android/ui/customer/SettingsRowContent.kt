/*
 * Renders one settings row whose click passes the route key "settings" to the caller-supplied
 * navigation callback, the class's only state.
 */
package com.solbenor.android.ui.customer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.runtime.Composable
import com.solbenor.android.i18n.t

class SettingsRowContent(private val onNavigate: (String) -> Unit) : @Composable () -> Unit {
    @Composable override fun invoke() {
        RowItem(Icons.Outlined.Settings, t("Settings"), t("Language, notifications & more"), onClick = { onNavigate("settings") })
    }
}
