/*
 * Offers a Cancel button that closes the replace menu by setting showReplaceMenu to false and
 * touches no other state.
 */
package com.solbenor.android.ui.customer

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.solbenor.android.i18n.t

internal class ReplaceMenuCloseButton(private val showReplaceMenu: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        val onClick = { this.showReplaceMenu.value = false }
        TextButton(onClick) {
            Text(t("Cancel"))
        }
    }
}
