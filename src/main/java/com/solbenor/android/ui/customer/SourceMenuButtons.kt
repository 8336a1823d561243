/*
 * Column of three source buttons that all follow one order of steps. Each click hides the source
 * menu, sets fromCamera to whether the camera was chosen, and only then calls the matching
 * DocPicker method. The flag therefore already holds the choice when the picker is opened.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.solbenor.android.R

/**
 * เมนูเลือกแหล่งเอกสาร 3 ปุ่ม: กล้อง / รูปภาพ / ไฟล์ — ปิดเมนู, จำว่าเลือกกล้องหรือไม่
 * แล้วเปิด picker ที่ตรงกับปุ่มนั้น
 */
internal class SourceMenuButtons(
    private val picker: DocPicker,
    private val showSourceMenu: MutableState<Boolean>,
    private val fromCamera: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column {
            TextButton(onClick = {
                showSourceMenu.value = false
                fromCamera.value = true
                picker.camera()
            }) { Text(stringResource(R.string.doc_source_camera)) }
            // The photo and file buttons both reset fromCamera to false, so an earlier camera
            // choice does not carry over to a later pick.
            TextButton(onClick = {
                showSourceMenu.value = false
                fromCamera.value = false
                picker.photo()
            }) { Text(stringResource(R.string.doc_source_photo)) }
            TextButton(onClick = {
                showSourceMenu.value = false
                fromCamera.value = false
                picker.file()
            }) { Text(stringResource(R.string.doc_source_file)) }
        }
    }
}
