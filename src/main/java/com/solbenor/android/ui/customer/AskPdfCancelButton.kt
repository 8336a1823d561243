/*
 * Dialog button that clears the shared askPdf question on click, then saves the unconverted photo
 * string for the target slot through the view model. A null target only dismisses the question.
 */
package com.solbenor.android.ui.customer

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.solbenor.android.R

/**
 * ไม่แปลง: เก็บรูปเดิม ([GetInsuranceViewModel.setDoc] photo) แล้วปิดคำถาม
 */
internal class AskPdfCancelButton(
    private val target: DocKey?,
    private val viewModel: GetInsuranceViewModel,
    private val photo: String,
    private val askPdf: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The click lambda is cached across recompositions and rebuilt only when target, viewModel
        // or photo changes.
        val onCancel = remember(target, viewModel, photo) {
            {
                // The question is cleared first, so the dialog closes even when there is no target
                // to save into.
                askPdf.value = null
                val t = target
                if (t != null) viewModel.setDoc(t.key, photo)
            }
        }
        TextButton(onClick = onCancel) { Text(stringResource(R.string.btn_cancel)) }
    }
}
