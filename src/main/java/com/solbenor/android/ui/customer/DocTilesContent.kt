/*
 * Draws one DocTile per document kind that is not twoStep into the caller's FlowRow, and turns a
 * tap into a menu request. The tapped kind is written to the shared slot state before either menu
 * flag is set, so whichever menu opens next knows which document it acts on.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@OptIn(ExperimentalLayoutApi::class)
internal class DocTilesContent(
    private val hasExisting: MutableState<Boolean>,
    private val ui: State<InsuranceUi>,
    private val converting: MutableState<DocKey?>,
    private val slot: MutableState<DocKey?>,
    private val showReplaceMenu: MutableState<Boolean>,
    private val showSourceMenu: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // The policy tile is only offered when the customer already has a policy
        DocKey.entries
            .filter { !it.twoStep && (it != DocKey.POLICY || this.hasExisting.value) }
            .forEach { d ->
                val uri = this.ui.value.docs[d.key]
                val isConverting = this.converting.value == d
                // Keyed on d and uri, so the remembered lambda is rebuilt when a file appears or
                // is removed and the choice between the replace and source menus stays current.
                val onClick: () -> Unit = remember(d, uri) {
                    {
                        this.slot.value = d
                        if (uri != null) {
                            this.showReplaceMenu.value = true
                        } else {
                            this.showSourceMenu.value = true
                        }
                    }
                }

                DocTile(d, uri, isConverting, onClick)
            }
    }
}
