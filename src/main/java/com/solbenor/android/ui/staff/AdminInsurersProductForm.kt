/*
 * Renders the add/edit product form as a composable lambda whose state lives in MutableState
 * holders owned by the caller, so edits made here are visible to whoever opened the sheet. Editing
 * mode depends on editingProduct being non-null: it adds the status picker, changes the button
 * label and supplies the product id. On save the name is checked, a JSON body is built, and the
 * request runs through vm.act, which closes the sheet only on success.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonElement

/** The Add / Edit Product sheet body: name, category, status (only when editing) and the
 *  Cancel / save row. */
class AdminInsurersProductForm(
    private val formError: MutableState<String?>,
    private val pName: MutableState<String>,
    private val pCat: MutableState<String>,
    private val editingProduct: MutableState<JsonElement?>,
    private val pStatus: MutableState<String>,
    private val vm: StaffDataViewModel,
    private val productSheet: MutableState<Boolean>,
    private val busy: State<Boolean>,
    private val productInsurerId: MutableState<String?>,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Shows the error set by the blank-name check below; nothing in this form clears it.
        formError.value?.let { StaffMessage(it, true) }
        FormField("Name", pName.value, { pName.value = it }, placeholder = "e.g. Private Car Package")
        Text(
            "Category",
            Modifier.padding(top = 10.dp, bottom = 4.dp),
            color = StaffColors.muted,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
        // Each category string serves as both the stored value and its label.
        InkChoice(PRODUCT_CATEGORIES.map { it to it }, pCat.value, { pCat.value = it })
        if (editingProduct.value != null) {
            Text(
                "Status",
                Modifier.padding(top = 10.dp, bottom = 4.dp),
                color = StaffColors.muted,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
            // Status uses uppercase keys with readable labels and is only sent when editing.
            InkChoice(listOf("ACTIVE" to "Active", "INACTIVE" to "Inactive"), pStatus.value, { pStatus.value = it })
        }
        Row(
            Modifier.fillMaxWidth().padding(top = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            GhostButton("Cancel", onClick = { productSheet.value = false }, modifier = Modifier.weight(1f))
            GoldButton(
                if (editingProduct.value != null) "Save Changes" else "Add Product",
                busy.value,
                Modifier.weight(1f),
            ) {
                if (pName.value.isBlank()) {
                    formError.value = "Name is required."
                } else {
                    // Without a selected insurer the click does nothing and shows no error.
                    val insId = productInsurerId.value ?: return@GoldButton
                    // Status is null for a new product, so only an edit carries the chosen status.
                    val body = jsonOf(
                        "name" to pName.value.trim(),
                        "category" to pCat.value,
                        "status" to if (editingProduct.value != null) pStatus.value else null,
                    )
                    // This is a plain let, not ?.let, so the block runs even when adding; pid is
                    // then null, and for an edit it is the product's id string.
                    editingProduct.value?.str("id").let { pid ->
                        vm.act(onSuccess = { productSheet.value = false }, call = adminProductSaveRequest(pid, body, insId))
                    }
                }
            }
        }
    }
}

/** Insurance product categories offered in the product form. */
internal val PRODUCT_CATEGORIES = listOf("MOTOR", "HEALTH", "LIFE", "TRAVEL", "HOME", "COMMERCIAL", "OTHER")
