/*
 * Turns documents chosen through the camera, photo picker or file picker into base64 data URIs.
 * rememberDocPicker registers four activity-result launchers and returns a DocPicker whose three
 * lambdas start them. Every result goes through deliver, which reads each URI off the main thread
 * and hands the string to the first non-null of onFile, onStored, onUploaded and onPicked.
 * Failures go to toast, or to onError when toast is null. imageDataUriToPdfDataUri separately
 * wraps an image data URI in a one-page PDF data URI.
 */
package com.solbenor.android.ui.customer

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.util.Base64
import android.webkit.MimeTypeMap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Reads [uri] into a `data:<mime>;base64,…` string; throws when it cannot be read. */
fun uriToDataUri(context: Context, uri: Uri): String {
    val cr = context.contentResolver
    // The whole file is read into memory. A null stream becomes an exception, whose message
    // callers show.
    val bytes = cr.openInputStream(uri)?.use { it.readBytes() } ?: error("Couldn't read the file.")
    // The MIME type comes from the resolver, then from the lower-cased URL extension, then
    // defaults to image/jpeg. For example, a URI ending in ".PDF" with no resolver type maps
    // through "pdf" to application/pdf.
    val mime = cr.getType(uri)
        ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase())
        ?: "image/jpeg"
    // NO_WRAP keeps the base64 on one line; the DEFAULT flag would insert line breaks into the
    // URI.
    return "data:$mime;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
}

/**
 * The prefix test ignores case, and null gives false.
 */
fun isPdfDataUri(s: String?): Boolean = s?.startsWith("data:application/pdf", ignoreCase = true) == true

/** Puts an image data URI on one A4 PDF page; null when it is not a readable image. */
suspend fun imageDataUriToPdfDataUri(photo: String): String? = withContext(Dispatchers.Default) {
    // Any failure, from decoding, reading the bitmap or writing the PDF, turns into a null result.
    runCatching {
        // If "base64," is absent, substringAfter returns the whole string, and decoding that will
        // most likely fail, giving null.
        val bytes = Base64.decode(photo.substringAfter("base64,"), Base64.DEFAULT)
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: error("Not an image")
        val doc = PdfDocument()
        // A4 at 72 dpi; the photo is scaled to fit inside a 24pt margin, centred.
        val page = doc.startPage(PdfDocument.PageInfo.Builder(595, 842, 1).create())
        // 547 and 794 are the page size minus a 24pt margin on each side. The smaller ratio keeps
        // the aspect ratio. For a 4000×3000 photo, s is 547/4000 = 0.13675, giving about 547×410pt
        // placed at x 24–571 and y 216–626. Images smaller than the box are scaled up.
        val s = minOf(547f / bmp.width, 794f / bmp.height)
        val w = bmp.width * s / 2; val h = bmp.height * s / 2
        // The filter flag smooths the bitmap as it is scaled.
        page.canvas.drawBitmap(bmp, null, RectF(297.5f - w, 421f - h, 297.5f + w, 421f + h), Paint(Paint.FILTER_BITMAP_FLAG))
        doc.finishPage(page)
        val out = ByteArrayOutputStream()
        // close() runs in finally, so the document is released even if writing fails.
        try { doc.writeTo(out) } finally { doc.close() }
        "data:application/pdf;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }.getOrNull()
}

/**
 * Camera, gallery and file pickers; each picked document reaches the callback as a data URI.
 * Staff screens name the callbacks onFile / onStored / onUploaded and toast.
 */
@Composable
fun rememberDocPicker(
    multiple: Boolean = false,
    onPicked: (String) -> Unit = {},
    onError: (String) -> Unit = {},
    onFile: ((String) -> Unit)? = null,
    onStored: ((String) -> Unit)? = null,
    onUploaded: ((String) -> Unit)? = null,
    toast: ((String) -> Unit)? = null,
): DocPicker {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // rememberUpdatedState lets the launcher callbacks, registered once, always call the latest
    // lambdas passed on recomposition.
    val done by rememberUpdatedState(onFile ?: onStored ?: onUploaded ?: onPicked)
    val fail by rememberUpdatedState(toast ?: onError)
    // Each URI is converted separately, so one unreadable file reports a failure without stopping
    // the others. Results come back in order.
    val deliver: (List<Uri>) -> Unit = { uris ->
        scope.launch {
            uris.forEach { u ->
                runCatching { withContext(Dispatchers.IO) { uriToDataUri(context, u) } }
                    .onSuccess { done(it) }.onFailure { fail(it.message ?: "Couldn't read the file.") }
            }
        }
    }
    // The shot's target survives recreation while the camera app is in front.
    var shot by rememberSaveable { mutableStateOf<String?>(null) }
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        shot?.takeIf { ok }?.let { deliver(listOf(Uri.parse(it))) }
    }
    // The picker returns null on cancel, and nothing is delivered.
    val one = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { it?.let { u -> deliver(listOf(u)) } }
    val many = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { deliver(it) }
    val file = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { it?.let { u -> deliver(listOf(u)) } }
    // go catches launch failures such as having no matching app, and failures from getUriForFile,
    // reporting them through fail instead of crashing.
    val go: (() -> Unit) -> Unit = { f -> runCatching(f).onFailure { fail(it.message ?: "No app can open this.") } }
    val images = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
    return DocPicker(
        camera = {
            go {
                // The file goes in a "shared" cache folder, made if missing, with a millisecond
                // timestamp as its name. getUriForFile throws unless a provider with this
                // authority covers that folder.
                val f = File(File(context.cacheDir, "shared").apply { mkdirs() }, "doc_${System.currentTimeMillis()}.jpg")
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", f)
                // shot is set before launch, so it is already saved if the activity is recreated
                // while the camera is open.
                shot = uri.toString()
                camera.launch(uri)
            }
        },
        photo = { go { if (multiple) many.launch(images) else one.launch(images) } },
        file = { go { file.launch(arrayOf("image/*", "application/pdf")) } },
    )
}
