/*
 * Opens the phone dialer with the customer's mobile number filled in, for use as a click handler.
 */
package com.solbenor.android.ui.staff

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import com.solbenor.android.data.model.str
import kotlinx.serialization.json.JsonElement

internal class CallCustomerAction(
    private val scope: ColumnScope,
    private val context: Context,
    private val customer: JsonElement,
) : Function0<Unit> {
    override fun invoke() {
        // Any failure, such as no app handling ACTION_DIAL, is swallowed; NEW_TASK lets a context
        // that is not an Activity start the dialer.
        runCatching {
            context.startActivity(
                Intent(Intent.ACTION_DIAL, Uri.parse("tel:${customer.str("customerMobile")}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
