/*
 * Shares the bytes behind the data URI, named by the customer's name and the label.
 */
package com.solbenor.android.ui.staff

import android.content.Context
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.customer.shareDataUriBytes
import kotlinx.serialization.json.JsonElement

internal class ShareInsuranceFileAction(
    private val context: Context,
    private val uri: String,
    private val customer: JsonElement,
    private val label: String,
    private val vm: StaffDataViewModel,
) : Function0<Unit> {
    override fun invoke() {
        // A non-null result from shareDataUriBytes is shown as a toast; a null result shows
        // nothing.
        shareDataUriBytes(context, uri, "${customer.str("customerName")}-$label")?.let(vm::toast)
    }
}
