/*
 * Returns a composable row with a title and subtitle, both passed through t, whose tap sends the
 * fixed route "my-enquiries/login" to onNavigate.
 */
package com.solbenor.android.ui.customer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.runtime.Composable

import com.solbenor.android.i18n.t

@Composable
private fun trackEnquiryItemContent(onNavigate: (String) -> Unit): @Composable () -> Unit = {
    RowItem(Icons.Outlined.Description, t("Track My Enquiry"), t("Login with your mobile number")) { onNavigate("my-enquiries/login") }
}
