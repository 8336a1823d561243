/*
 * Renders two contact rows as a composable function object; each row's click hands a URI string to
 * Context.open, which starts an ACTION_VIEW activity in a new task and discards any thrown
 * exception through runCatching, so a device with no matching app simply does nothing.
 */
package com.solbenor.android.ui.customer

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.outlined.Call
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.solbenor.android.i18n.t

/** Contact rows: phone call and WhatsApp. */
class ContactRowsContent(private val context: Context) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // The tel: scheme with ACTION_VIEW opens a dialer with the number filled in rather than
        // placing the call.
        RowItem(Icons.Outlined.Call, t("Call Us"), subtitle = "5550100100", onClick = { context.open("tel:5550100100") })
        // No subtitle here, and the accent color is passed only to this row.
        RowItem(
            Icons.AutoMirrored.Outlined.Chat, t("WhatsApp Us"), subtitle = null,
            accent = Color(0xFF25D366), onClick = { context.open("https://wa.me/915550100100") },
        )
    }
}

/** Opens [uri] in an external app; failures are ignored. */
internal fun Context.open(uri: String) = runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
