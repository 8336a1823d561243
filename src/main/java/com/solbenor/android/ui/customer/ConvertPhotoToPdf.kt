package com.solbenor.android.ui.customer

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

/**
 * Converts the picked photo to a PDF data URI and stores it for [target].
 * Clears the converting marker when done; if conversion fails, the original photo
 * is stored instead and [convertFailed] is shown as a toast.
 */
internal class ConvertPhotoToPdf(
    private val photo: String,
    private val viewModel: GetInsuranceViewModel,
    private val target: DocKey,
    private val context: Context,
    private val convertFailed: String,
    private val converting: MutableState<DocKey?>,
) {
    suspend fun run() {
        val pdf = imageDataUriToPdfDataUri(photo)
        // This clears the marker on both outcomes, before the document is stored. A failed
        // conversion never leaves the document marked as converting.
        converting.value = null
        if (pdf != null) {
            viewModel.setDoc(target.key, pdf)
        } else {
            // Null means conversion failed. The picked photo is kept unconverted instead of being
            // dropped.
            viewModel.setDoc(target.key, photo)
            Toast.makeText(context, convertFailed, Toast.LENGTH_LONG).show()
        }
    }
}
