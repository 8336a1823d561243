/*
 * Builds a click handler that opens a WhatsApp chat with an India-prefixed number and URL-encoded
 * text.
 */
package com.solbenor.android.ui.staff

import android.content.Context
import android.net.Uri

/**
 * A null message is sent as empty text.
 */
internal fun whatsAppMessage(context: Context, mobile: String, msg: String?) = { openUrl(context, "https://wa.me/91$mobile?text=" + Uri.encode(msg.orEmpty())) }
