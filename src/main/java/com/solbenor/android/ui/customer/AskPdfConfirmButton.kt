/*
 * Confirm button for the convert-to-PDF question, sharing askPdf and converting state with the
 * rest of the screen. A click closes the question, records the target in converting, and then
 * launches ConvertPhotoToPdf in the supplied scope. That class's run clears converting when it
 * finishes and stores either the PDF or, on failure, the original photo. Because converting is set
 * before the launch, the marker already names the slot while the conversion is still suspended.
 */
package com.solbenor.android.ui.customer

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.solbenor.android.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * ยืนยันแปลงรูปเป็น PDF: ปิดคำถาม, ตั้ง [converting] เป็น target แล้ว launch coroutine
 * ที่เรียก [ConvertPhotoToPdf.run]
 */
internal class AskPdfConfirmButton(
    private val target: DocKey?,
    private val scope: CoroutineScope,
    private val photo: String,
    private val viewModel: GetInsuranceViewModel,
    private val context: Context,
    private val convertFailed: String,
    private val askPdf: MutableState<String?>,
    private val converting: MutableState<DocKey?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The click lambda is cached and rebuilt only when one of the six listed inputs changes.
        val onConfirm = remember(target, scope, photo, viewModel, context, convertFailed) {
            {
                askPdf.value = null
                val t = target
                // With a null target the question still closes, but nothing is converted or stored
                // and converting keeps its previous value.
                if (t != null) {
                    converting.value = t
                    scope.launch {
                        ConvertPhotoToPdf(
                            photo = photo,
                            viewModel = viewModel,
                            target = t,
                            context = context,
                            convertFailed = convertFailed,
                            converting = converting,
                        ).run()
                    }
                }
            }
        }
        TextButton(onClick = onConfirm) { Text(stringResource(R.string.btn_confirm)) }
    }
}
