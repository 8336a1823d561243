/*
 * Renders the body of a customer portal list, choosing between a loading block, an error message
 * and a pull-to-refresh wrapper around the list, based on the current PortalListState. A pull
 * gesture calls viewModel.load for the given kind with refresh = true. The filter, header,
 * empty-state and item composables all pass straight through to PortalListContent.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.solbenor.android.data.repository.PortalList
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/** Shared body shell: loading / error / pull-to-refresh, delegates to list content. */
@Composable
internal fun PortalListBody(
    viewModel: PortalListViewModel, kind: PortalList, state: androidx.compose.runtime.State<PortalListState>,
    inner: PaddingValues, errorFallback: String, headerContent: @Composable (JsonArray) -> Unit,
    emptyText: String, emptyIcon: androidx.compose.ui.graphics.vector.ImageVector,
    emptyAction: Pair<String, () -> Unit>?, itemFilter: (JsonElement) -> Boolean,
    itemContent: @Composable (JsonElement) -> Unit,
) {
    // Only the bottom inset from inner is applied here.
    Box(Modifier.fillMaxSize().padding(bottom = inner.calculateBottomPadding()), contentAlignment = Alignment.TopStart) {
        when {
            // Loading is checked first, so a state that is loading and also has an error shows
            // only the loading block.
            state.value.loading -> LoadingBlock()
            state.value.error != null -> CenterMessage(state.value.error ?: errorFallback, CustomerColors.red, Icons.Outlined.ErrorOutline, t("Something went wrong"))
            else -> PullToRefreshBox(isRefreshing = state.value.refreshing, onRefresh = { viewModel.load(kind, refresh = true) }) {
                // The State holder is passed on itself, not its current value.
                PortalListContent(itemFilter, headerContent, state, emptyText, emptyIcon, emptyAction, itemContent)
            }
        }
    }
}
