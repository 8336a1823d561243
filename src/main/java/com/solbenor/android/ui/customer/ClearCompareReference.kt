package com.solbenor.android.ui.customer

import com.solbenor.android.data.state.BrowseState

/** Adapt BrowseState's clearCompare to the () -> Unit callback used by the compare screen. */
private fun BrowseState.clearCompareRef(): () -> Unit = this::clearCompare
