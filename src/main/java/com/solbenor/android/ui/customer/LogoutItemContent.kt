/*
 * Returns a composable drawing a destructive-styled "Log Out" row with no subtitle, whose tap
 * calls logoutCustomer on the given AccountViewModel.
 */
package com.solbenor.android.ui.customer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.runtime.Composable

import com.solbenor.android.i18n.t

@Composable
private fun logoutItemContent(model: AccountViewModel): @Composable () -> Unit = {
    RowItem(Icons.AutoMirrored.Outlined.Logout, t("Log Out"), null, destructive = true) { model.logoutCustomer() }
}
