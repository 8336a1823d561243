package com.solbenor.android.ui.customer

import android.content.Context
import android.content.Intent
import android.util.Base64
import androidx.core.content.FileProvider
import java.io.File

private val EXT = mapOf("image/jpeg" to "jpg", "image/png" to "png", "image/webp" to "webp", "application/pdf" to "pdf")

/** Write bytes to the app cache and open the system share sheet.
 *  Returns an error message, or null on success. */
fun shareBytes(context: Context, bytes: ByteArray, mime: String?, name: String): String? = runCatching {
    // Parameters are dropped and case folded: "Image/PNG; q=1" becomes "image/png"; null or empty
    // gives octet-stream.
    val type = mime?.substringBefore(';')?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: "application/octet-stream"
    val dir = File(context.cacheDir, "shared").apply { mkdirs() }
    // Runs of other characters become one hyphen: "Loan Offer (1).pdf" gives "Loan-Offer-1-pdf".
    val base = name.replace(Regex("[^a-zA-Z0-9]+"), "-").trim('-').ifEmpty { "document" }
    // The same name and type overwrite the earlier cached file.
    val file = File(dir, "$base.${EXT[type] ?: "bin"}")
    file.writeBytes(bytes)
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val send = Intent(Intent.ACTION_SEND).setType(type)
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // NEW_TASK lets this start from a non-Activity context.
    context.startActivity(Intent.createChooser(send, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}.exceptionOrNull()?.let { it.message ?: "Sharing is not available on this device." }

/** Decode a `data:<mime>;base64,<payload>` URI and hand it to the share sheet.
 *  Returns an error message, or null. */
fun shareDataUriBytes(context: Context, dataUri: String, name: String): String? {
    // The MIME part cannot carry parameters; DOT_MATCHES_ALL lets a wrapped payload match.
    val m = Regex("^data:([^;]+);base64,(.+)$", RegexOption.DOT_MATCHES_ALL).find(dataUri)
        ?: return "This file looks corrupted."
    val bytes = runCatching { Base64.decode(m.groupValues[2], Base64.DEFAULT) }.getOrNull()
        ?: return "This file looks corrupted."
    return shareBytes(context, bytes, m.groupValues[1], name)
}
