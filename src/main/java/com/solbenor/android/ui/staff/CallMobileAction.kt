/*
 * Builds a click handler that dials the given mobile number.
 */
package com.solbenor.android.ui.staff

import android.content.Context

internal fun phoneCall(context: Context, mobile: String) = { openUrl(context, "tel:$mobile") }
