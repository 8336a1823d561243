/*
 * Wraps three callbacks, where takePhoto and launchCamera both run camera.
 */
package com.solbenor.android.ui.customer

class DocPicker(val camera: () -> Unit, val photo: () -> Unit, val file: () -> Unit) {
    fun takePhoto() = camera()
    fun pickFile() = file()
    fun launchCamera() = camera()
    fun launchGallery() = photo()
}
