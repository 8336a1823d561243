package com.solbenor.android.ui.customer

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/** The insurer request file: written to the cache, shared through the share sheet, picks recorded. */
object InsuranceFileShare {
    sealed class Result<out T> {
        data class Success<T>(val data: T) : Result<T>()
        data class Error(val message: String) : Result<Nothing>()
    }

    private var onPicked: ((String, String) -> Unit)? = null

    /** [cb] gets (id, name) when [InsurerPickerActivity] picks an insurer. */
    fun registerInsurerPicked(cb: (String, String) -> Unit) { onPicked = cb }

    internal fun insurerPicked(id: String, name: String) { onPicked?.invoke(id, name) }

    private fun <T> wrap(fallback: String, f: () -> T): Result<T> =
        runCatching(f).fold({ Result.Success(it) }, { Result.Error(it.message ?: fallback) })

    fun createFile(context: Context, name: String, content: String): Result<File> = wrap("Could not create the file.") {
        File(File(context.cacheDir, "shared").apply { mkdirs() }, name).apply { writeText(content) }
    }

    /** Opens the share sheet for [file], titled with the insurer's name. */
    fun shareFileToParent(context: Context, file: File, insurerName: String): Result<Unit> = wrap("Sharing is not available on this device.") {
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_SUBJECT, "Insurance request — $insurerName").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, insurerName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Remembers which insurer a file went to, and when. */
    fun recordPickForPendingFile(context: Context, path: String, insurerId: String, atMillis: Long) {
        context.getSharedPreferences("insurer_file_picks", Context.MODE_PRIVATE).edit().putString(path, "$insurerId@$atMillis").apply()
    }
}
